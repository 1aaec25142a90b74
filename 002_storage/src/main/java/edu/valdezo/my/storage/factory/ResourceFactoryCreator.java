package edu.valdezo.my.storage.factory;

import edu.valdezo.my.storage.IResourceFactory;
import edu.valdezo.my.storage.IResourceFactoryCreator;
import edu.valdezo.my.storage.OperationFailedException;
import edu.valdezo.my.storage.ResourceScope;
import edu.valdezo.my.storage.factory.dao.IResourceFactoryCreatorDao;

/**
 * Supplies the IResourceFactory of a scope from its dao, and creates it on first use.
 */
public class ResourceFactoryCreator implements IResourceFactoryCreator
{
	private IResourceFactoryCreatorDao resourceFactoryCreatorDao;

	public void setResourceFactoryCreatorDao(IResourceFactoryCreatorDao dao)
	{
		this.resourceFactoryCreatorDao = dao;
	}

	/**
	 * @return the scope's factory, created when the scope has none yet
	 */
	public synchronized IResourceFactory getResourceFactory(ResourceScope scope) throws OperationFailedException
	{
		IResourceFactory factory = resourceFactoryCreatorDao.getResourceFactory(scope);
		if (factory == null)
			factory = resourceFactoryCreatorDao.createResourceFactory(scope);
		return factory;
	}

	public IResourceFactory[] getAllResourceFactories()
	{
		return resourceFactoryCreatorDao.getAllResourceFactories();
	}
}
