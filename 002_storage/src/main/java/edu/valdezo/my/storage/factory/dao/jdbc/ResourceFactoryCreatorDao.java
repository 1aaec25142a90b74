/*
 * Looks up and creates resource factory rows through JDBC query and update objects that are all
 * bound to the data source of the injected transaction manager. setTransactionManager must run
 * before any other method, because it sets that data source and builds the query objects; until
 * then the query fields are null. getResourceFactory picks the global or the per-user lookup
 * depending on whether the scope carries a user key. createResourceFactory inserts a row with an
 * incrementer-supplied id and then reads it back through that same lookup.
 */
package edu.valdezo.my.storage.factory.dao.jdbc;

import edu.valdezo.my.storage.IResourceFactory;
import edu.valdezo.my.storage.OperationFailedException;
import edu.valdezo.my.storage.ResourceScope;
import edu.valdezo.my.storage.factory.dao.IResourceFactoryCreatorDao;

import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.support.incrementer.DataFieldMaxValueIncrementer;

public class ResourceFactoryCreatorDao extends JdbcDaoSupport implements IResourceFactoryCreatorDao {
	private int maxWhereInDepth = 1000;
	
	private GetAllResourceFactories getAllResourceFactoriesQuery;
  private GetResourceFactory getResourceFactoryQuery;
  private GetUserDefinedResourceFactory getUserDefinedResourceFactoryQuery;
  private CreateResourceFactory createResourceFactoryUpdate;

	private DataSourceTransactionManager transactionManager;
	private DataFieldMaxValueIncrementer storageResourceFactoryIncrementer;

	public int getMaxWhereInDepth() {
		return this.maxWhereInDepth;
	}

	public void setMaxWhereInDepth(int maxWhereInDepth) {
		this.maxWhereInDepth = maxWhereInDepth;
	}

	public void setStorageResourceFactoryIncrementer(DataFieldMaxValueIncrementer storageResourceFactoryIncrementer) {
		this.storageResourceFactoryIncrementer = storageResourceFactoryIncrementer;
	}

	private void initialize() {
		DataSource ds = this.getDataSource();
		
    this.getAllResourceFactoriesQuery = new GetAllResourceFactories(ds);
    this.getResourceFactoryQuery = new GetResourceFactory(ds);
    this.getUserDefinedResourceFactoryQuery = new GetUserDefinedResourceFactory(ds);
		this.createResourceFactoryUpdate = new CreateResourceFactory(ds);
	}
  
  /**
   * Each row returned by the query must be an IResourceFactory, since the typed array passed to
   * toArray makes any other row type fail with ArrayStoreException; an empty result gives an empty
   * array, not null.
   */
  public IResourceFactory[] getAllResourceFactories() {
    final List rows = this.getAllResourceFactoriesQuery.execute();
    return (IResourceFactory[])rows.toArray(new IResourceFactory[rows.size()]);
  }
	
  public IResourceFactory getResourceFactory(ResourceScope resourceScope) {
  	// A non-null user key selects the six-parameter user-defined lookup, while a null key selects
  	// the five-parameter global lookup, which binds no user key at all.
  	if (resourceScope.getUserKey() != null) {
  		return this.getUserDefinedResourceFactory(resourceScope);
  	} else {
  		return this.getGlobalResourceFactory(resourceScope);
  	}
  }
	
  private IResourceFactory getGlobalResourceFactory(ResourceScope resourceScope) {
  	// Parameter order must match the query's placeholders: scope level id first, then system,
  	// application, published and instance ids.
  	Object[] params = new Object[] { 
			new Integer(resourceScope.getScopeLevel().getId()),
			resourceScope.getSystemId(),
			resourceScope.getApplicationId(),
			resourceScope.getPublishedId(),
			resourceScope.getInstanceId()
  	};

  	List rows = this.getResourceFactoryQuery.execute(params);
    
    // Only the first row is returned when several match, and no match yields null rather than an
    // exception; the user-defined lookup below behaves the same way.
    if (rows.size() > 0) 
      return (IResourceFactory) rows.get(0);
    else
      return null;
  }

  private IResourceFactory getUserDefinedResourceFactory(ResourceScope resourceScope) {
  	Object[] params = new Object[] { 
			new Integer(resourceScope.getScopeLevel().getId()),
			resourceScope.getSystemId(),
			resourceScope.getApplicationId(),
			resourceScope.getPublishedId(),
			resourceScope.getInstanceId(),
			resourceScope.getUserKey()
  	};

  	List rows = this.getUserDefinedResourceFactoryQuery.execute(params);
    
    if (rows.size() > 0) 
      return (IResourceFactory)rows.get(0);
    else
      return null;
  }
  
  public IResourceFactory createResourceFactory(ResourceScope resourceScope)
		throws OperationFailedException {
    
    if (resourceScope == null)
      throw new IllegalArgumentException("resourceScope must be specified.");
		
    // The new id comes from the incrementer, and the user key is bound even when null, so this one
    // insert serves both global and per-user factories.
    final Object params[] = new Object[] { 
    	new Long(this.storageResourceFactoryIncrementer.nextLongValue()),
    	new Integer(resourceScope.getScopeLevel().getId()),
			resourceScope.getSystemId(),
			resourceScope.getApplicationId(),
			resourceScope.getPublishedId(),
			resourceScope.getInstanceId(),
      resourceScope.getUserKey()
    };
    
    this.createResourceFactoryUpdate.update(params);

    // The factory is read back rather than built here, so the returned object is whatever the
    // lookup query maps; a null result means the lookup for this scope cannot find the row just
    // inserted.
    final IResourceFactory factory = this.getResourceFactory(resourceScope);

    if (factory == null) {
      StringBuffer msg = new StringBuffer();
      msg.append("ResourceFactoryCreatorDao : failed creating resource ");
      msg.append("factory for identifier: ").append(resourceScope);
      throw new OperationFailedException(msg);
    }      

    return factory;
  }
  
	public DataSourceTransactionManager getTransactionManager() {
		return transactionManager;
	}
	/**
	 * @param transactionManager The transactionManager to set.
	 */
	public void setTransactionManager(DataSourceTransactionManager transactionManager) {
		this.transactionManager = transactionManager;
		// The inherited data source is pointed at the manager's data source before the query
		// objects are rebuilt, so calling this again rebinds every query to the new manager.
		super.setDataSource(transactionManager.getDataSource());
		this.initialize();
	}
}
