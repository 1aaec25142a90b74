package edu.valdezo.my.storage.factory.dao.jdbc;

import edu.valdezo.my.storage.factory.FolderHolder;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import javax.sql.DataSource;

import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.MappingSqlQuery;

/**
 * Queries a database for a root folder resource belonging to a particular
 * Resource Factory. 
 */
public class GetRootFolder extends MappingSqlQuery implements IJdbcConstants {

    /**
     * Creates an instance of GetRootFolder.
     * 
     * @param ds  The source of pooled connections for the query.
     */
    public GetRootFolder(DataSource ds) {
        setDataSource(ds);

        StringBuffer sql = new StringBuffer();

        // A parent_id of -1 marks a root. Document columns are not selected, so every row maps to
        // a folder. If a factory had more than one root, all would be returned.
        sql.append("select resource_id, name, path, ").append(
                "resource_type_id, date_created ").append("from ").append(
                RESOURCE_TABLE).append(' ').append(
                "where parent_id = -1 and resource_factory_id = ?");

        setSql(sql.toString());

        
        declareParameter(new SqlParameter(Types.BIGINT));
        
        compile();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.springframework.jdbc.object.MappingSqlQuery#mapRow(java.sql.ResultSet,
     *      int)
     */
    protected Object mapRow(ResultSet rs, int rownum) throws SQLException {
        String name = rs.getString("name");
        String path = rs.getString("path");

        // parentId is set to -1 directly, since the where clause guarantees it.
        return new FolderHolder(rs.getLong("resource_id"),                 
                name != null ? name : "",
                path != null ? path : "",
                rs.getTimestamp("date_created"), -1 /* parentId */);
    }

}
