/*
 * Prepared insert of a resource factory row. It takes a BIGINT id, an INTEGER scope level, and
 * five VARCHAR scope fields (system, application, published, instance, user), passed to update in
 * that order.
 */
package edu.valdezo.my.storage.factory.dao.jdbc;

import java.sql.Types;

import javax.sql.DataSource;

import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.SqlUpdate;

public class CreateResourceFactory extends SqlUpdate implements IJdbcConstants
{
    public CreateResourceFactory(DataSource ds)
    {
        super();
        
        //Set the DB
        this.setDataSource(ds);
        
        //Create the query
        final StringBuffer sql = new StringBuffer();
        // The appended space keeps the table name apart from the column list that follows.
        sql.append("insert into ").append(RESOURCE_FACTORY_TABLE).append(' ');
        sql.append("(resource_factory_id, scope_level_id, system_id, application_id, published_id, instance_id, user_id) ");
        sql.append("values (?, ?,?,?,?,?,?)");
        
        //declare the query and compile        
        this.setSql(sql.toString());
        // Seven declarations for the seven placeholders. Their order must match the column order
        // above.
        this.declareParameter(new SqlParameter(Types.BIGINT));
        this.declareParameter(new SqlParameter(Types.INTEGER));
        this.declareParameter(new SqlParameter(Types.VARCHAR));
        this.declareParameter(new SqlParameter(Types.VARCHAR));
        this.declareParameter(new SqlParameter(Types.VARCHAR));
        this.declareParameter(new SqlParameter(Types.VARCHAR));
        this.declareParameter(new SqlParameter(Types.VARCHAR));
        
        this.compile();
    }
}
