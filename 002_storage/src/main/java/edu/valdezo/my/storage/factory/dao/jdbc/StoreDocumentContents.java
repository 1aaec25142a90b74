/*
 * Inserts one stored chunk of a document's content, with its own chunk id, owning resource id and
 * hash, as a Spring SqlUpdate compiled once at construction.
 */
package edu.valdezo.my.storage.factory.dao.jdbc;

import java.sql.Types;

import javax.sql.DataSource;

import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.SqlUpdate;

public class StoreDocumentContents extends SqlUpdate implements IJdbcConstants {

	public StoreDocumentContents(DataSource ds) {
		super();
		
		this.setDataSource(ds);
		
		StringBuffer sql = new StringBuffer();
		sql.append("insert into ").append(DATA_CHUNK_TABLE).append(" ");
		sql.append("(document_chunk_id, resource_id, hash, chunk) ");
		sql.append("values (?, ?, ?, ?)");
		
		this.setSql(sql.toString());
		declareParameter(new SqlParameter(Types.BIGINT));
		declareParameter(new SqlParameter(Types.BIGINT));
		// Both the hash and the chunk are bound as BLOBs, matching the last two placeholders.
		declareParameter(new SqlParameter(Types.BLOB));
		declareParameter(new SqlParameter(Types.BLOB));
		
		compile();
	}

}
