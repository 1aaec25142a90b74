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
 * Queries a database for the resources in a folder based on "parent ID" and
 * "Resource Factory ID", optionally restricted to a list of names.
 */
public class GetFolderResources extends MappingSqlQuery implements
        IJdbcConstants {

    /**
     * Creates an instance of GetFolderResources.
     * 
     * @param ds  The source of pooled connections for the query.
     * @param nameCount  The number of names to include in the query.
     */
    public GetFolderResources(DataSource ds, int nameCount) {
        setDataSource(ds);

        StringBuffer sql = new StringBuffer();

        sql.append("select resource_id, name, path, parent_id, ").append(
                "resource_type_id, date_created, ").append(
                "document_size, document_type_id, expiration_date, ").append(
                "date_modified ").append("from ").append(RESOURCE_TABLE)
                .append(' ').append("where parent_id = ? and ").append(
                        "resource_factory_id = ?");

        
        // Add parent id and factory id parameters
        declareParameter(new SqlParameter(Types.BIGINT));
        // Placeholders are bound by position: parent ID first, then factory ID, then any names.
        declareParameter(new SqlParameter(Types.BIGINT));

        // With nameCount 0 there is no name filter, and every child of the parent in that factory
        // is returned.
        if (nameCount > 0) {
            // For nameCount 2 this adds " and name in (?,?)", making four parameters in all.
            sql.append(" and name in (");
            
            // Add the IN list of name
            for (int i = 0; i < nameCount; ++i) {
                
                if (i > 0) {
                    sql.append(',');
                }
                
                sql.append('?');
                
                // Add the name parameter
                declareParameter(new SqlParameter(Types.VARCHAR));
            }
            
            sql.append(')');
        }
        
        sql.append(" order by name");
        
        setSql(sql.toString());

        compile();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.springframework.jdbc.object.MappingSqlQuery#mapRow(java.sql.ResultSet, int)
     */
    protected Object mapRow(ResultSet rs, int rownum) throws SQLException {
        String name = rs.getString("name");
        String path = rs.getString("path");
        int resourceType = rs.getInt("resource_type_id");
        
        // Any type other than document is mapped as a folder.
        if (resourceType == ResourceType.DOCUMENT.getId()) {
            // Document name and path are passed as-is and may be null. A null document_size reads
            // as 0 through getInt.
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
        
        // Folders get empty strings for a null name or path.
        return new FolderHolder(rs.getLong("resource_id"), 
                name != null ? name : "",
                path != null ? path : "",
                rs.getTimestamp("date_created"), 
                rs.getLong("parent_id"));
    }

}
