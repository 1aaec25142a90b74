/*
 * Contract for a resource cache. add, update and remove take the resource itself, while get looks
 * a resource up by its scope and path, and every operation may fail with CachingException.
 */
package edu.valdezo.my.storage.factory.cache;

import edu.valdezo.my.storage.IResource;
import edu.valdezo.my.storage.ResourceScope;

import javax.naming.Name;

public interface IResourceCache
{
    public void add(IResource resource) throws CachingException;
    public IResource get(ResourceScope scope, Name path) throws CachingException;
    public void remove(IResource resource) throws CachingException;
    public void update(IResource resource) throws CachingException;
}
