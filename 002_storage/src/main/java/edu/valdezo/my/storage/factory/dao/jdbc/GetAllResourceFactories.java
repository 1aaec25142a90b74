package edu.valdezo.my.storage.factory.dao.jdbc;

import edu.valdezo.my.apilayer.portlet.IScopeIdentifier;
import edu.valdezo.my.storage.DynamicListableBeanFactory;
import edu.valdezo.my.storage.IResourceFactory;
import edu.valdezo.my.storage.ResourceFactoryAccess;
import edu.valdezo.my.storage.ResourceScope;
import edu.valdezo.my.storage.ScopeLevel;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.springframework.jdbc.object.MappingSqlQuery;

/**
 * Queries a database for all IResourceFactories.
 */
public class GetAllResourceFactories extends MappingSqlQuery implements IJdbcConstants {

	/**
	 * Creates an instance of GetAllResourceFactories.
	 * 
	 * @param ds  The source of pooled connections for the query.
	 */
	public GetAllResourceFactories(DataSource ds) {
		setDataSource(ds);
		StringBuffer sql = new StringBuffer();
		// No where clause: every factory row is mapped, with or without a user.
		sql.append("select resource_factory_id, scope_level_id, system_id, ")
			.append("application_id, published_id, instance_id, user_id ")
			.append(" from ")
			.append(RESOURCE_FACTORY_TABLE);
		setSql(sql.toString());
		compile();
	}

	/* (non-Javadoc)
	 * @see org.springframework.jdbc.object.MappingSqlQuery#mapRow(java.sql.ResultSet, int)
	 */
	protected Object mapRow(ResultSet rs, int rownum) throws SQLException {
		long resourceFactoryId = rs.getLong("resource_factory_id");
		
		// As in GetUserDefinedResourceFactory, the user is left out of the identifier and given to
		// the ResourceScope, which keeps it as the user key; it is null for scopes without a user.
		IScopeIdentifier scopeIdentifier = new ScopeIdentifier(
		        rs.getString("system_id"),
		        rs.getString("application_id"),  
				rs.getString("published_id"), 
				rs.getString("instance_id"), 
				null);
		
		ResourceScope resourceScope = new ResourceScope(scopeIdentifier,
				ScopeLevel.getScopeLevel(rs.getInt("scope_level_id")), 
				rs.getString("user_id"));

		// A fresh factory is built per row, so the id and scope added below go with this row's
		// bean.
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
