/*
 * Contract for resource factories kept per scope: create a new one for a scope, fetch the one for
 * a scope, or list all of them.
 */
package edu.valdezo.my.storage.factory.dao;

import edu.valdezo.my.storage.IResourceFactory;
import edu.valdezo.my.storage.OperationFailedException;
import edu.valdezo.my.storage.ResourceScope;

public interface IResourceFactoryCreatorDao
{
    public IResourceFactory createResourceFactory(ResourceScope scope) throws OperationFailedException;
    public IResourceFactory getResourceFactory(ResourceScope scope);
    public IResourceFactory[] getAllResourceFactories();
}
