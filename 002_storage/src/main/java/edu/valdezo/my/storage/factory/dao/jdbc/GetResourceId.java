package edu.valdezo.my.storage.factory.dao.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import javax.sql.DataSource;

import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.MappingSqlQuery;

/**
 * Queries a database for the ID of a resource by parent ID and name.
 */
public class GetResourceId extends MappingSqlQuery implements IJdbcConstants {

	/**
	 * Creates an instance of GetResourceId.
	 * 
	 * @param ds  The source of pooled connections for the query.
	 */
	public GetResourceId(DataSource ds) {
		setDataSource(ds);
		StringBuffer sql = new StringBuffer();
		// Name matching is exact, and a null name never matches. The result list is empty when no
		// child has the name.
		sql.append("select resource_id from ")
			.append(RESOURCE_TABLE)
			.append(" where parent_id = ? and name = ?");
		setSql(sql.toString());
		// Bound by position: parent ID, then name.
		declareParameter(new SqlParameter(Types.BIGINT));
		declareParameter(new SqlParameter(Types.VARCHAR));
		compile();
	}

	/* (non-Javadoc)
	 * @see org.springframework.jdbc.object.MappingSqlQuery#mapRow(java.sql.ResultSet, int)
	 */
	protected Object mapRow(ResultSet rs, int rownum) throws SQLException {
		return new Long(rs.getLong("resource_id"));
	}

}
