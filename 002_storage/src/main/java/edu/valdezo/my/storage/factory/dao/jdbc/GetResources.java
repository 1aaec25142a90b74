/*
 * Lists the resources that share a parent, a resource factory and a resource type, ordered by
 * path, and maps each row to a DocumentHolder or a FolderHolder. The constructor compiles a fixed
 * three-parameter query. mapRow chooses the holder from resource_type_id, so one query serves both
 * kinds of resource.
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
 * Queries a database for resources based on "parent ID", "Resource Factory ID",
 * "Resource Type ID". The returned resources also contain more details
 * depending on what type the resource is.
 */
public class GetResources extends MappingSqlQuery implements IJdbcConstants {

    /**
     * Creates an instance of GetResources.
     * 
     * @param ds The source of pooled connections for the query.
     */
    public GetResources(DataSource ds) {
        setDataSource(ds);

        StringBuffer sql = new StringBuffer();

        sql.append("select resource_id, name, path, parent_id, ").append(
                "resource_type_id, date_created, ").append(
                "document_size, document_type_id, expiration_date, ").append(
                "date_modified ").append("from ").append(RESOURCE_TABLE)
                .append(' ').append(
                        "where parent_id = ? and resource_factory_id = ? and ")
                .append("resource_type_id = ? order by path");

        // Add needed parameters
        declareParameter(new SqlParameter(Types.BIGINT));
        // The values bind in the order of the ? markers: parent id, resource factory id, then the
        // integer resource type id.
        declareParameter(new SqlParameter(Types.BIGINT));
        declareParameter(new SqlParameter(Types.INTEGER));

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
        
        // Only the DOCUMENT type id gives a DocumentHolder, which also carries the size, document
        // type, modified and expiration columns. Where those columns are SQL NULL, getInt yields 0
        // and getTimestamp yields null.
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
        
        // Every other type id becomes a FolderHolder. Here a null name or path becomes an empty
        // string, while document holders keep the null as read.
        return new FolderHolder(rs.getLong("resource_id"), 
                name != null ? name : "",
                path != null ? path : "",
                rs.getTimestamp("date_created"), 
                rs.getLong("parent_id"));
    }

}
