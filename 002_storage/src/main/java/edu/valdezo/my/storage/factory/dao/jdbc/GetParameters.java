package edu.valdezo.my.storage.factory.dao.jdbc;

import edu.valdezo.my.storage.factory.dao.ParameterHolder;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import javax.sql.DataSource;

import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.MappingSqlQuery;

/**
 * Queries a database for resource parameters. Returns a list of
 * ParameterHolder objects.
 */
public class GetParameters extends MappingSqlQuery implements IJdbcConstants {

    /**
     * Creates an instance of GetParameters.
     * 
     * @param ds the source of pooled connections for the query.
     * @param numResources the number of resources.
     */
    public GetParameters(DataSource ds, int numResources) {
        setDataSource(ds);

        StringBuffer sql = new StringBuffer();
        sql.append("select resource_id, name, value from ");
        sql.append(PARAMETERS_TABLE).append(' ');
        sql.append("where resource_id in (");

        // One BIGINT placeholder per resource. For 2 resources the clause is "resource_id in
        // (?,?)", and execute needs exactly two IDs.
        for (int i = 0; i < numResources; ++i) {
            if (i > 0) {
                sql.append(',');
            }

            sql.append('?');

            // Set the resource IDs for each IN parameter
            declareParameter(new SqlParameter(Types.BIGINT));
        }

        // Ordered by name only, so parameters of different resources interleave; group them by the
        // resource_id in each holder.
        sql.append(") order by name");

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

        // A null value column stays null in the holder.
        return new ParameterHolder(rs.getLong("resource_id"), rs
                .getString("name"), rs.getString("value"));
    }

}
