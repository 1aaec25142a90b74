/*
 * Supplies resource factories per ResourceScope, or all at once.
 */
package edu.valdezo.my.storage;

public interface IResourceFactoryCreator{
	public IResourceFactory getResourceFactory( final ResourceScope scope ) throws OperationFailedException;
    
    public IResourceFactory[] getAllResourceFactories();
}
