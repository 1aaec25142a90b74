package edu.valdezo.my.storage.factory.dao.jdbc;

import java.sql.Types;

import javax.sql.DataSource;

import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.SqlUpdate;

/**
 * Rewrites the stored path of a resource and of everything under it, within one resource factory,
 * by replacing the old path at the front of each path with the new one.
 */
public class UpdateResourcePaths extends SqlUpdate implements IJdbcConstants {

	/**
	 * Creates an instance of UpdateResourcePaths.
	 * 
	 * @param ds  The source of pooled connections for the query.
	 */
	public UpdateResourcePaths(DataSource ds) {
		setDataSource(ds);
		StringBuffer sql = new StringBuffer();
		sql.append("update ")
			.append(RESOURCE_TABLE)
			.append(" set path = ? || substr(path, ?) ")
			.append("where resource_factory_id = ? and (path = ? or substr(path, 1, ?) = ?)");
		setSql(sql.toString());
		// Bound by position: the new path, the old path's length plus one, the factory ID, the old
		// path, the old path's length plus one again, and the old path followed by "/".
		declareParameter(new SqlParameter(Types.VARCHAR));
		declareParameter(new SqlParameter(Types.INTEGER));
		declareParameter(new SqlParameter(Types.BIGINT));
		declareParameter(new SqlParameter(Types.VARCHAR));
		declareParameter(new SqlParameter(Types.INTEGER));
		declareParameter(new SqlParameter(Types.VARCHAR));
		compile();
	}
}
