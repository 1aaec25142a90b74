/*
 * Updates one resource row's modified date, document type, expiration date and size, found by
 * resource id, as a reusable Spring SqlUpdate that is compiled once at construction.
 */
package edu.valdezo.my.storage.factory.dao.jdbc;

import java.sql.Types;

import javax.sql.DataSource;

import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.SqlUpdate;

public class StoreDocumentAttributes extends SqlUpdate implements IJdbcConstants {

	public StoreDocumentAttributes(DataSource ds) {
		super();
		
		this.setDataSource(ds);
		
		StringBuffer sql = new StringBuffer();
		sql.append("update ").append(RESOURCE_TABLE).append(" ");
		sql.append("set date_modified = ?, document_type_id = ?, ");
		sql.append("expiration_date = ?, document_size = ? ");
		sql.append("where resource_id = ?");
		
		this.setSql(sql.toString());
		// Parameters are declared in placeholder order, so callers pass the timestamp, type id,
		// expiration, size and then the resource id.
		declareParameter(new SqlParameter(Types.TIMESTAMP));
		declareParameter(new SqlParameter(Types.INTEGER));
		declareParameter(new SqlParameter(Types.TIMESTAMP));
		declareParameter(new SqlParameter(Types.INTEGER));
		declareParameter(new SqlParameter(Types.BIGINT));
		
		compile();
	}

}
