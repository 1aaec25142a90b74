/*
 * Implements the resource cache on an OSCache GeneralCacheAdministrator built from injected
 * properties. setCacheProperties and then afterPropertiesSet must run before any cache method,
 * since the administrator stays null until then. Each resource is stored under a key made of its
 * scope text and its path, together with a shared refresh policy that marks expired documents
 * stale. get turns a stale or absent entry into null.
 */
package edu.valdezo.my.storage.factory.cache.oscache;

import com.opensymphony.oscache.base.EntryRefreshPolicy;
import com.opensymphony.oscache.base.NeedsRefreshException;
import com.opensymphony.oscache.general.GeneralCacheAdministrator;

import edu.valdezo.my.storage.IResource;
import edu.valdezo.my.storage.ResourceScope;
import edu.valdezo.my.storage.factory.cache.CachingException;
import edu.valdezo.my.storage.factory.cache.IResourceCache;

import java.util.Properties;

import javax.naming.Name;

import org.springframework.beans.factory.InitializingBean;

public class OsCacheResourceCache implements IResourceCache, InitializingBean
{
    /**
     * One policy instance serves every entry. It reports a document as stale once its owner's
     * current time passes the document's expiration date.
     */
    private static final EntryRefreshPolicy RESOURCE_REFRESH_POLICY = new ResourceRefreshPolicy();
    private GeneralCacheAdministrator cacheAdmin;
    private Properties cacheProperties;
    
    /**
     * @return Returns the cacheProperties.
     */
    public Properties getCacheProperties()
    {
        return cacheProperties;
    }
    /**
     * @param cacheProperties The cacheProperties to set.
     */
    public void setCacheProperties(Properties cacheProperties)
    {
        this.cacheProperties = cacheProperties;
    }
    
    /**
     * Throws IllegalStateException when no properties were injected, so a misconfigured bean fails
     * as soon as it is initialised.
     */
    public void afterPropertiesSet() throws Exception
    {
        if(cacheProperties==null)
            throw new IllegalStateException("cacheProperties must be set");
        
        cacheAdmin = new GeneralCacheAdministrator(cacheProperties);
    }
    
    /**
     * Putting under an existing key replaces the earlier entry, and update relies on that.
     */
    public void add(IResource resource) throws CachingException
    {
        final String key = this.getResourceKey(resource);
        this.cacheAdmin.putInCache(key, resource, RESOURCE_REFRESH_POLICY);
    }
    
    public IResource get(ResourceScope scope, Name path) throws CachingException
    {
        // The path string is the key that add used for the resource at that path.
        final String key = getResourceKey(scope, path.toString());
        IResource resource = null;
        try {
            // getFromCache throws NeedsRefreshException for a missing entry or one the policy
            // marks stale. OSCache then holds an update lock on that key, and cancelUpdate
            // releases it so later callers for the key are not left waiting. Both cases return
            // null.
            resource = (IResource)this.cacheAdmin.getFromCache(key);
        } catch (NeedsRefreshException nre) {
            this.cacheAdmin.cancelUpdate(key);
        }
        
        return resource;
    }
    
    public void remove(IResource resource) throws CachingException
    {
        final String key = this.getResourceKey(resource);
        // After the flush, the next get for this key misses and returns null.
        this.cacheAdmin.flushEntry(key);
    }
    
    public void update(IResource resource) throws CachingException
    {
        this.add(resource);
    }
    
    private String getResourceKey(IResource resource)
    {
        final ResourceScope scope = resource.getResourceScope();
        return this.getResourceKey(scope, resource.getPath().toString());
    }
    
    /**
     * The key is the scope text, a dot, then the path. For example, a scope printing as X and the
     * path docs/a give X.docs/a.
     */
    private String getResourceKey(ResourceScope scope, String path)
    {
        final StringBuffer keyBuffer = new StringBuffer();
        
        keyBuffer.append(scope.toString());
        keyBuffer.append(".");
        keyBuffer.append(path);
        
        return keyBuffer.toString();
    }
}
