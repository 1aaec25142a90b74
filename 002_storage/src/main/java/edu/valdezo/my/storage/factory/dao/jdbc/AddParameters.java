/*
 * Prepared insert that adds one name/value parameter row for a resource to the parameters table.
 * Build it with a DataSource, then call update with the resource id, name and value in that order.
 */
package edu.valdezo.my.storage.factory.dao.jdbc;

import java.sql.Types;

import javax.sql.DataSource;

import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.SqlUpdate;

public class AddParameters extends SqlUpdate implements IJdbcConstants
{
    
    public AddParameters(DataSource ds)
    {
        super();
        
        //Set the DB
        this.setDataSource(ds);
        
        //Create the query
        final StringBuffer sql = new StringBuffer();
        sql.append("insert into ").append(PARAMETERS_TABLE);
        sql.append(" (resource_id, name, value) values (?,?,?)");
        
        //declare the query and compile        
        this.setSql(sql.toString());
        // The three declarations match the placeholders in order: resource_id as BIGINT, then name
        // and value as VARCHAR.
        this.declareParameter(new SqlParameter(Types.BIGINT));
        this.declareParameter(new SqlParameter(Types.VARCHAR));
        this.declareParameter(new SqlParameter(Types.VARCHAR));
        this.compile();
    }
}
