/*
 * Prepared delete that removes every data chunk row stored for one resource id. update(id) clears
 * the document's content but leaves its row in the resource table.
 */
package edu.valdezo.my.storage.factory.dao.jdbc;

import java.sql.Types;

import javax.sql.DataSource;

import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.SqlUpdate;

public class DeleteDocumentContents extends SqlUpdate implements IJdbcConstants
{

    public DeleteDocumentContents(DataSource ds)
    {
        super();
        
        //Set the DB
        this.setDataSource(ds);
        
        //Create the query
        final StringBuffer sql = new StringBuffer();
        sql.append("delete from ").append(DATA_CHUNK_TABLE);
        sql.append(" where resource_id = ?");
        
        //declare the query and compile        
        this.setSql(sql.toString());
        // The single BIGINT declaration binds the resource id.
        this.declareParameter(new SqlParameter(Types.BIGINT));
        this.compile();
    }
}
