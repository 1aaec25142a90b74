/*
 * Looks up the resource factory row for a scope with no user and turns it into an IResourceFactory
 * bean. The constructor builds and compiles a five-parameter query, and mapRow handles each
 * matching row: it builds the scope, then asks a new DynamicListableBeanFactory for the
 * "resourceFactory" bean after setting its id and resourceScope properties.
 */
package edu.valdezo.my.storage.factory.dao.jdbc;

import edu.valdezo.my.apilayer.portlet.IScopeIdentifier;
import edu.valdezo.my.storage.DynamicListableBeanFactory;
import edu.valdezo.my.storage.IResourceFactory;
import edu.valdezo.my.storage.ResourceFactoryAccess;
import edu.valdezo.my.storage.ResourceScope;
import edu.valdezo.my.storage.ScopeLevel;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import javax.sql.DataSource;

import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.MappingSqlQuery;

/**
 * Queries a database for the IResourceFactory of a scope that has no user.
 */
public class GetResourceFactory extends MappingSqlQuery implements IJdbcConstants {

	/**
	 * Creates an instance of GetResourceFactory.
	 * 
	 * @param ds  The source of pooled connections for the query.
	 */
	public GetResourceFactory(DataSource ds) {
		setDataSource(ds);
		StringBuffer sql = new StringBuffer();
		// The user_id is null test takes no parameter, so execute takes five values in the order
		// of the ? markers: the scope level id, then the system, application, published and
		// instance ids.
		sql.append("select resource_factory_id, scope_level_id, system_id, ")
			.append("application_id, published_id, instance_id, user_id ")
			.append(" from ")
			.append(RESOURCE_FACTORY_TABLE)
			.append(" where scope_level_id = ? and ")
			.append("system_id = ? and ")
			.append("application_id = ? and ")
			.append("published_id = ? and ")
			.append("instance_id = ? and ")
			.append("user_id is null");

		setSql(sql.toString());
		
		// set the scope level, system_id, application_id, published_id
		// and instance_id
		declareParameter(new SqlParameter(Types.INTEGER));
		declareParameter(new SqlParameter(Types.VARCHAR));
		declareParameter(new SqlParameter(Types.VARCHAR));
		declareParameter(new SqlParameter(Types.VARCHAR));
		declareParameter(new SqlParameter(Types.VARCHAR));

		// compile() comes after every declareParameter call, because Spring rejects declarations
		// on a query that is already compiled.
		compile();
	}

	/* (non-Javadoc)
	 * @see org.springframework.jdbc.object.MappingSqlQuery#mapRow(java.sql.ResultSet, int)
	 */
	protected Object mapRow(ResultSet rs, int rownum) throws SQLException {
		long resourceFactoryId = rs.getLong("resource_factory_id");
		
		// The query matches only rows whose user_id is null, and getString returns null for SQL
		// NULL, so ScopeIdentifier always gets null as its fifth value here.
		IScopeIdentifier scopeIdentifier = new ScopeIdentifier(rs
				.getString("system_id"), rs.getString("application_id"), rs
				.getString("published_id"), rs.getString("instance_id"), rs
				.getString("user_id"));
		
		// Unlike GetUserDefinedResourceFactory, no user key is passed here, since these scopes
		// have no user.
		ResourceScope resourceScope = new ResourceScope(scopeIdentifier,
				ScopeLevel.getScopeLevel(rs.getInt("scope_level_id")));

		DynamicListableBeanFactory factory = new DynamicListableBeanFactory(
		        ResourceFactoryAccess.getBeanFactory());
		
		factory.addBeanProperty("resourceFactory", "id", new Long(
				resourceFactoryId));
		// Set the scope for later reference
		factory.addBeanProperty("resourceFactory", 
		        "resourceScope", resourceScope);
		
		return factory.getBean("resourceFactory", IResourceFactory.class);
	}

}
