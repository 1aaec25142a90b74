package edu.valdezo.my.storage.factory.dao.jdbc;

import java.sql.Types;

import javax.sql.DataSource;

import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.SqlUpdate;

/**
 * Moves a resource in the database by changing its parent's ID.
 */
public class MoveResource extends SqlUpdate implements IJdbcConstants {

	/**
	 * Creates an instance of MoveResource.
	 * 
	 * @param ds  The source of pooled connections for the query.
	 */
	public MoveResource(DataSource ds) {
		setDataSource(ds);
		StringBuffer sql = new StringBuffer();
		sql.append("update ")
			.append(RESOURCE_TABLE)
			.append(" set parent_id = ? ")
			.append("where resource_id = ?");
		setSql(sql.toString());
		// Bound by position: the new parent ID first, then the ID of the resource to move. No rows
		// change when no resource has that ID.
		declareParameter(new SqlParameter(Types.BIGINT));
		declareParameter(new SqlParameter(Types.BIGINT));
		compile();
	}
}
