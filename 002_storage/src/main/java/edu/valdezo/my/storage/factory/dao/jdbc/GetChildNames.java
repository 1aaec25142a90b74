package edu.valdezo.my.storage.factory.dao.jdbc;

import edu.valdezo.my.storage.factory.ChildNameHolder;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import javax.sql.DataSource;

import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.MappingSqlQuery;

/**
 * Queries a database for names of children of a list of resources.
 */
public class GetChildNames extends MappingSqlQuery implements IJdbcConstants {

    /**
     * Creates an instance of this class.
     * 
     * @param ds the source of pooled connections for the query.
     * @param numParents the number of parent resources.
     */
    public GetChildNames(DataSource ds, int numParents) {
        setDataSource(ds);

        StringBuffer sql = new StringBuffer();
        sql.append("select name, parent_id, resource_type_id ");
        sql.append("from ").append(RESOURCE_TABLE).append(' ');
        sql.append("where parent_id in (");

        // One placeholder and one BIGINT parameter per parent. For 3 parents the clause reads
        // "parent_id in (?,?,?)", and execute needs exactly 3 IDs.
        for (int i = 0; i < numParents; ++i) {
            if (i > 0) {
                sql.append(',');
            }

            sql.append('?');

            // Set the parent IDs for each IN parameter
            declareParameter(new SqlParameter(Types.BIGINT));
        }

        // Sorting is by name alone, so children of different parents interleave; each holder's
        // parent_id tells them apart.
        sql.append(") order by name");

        setSql(sql.toString());

        compile();
    }


    /*
     * (non-Javadoc)
     * 
     * @see org.springframework.jdbc.object.MappingSqlQuery#mapRow(java.sql.ResultSet, int)
     */
    protected Object mapRow(ResultSet rs, int rownum) throws SQLException {

        return new ChildNameHolder(rs.getString("name"),
                rs.getLong("parent_id"), 
                rs.getInt("resource_type_id"));
    }

}
