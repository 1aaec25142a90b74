/*
 * Prepared insert of a document row into the resource table with nine values: id, name, path,
 * parent id, factory id, resource type, document type, and the created and modified timestamps.
 * Callers pass them to update in exactly this order.
 */
package edu.valdezo.my.storage.factory.dao.jdbc;

import java.sql.Types;

import javax.sql.DataSource;

import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.SqlUpdate;

public class CreateDocument extends SqlUpdate implements IJdbcConstants
{
    public CreateDocument(DataSource ds)
    {
        super();
        
        //Set the DB
        this.setDataSource(ds);
        
        //Create the query
        final StringBuffer sql = new StringBuffer();
        sql.append("insert into ").append(RESOURCE_TABLE);
        sql.append(" (resource_id, name, path, parent_id, resource_factory_id, ");
        sql.append("resource_type_id, document_type_id, date_created, date_modified ) ");
        sql.append("values (?, ?, ?, ?, ?, ?, ?, ?, ?)");
        
        //declare the query and compile        
        this.setSql(sql.toString());
        // Each declaration lines up with the column at the same position. Adding a column means
        // adding its placeholder and its declaration at the same place in both lists.
        this.declareParameter(new SqlParameter(Types.BIGINT));
        this.declareParameter(new SqlParameter(Types.VARCHAR));
        this.declareParameter(new SqlParameter(Types.VARCHAR));
        this.declareParameter(new SqlParameter(Types.BIGINT));
        this.declareParameter(new SqlParameter(Types.BIGINT));
        this.declareParameter(new SqlParameter(Types.INTEGER));
        this.declareParameter(new SqlParameter(Types.INTEGER));
        this.declareParameter(new SqlParameter(Types.TIMESTAMP));
        this.declareParameter(new SqlParameter(Types.TIMESTAMP));
        this.compile();
    }
}
