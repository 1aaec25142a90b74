/*
 * Prepared delete that removes every parameter row for one resource id, run through update(id).
 */
package edu.valdezo.my.storage.factory.dao.jdbc;

import java.sql.Types;

import javax.sql.DataSource;

import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.SqlUpdate;

public class DeleteParameters extends SqlUpdate implements IJdbcConstants
{

    public DeleteParameters(DataSource ds)
    {
        super();
        
        //Set the DB
        this.setDataSource(ds);
        
        //Create the query
        final StringBuffer sql = new StringBuffer();
        sql.append("delete from ").append(PARAMETERS_TABLE);
        sql.append(" where resource_id = ?");
        
        //declare the query and compile
        this.declareParameter(new SqlParameter(Types.BIGINT));
        this.setSql(sql.toString());
        this.compile();
    }
}
