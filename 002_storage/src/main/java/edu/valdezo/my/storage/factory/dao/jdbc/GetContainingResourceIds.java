package edu.valdezo.my.storage.factory.dao.jdbc;

import edu.valdezo.my.storage.factory.FolderHolder;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import javax.sql.DataSource;

import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.MappingSqlQuery;

/**
 * Queries a database for IDs of resources contained in another resource. The
 * resource can be a "folder" or a "document".
 */
public class GetContainingResourceIds extends MappingSqlQuery implements
        IJdbcConstants {

    /**
     * Creates an instance of GetContainingResourceIds.
     * 
     * @param ds The source of pooled connections for the query.
     */
    public GetContainingResourceIds(DataSource ds) {
        setDataSource(ds);

        StringBuffer sql = new StringBuffer();
        sql.append("select resource_id, resource_type_id ");
        sql.append("from ").append(RESOURCE_TABLE);
        // Direct children only; the query does not descend further.
        sql.append(" where parent_id = ?");

        setSql(sql.toString());

        // Set the parent ID
        declareParameter(new SqlParameter(Types.BIGINT));

        compile();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.springframework.jdbc.object.MappingSqlQuery#mapRow(java.sql.ResultSet, int)
     */
    protected Object mapRow(ResultSet rs, int rownum) throws SQLException {

        // Only the ID is carried; name, path and date stay null. parentId is -1, the value root
        // folders carry, not the queried parent. Documents are wrapped as folders too.
        return new FolderHolder(rs.getLong("resource_id"), null /* name */, 
                null /* path */,
                null /* creationDate */, -1 /* parentId */);
    }

}
