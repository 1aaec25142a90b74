/*
 * Finds the ids of resource factory rows whose system, application, published, instance and user
 * ids all match, and returns each id as a Long. Scope level is not part of the filter, so several
 * rows can match.
 */
package edu.valdezo.my.storage.factory.dao.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import javax.sql.DataSource;

import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.MappingSqlQuery;

/**
 * Queries a database for ResourceFactory IDs matching a scope.
 */
public class GetResourceFactoryId extends MappingSqlQuery implements
        IJdbcConstants {

    /**
     * Creates an instance of GetResourceFactoryId.
     * 
     * @param ds The source of pooled connections for the query.
     */
    public GetResourceFactoryId(DataSource ds) {
        setDataSource(ds);
        StringBuffer sql = new StringBuffer();
        sql.append("select resource_factory_id from ")
        .append(RESOURCE_FACTORY_TABLE)
        .append(' ')
        .append("where system_id = ? and ")
        .append("application_id = ? and published_id = ? and ")
        .append("instance_id = ? and user_id = ?");

        setSql(sql.toString());
        // The five VARCHAR values bind in this order: system, application, published, instance and
        // user id. A null user matches no row, because SQL = with NULL is never true.
        declareParameter(new SqlParameter(Types.VARCHAR));
        declareParameter(new SqlParameter(Types.VARCHAR));
        declareParameter(new SqlParameter(Types.VARCHAR));
        declareParameter(new SqlParameter(Types.VARCHAR));
        declareParameter(new SqlParameter(Types.VARCHAR));

        compile();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.springframework.jdbc.object.MappingSqlQuery#mapRow(java.sql.ResultSet,
     *      int)
     */
    protected Object mapRow(ResultSet rs, int rownum) throws SQLException {
        return new Long(rs.getLong("resource_factory_id"));
    }

}
