/*
 * Fetches a resource factory's resources, optionally limited to a set of paths and ordered by
 * path, and maps each row to a DocumentHolder or a FolderHolder by its resource_type_id. The path
 * count given at construction fixes how many placeholders the compiled SQL has, so each instance
 * serves only lists of that one size.
 */
package edu.valdezo.my.storage.factory.dao.jdbc;

import edu.valdezo.my.storage.ResourceType;
import edu.valdezo.my.storage.factory.DocumentHolder;
import edu.valdezo.my.storage.factory.FolderHolder;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import javax.sql.DataSource;

import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.MappingSqlQuery;

/**
 * Queries a database for resources based on their paths.
 */
public class GetResourcesByPath extends MappingSqlQuery implements
        IJdbcConstants {


    /**
     * Creates an instance of GetResourcesByPath.
     * 
     * @param ds  The source of pooled connections for the query.
     * @param pathCount  The number of paths to include in the query.
     */
    public GetResourcesByPath(DataSource ds, int pathCount) {
        setDataSource(ds);

        StringBuffer sql = new StringBuffer();

        sql.append("select resource_id, name, path, parent_id, ").append(
                "resource_type_id, date_created, ").append(
                "document_size, document_type_id, expiration_date, ").append(
                "date_modified ").append("from ").append(RESOURCE_TABLE)
                .append(' ').append("where resource_factory_id = ?");
        
        // The factory id is always the first value bound, and any path values follow it.
        declareParameter(new SqlParameter(Types.BIGINT));

        // With a pathCount of zero or less, no path filter is added and all of the factory's
        // resources come back. With a pathCount of 3, the SQL ends "where resource_factory_id = ?
        // and path in (?,?,?) order by path" and execute takes four values.
        if (pathCount > 0) {
            sql.append(" and path in (");
            
            for (int i = 0; i < pathCount; ++i) {
                // The comma goes before every marker but the first, so the list never ends in a
                // comma.
                if (i > 0) {
                    sql.append(',');
                }
                
                sql.append('?');
                
                // Set the path parameter
                declareParameter(new SqlParameter(Types.VARCHAR));
            }
            
            sql.append(')');
        }
       
        sql.append(" order by path");
        
        setSql(sql.toString());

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

        int resourceType = rs.getInt("resource_type_id");
        
        // Document rows keep their name and path as read, even when null. All other rows become
        // folders, with a null name or path turned into an empty string.
        if (resourceType == ResourceType.DOCUMENT.getId()) {
            return new DocumentHolder(rs.getLong("resource_id"), 
                    name, 
                    path,
                    rs.getTimestamp("date_created"), 
                    rs.getLong("parent_id"), 
                    rs.getTimestamp("date_modified"),                                                 
                    rs.getTimestamp("expiration_date"),
                    rs.getInt("document_size"),
                    rs.getInt("document_type_id"));
            
        }
        
        return new FolderHolder(rs.getLong("resource_id"), 
                name != null ? name : "",
                path != null ? path : "",
                rs.getTimestamp("date_created"), 
                rs.getLong("parent_id"));
    }

}
