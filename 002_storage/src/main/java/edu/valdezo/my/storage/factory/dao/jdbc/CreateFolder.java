/*
 * Prepared insert of a folder row into the resource table with eight values: id, name, path,
 * parent id, factory id, resource type, and the created and modified timestamps. update takes them
 * in that order.
 */
package edu.valdezo.my.storage.factory.dao.jdbc;

import java.sql.Types;

import javax.sql.DataSource;

import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.SqlUpdate;

public class CreateFolder extends SqlUpdate implements IJdbcConstants
{
    public CreateFolder(DataSource ds)
    {
        super();
        
        //Set the DB
        this.setDataSource(ds);
        
        //Create the query
        final StringBuffer sql = new StringBuffer();
        sql.append("insert into ").append(RESOURCE_TABLE);
        sql.append(" (resource_id, name, path, parent_id, resource_factory_id, ");
        sql.append("resource_type_id, date_created, date_modified ) values (?, ?, ?, ?, ?, ?, ?, ?)");
        
        //declare the query and compile        
        this.setSql(sql.toString());
        // The column list has no document_type_id, unlike the document insert, so there are eight
        // declarations here and they follow the columns one for one.
        this.declareParameter(new SqlParameter(Types.BIGINT));
        this.declareParameter(new SqlParameter(Types.VARCHAR));
        this.declareParameter(new SqlParameter(Types.VARCHAR));
        this.declareParameter(new SqlParameter(Types.BIGINT));
        this.declareParameter(new SqlParameter(Types.BIGINT));
        this.declareParameter(new SqlParameter(Types.INTEGER));
        this.declareParameter(new SqlParameter(Types.TIMESTAMP));
        this.declareParameter(new SqlParameter(Types.TIMESTAMP));
        this.compile();
    }
}
