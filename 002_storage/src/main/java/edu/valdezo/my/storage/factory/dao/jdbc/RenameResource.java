package edu.valdezo.my.storage.factory.dao.jdbc;

import java.sql.Types;

import javax.sql.DataSource;

import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.SqlUpdate;

/**
 * Renames a resource in the database by changing its name.
 */
public class RenameResource extends SqlUpdate implements IJdbcConstants {

	/**
	 * Creates an instance of RenameResource.
	 * 
	 * @param ds  The source of pooled connections for the query.
	 */
	public RenameResource(DataSource ds) {
		setDataSource(ds);
		StringBuffer sql = new StringBuffer();
		sql.append("update ")
			.append(RESOURCE_TABLE)
			.append(" set name = ? ")
			.append("where resource_id = ?");
		setSql(sql.toString());
		// Bound by position: the new name, then the ID of the resource to rename.
		declareParameter(new SqlParameter(Types.VARCHAR));
		declareParameter(new SqlParameter(Types.BIGINT));
		compile();
	}
}
