/*
 * Manages a tree of folders and documents kept in a relational store behind an
 * IResourceFactoryDao, with an optional cache keyed by resource scope and path. Reads try the
 * cache first and then the DAO. The DAO returns holder records, and constructResources turns them
 * into DocumentImpl and FolderImpl objects, fills in each folder's child names and attaches
 * parameters in bulk. Mutating methods (move, rename, copy, delete, create, store) each run inside
 * a Spring transaction taken from transactionManager. They change the store, the parent
 * FolderImpl's name lists and the cache, and roll back on any throwable. The dao,
 * transactionManager, resourceScope and id must be set before use. Expired documents are filtered
 * out of cache reads and deleted when read from the store.
 */
package edu.valdezo.my.storage.factory;

import edu.valdezo.my.storage.DocumentType;
import edu.valdezo.my.storage.IDocument;
import edu.valdezo.my.storage.IFolder;
import edu.valdezo.my.storage.IResource;
import edu.valdezo.my.storage.IResourceFactory;
import edu.valdezo.my.storage.OperationFailedException;
import edu.valdezo.my.storage.ResourceFactoryAccess;
import edu.valdezo.my.storage.ResourceScope;
import edu.valdezo.my.storage.ResourceType;
import edu.valdezo.my.storage.StorageException;
import edu.valdezo.my.storage.factory.cache.CachingException;
import edu.valdezo.my.storage.factory.cache.IResourceCache;
import edu.valdezo.my.storage.factory.dao.IResourceFactoryDao;
import edu.valdezo.my.storage.factory.dao.ParameterHolder;
import edu.valdezo.my.storage.factory.dao.jdbc.DocumentInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.naming.CompositeName;
import javax.naming.InvalidNameException;
import javax.naming.Name;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * ResourceFactory is an implementation of the interface <code>IResourceFactory</code>
 * used to manage resources and their storage in a RDBMS.
 * 
 */
public class ResourceFactory implements IResourceFactory
{
/*==================================================================================================*/
	private Long id;
	/**
	 * Forms the first half of every cache key (scope plus path) and appears in toString and the
	 * debug messages.
	 */
	private ResourceScope resourceScope;
	/**
	 * Does every store read and write; setDao keeps the DAO's owner link pointing at this factory.
	 */
	private IResourceFactoryDao dao = null;
	/**
	 * Created in setup; setLogger can replace it later.
	 */
	private Log logger = null;
	/**
	 * When null, isUseCache reports false, so every cache helper does nothing whatever useCache
	 * says.
	 */
	private IResourceCache resourceCache;
        private int maxResourceParameterSize = 0;
	/**
	 * Every mutating method begins, commits or rolls back through this manager, so it must be set
	 * before any of them is called.
	 */
	private PlatformTransactionManager transactionManager;
	/**
	 * Built once in setup and shared by every transaction this factory starts; with Spring's
	 * default REQUIRED propagation, a transaction begun while another is active on the thread
	 * joins it.
	 */
	private DefaultTransactionDefinition defaultTransactionDefinition; 
        /**
         * Caching switch; it only takes effect together with a non-null resourceCache.
         */
        private boolean useCache=true;
/*===================================================================================================*/
	/**
         *ResourceFactory contructor
	 */
	public ResourceFactory() throws OperationFailedException
	{
		super();
		// Runs before any setter, so the logger and the transaction definition exist even for a
		// factory configured afterwards by a bean container.
		setup();
	}
	
	public String toString()
	{
		// Used in getRoot's log and error messages; it throws NullPointerException when
		// resourceScope has not been set.
		return this.resourceScope.toString()+" : "+this.id;
	}
	
	public PlatformTransactionManager getTransactionManager()
	{
		return transactionManager;
	}

	public void setTransactionManager(PlatformTransactionManager manager)
	{
		transactionManager = manager;
	}


	private void setup()
	{
		logger = LogFactory.getLog(ResourceFactory.class);
		// Created with Spring's defaults for propagation, isolation and timeout.
		defaultTransactionDefinition = new DefaultTransactionDefinition();
	}
	
	private IFolder getRootFolder() throws OperationFailedException
	{
		// The DAO returns null when this factory has no root record yet; getRoot uses that null to
		// decide to create one.
		FolderHolder holder = dao.getRootFolder(this);
		if (holder == null)
				return null;
		
		// The single holder goes in a list so constructResources can build the FolderImpl with its
		// child names and parameters; get(0) is then the only element.
		List folders = new ArrayList(1);
		folders.add(holder);
		return (IFolder)constructResources(folders).get(0);
	}
	
	public boolean isUseCache()
	{
		// Both operands are plain booleans, so the result is true only when the flag is set and a
		// cache is present.
		return useCache & this.resourceCache!=null;
	}
	
	public void setUseCache(boolean useCache)
	{
		this.useCache=useCache;
	}
	/**
	 * Returns the id for this resource factory in the underlying RDBMS.
	 *
	 * @return the id for this resource factory in the underlying RDBMS.
	 * 
	 */
	public long getId() 
	{
        	// Auto-unboxes the Long, so it throws NullPointerException when setId was never
        	// called.
        	return this.id;
	}
	
	public void setId(long id)
	{
		this.id = new Long(id);
		
	}
	/**
	 * Returns the root folder.  If this ResourceFactory does not have a root folder,
	 * it is created.
	 *
	 * @return root folder.
	 * @exception StorageException if an error occurs while returning the root folder.
	 *
	 */
	public IFolder getRoot() throws StorageException
	{
		try
		{
			// The empty CompositeName is the root's cache key; getResource(Name) sends an empty
			// path here too.
			IFolder rootFolder = (IFolder)getFromCache(new CompositeName());
			
			if (rootFolder == null)
			{
				// Cache miss or caching off: the root is loaded from the store.
				rootFolder = getRootFolder();

				if (rootFolder == null)
				{
					StringBuffer msg = new StringBuffer();
					msg.append("ResourceFactory : root folder didn't exist, ");
					msg.append("attempting to create it for ");
					msg.append(this.toString());
					getLogger().info(msg.toString());
					// The folder is created and then read back, so the returned object is built
					// from stored data rather than assembled here.
					dao.createRootFolder(this);
					rootFolder = getRootFolder();
					// A second null means creation did not produce a readable root, and this is
					// reported as a failure instead of returning null.
					if (rootFolder == null)
					{
						msg = new StringBuffer();
						msg.append("ResourceFactory failed to create root ");
						msg.append("folder for: ").append(this.toString());
						throw new OperationFailedException(msg);
					}
				}

				// Cached under its path, the empty name, so the next getRoot is served from the
				// cache.
				addToCache(rootFolder);
			}

			return rootFolder;
		}
		catch (CachingException e)
		{
			// Caching failures become OperationFailedException whose message is the full stack
			// trace text.
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			throw new OperationFailedException(sw.toString());		
		}
	}
        
        /**
         * Returns the resource scope for this resource factory.
         *
         * @return resource scope for this resource factory.
         */
        public ResourceScope getResourceScope()
        {
        	return this.resourceScope;
        }
        
        public void setResourceScope(ResourceScope resourceScope) 
	{
		this.resourceScope = resourceScope;
	}
        
        /*
         * Get the Log to be used for logging
         */
        public Log getLogger() 
        {
                return this.logger;
        }
        
        public void setLogger(Log logger) 
        {
                this.logger = logger;
        }
        
        public IResourceCache getResourceCache() 
        {
        	return this.resourceCache;
        }
        
        public void setResourceCache(IResourceCache cache) 
        {
        	this.resourceCache = cache;
        }
        
        /**
         * When the path is already cached, this updates the entry instead of adding it. A document
         * whose expiration lies before its owner's current time is not cached at all; for example,
         * expiry 10:00 with now 10:05 returns without adding.
         */
        private void addToCache(IResource resource) throws CachingException
        {        
	        if (isUseCache() && resource != null)
	        {
	        	// isCached goes through getFromCache, which hides expired documents, so an expired
	        	// cached entry lands in the add branch and the expiry check there skips it.
	        	if (isCached(resource.getPath()))
	        		updateCache(resource);
	        	else
	        	{
	        		if (resource.getType().equals(ResourceType.DOCUMENT))
	        		{
	        			IDocument doc = (IDocument)resource;
	        			Date expDate = doc.getExpirationDate();
	        			if (expDate != null)
	        			{
							// Time comes from the owning factory's getCurrentTime, which in this
							// class is the wall clock.
							Date now = resource.getOwner().getCurrentTime();
	        				if (now.getTime() > expDate.getTime())
								return;
	        			}
    				}
	        		this.resourceCache.add(resource);
				}
	        }
        }

        /**
         * A null collection does nothing; each element goes through the single-resource rules,
         * expiry check included.
         */
        private void addToCache(Collection resources) throws CachingException
        {
        	if (resources == null)
        		return;

        	Iterator itr = resources.iterator();
        	while (itr.hasNext())
        		addToCache((IResource)itr.next());
        }
        
        /**
         * Returns null when caching is off, when the path is not cached, or when the cached entry
         * is an expired document; an expired entry is left in the cache.
         */
        private IResource getFromCache(Name path) throws StorageException
        {
        	if (isUseCache()) 
        	{
	        	IResource resource =  resourceCache.get(resourceScope, path);
	          if(!isExpiredDocument(resource)){
	            return resource;
	          }
        	}
        	return null;
        }

	/**
	 * Only documents can expire, and expiry compares against a fresh Date rather than the owner's
	 * getCurrentTime. An expiration equal to the current millisecond still counts as not expired,
	 * because the comparison is strictly greater.
	 */
	private boolean isExpiredDocument(IResource resource)
	{
		if(resource!=null && resource.getType().equals(ResourceType.DOCUMENT))
		{
	        IDocument doc = (IDocument)resource;
			Date expirationDate = doc.getExpirationDate();
			//Document is expired if we have an expiration date and current time is past that
			if (expirationDate != null && new Date().getTime() > expirationDate.getTime())
			{
				//expired
				return true;
			}
			else
			{
				//Not Expired.
				return false;
			}
		}
		else return false;
	}
        
        /**
         * Silently does nothing for null or when caching is off.
         */
        private void removeFromCache(IResource resource) throws CachingException
        {        
	        if (isUseCache() && resource != null)
	        {
	        	resourceCache.remove(resource);
	        }
        }

        /**
         * Drops the resource and, for a folder, everything under it from the cache, each under
         * the path it has now.
         */
        private void removeTreeFromCache(IResource resource) throws StorageException
        {
	        // Returns before walking the tree, so getContents is not called on folders when there
	        // is no cache to clean.
	        if (!isUseCache())
	        	return;
	        if (resource.getType().equals(ResourceType.FOLDER))
	        {
	        	// Recurses depth-first, so every descendant entry is removed before the folder's
	        	// own entry.
	        	IResource[] contents = ((IFolder)resource).getContents();
	        	for (int i = 0; i < contents.length; i++)
	        		removeTreeFromCache(contents[i]);
	        }
	        removeFromCache(resource);
        }

        /**
         * Null lists are ignored; each element goes through removeFromCache.
         */
        private void removeFromCache(List resources) throws CachingException
        {
        	if (resources == null)
        		return;

        	Iterator itr = resources.iterator();
        	while (itr.hasNext())
        		removeFromCache((IResource)itr.next());
        }
        
        /**
         * An expired document is removed from the cache instead of updated, so a later cache read
         * cannot return its stale state.
         */
        private void updateCache(IResource resource) throws CachingException
        {        
	        if (isUseCache() && resource != null)
	        {
	        	if (resource.getType().equals(ResourceType.DOCUMENT))
        		{
        			IDocument doc = (IDocument)resource;
        			Date expDate = doc.getExpirationDate();
        			if (expDate != null)
        			{
						Date now = resource.getOwner().getCurrentTime();
        				if (now.getTime() > expDate.getTime()) //if expired
        				{
        					//default caching behavior is to remove the object from cache
							removeFromCache(resource);
							return;
        				}
        			}
        		}
	        	
				resourceCache.update(resource);
	        }
        }

        /**
         * Null lists are ignored; each element goes through updateCache with its expiry check.
         */
        private void updateCache(List resources) throws CachingException
        {
        	if (resources == null)
        		return;

        	Iterator itr = resources.iterator();
        	while (itr.hasNext())
        		updateCache((IResource)itr.next());
        }

      /**
	    * Retrieves resource identified by path.  The path is specified as an array of names,
	    * one for each of the individual <code>IResource</code>s in the path to the resource
	    * to retrieve.  The path must start from the root folder.
	    *
	    * @param path an array of names representing the path to the resource
	    * to retrieve.
        * @return IResource stored at the specified resource path location.
        * @exception StorageException if an error occurs while retrieving the
        *            resource.
        * 
        */
        public IResource getResource(String[] path) throws StorageException
        {
            // Each array element becomes one name component; for example {"a","b"} becomes the
            // two-part name a/b. An empty array yields the root.
            if(path==null){
                throw new IllegalArgumentException("The path for which to search must not be null.");
            }
            
            Name namePath=new CompositeName();
            try{
                for(int i=0; i<path.length; i++){
                    namePath.add(path[i]);
                }
            }
            catch(InvalidNameException ine){
                // CompositeName's InvalidNameException is turned into an unchecked
                // IllegalArgumentException that carries its message.
                throw new IllegalArgumentException(new StringBuffer("Illegal path: ").append(ine.getMessage()).toString());
            }
            
            return this.getResource(namePath);
        }
        
	    /**
	    * Retrieves resource identified by path.
	    * @param path An Name object representing the path to the resource.
	    * @return IResource stored at the specified resource path location.
	    * @exception StorageException if an error occurs while retrieving the
	    *            resource.
	    * 
	    */
        public IResource getResource(Name path) throws StorageException
        {
            if (path == null)
            {
                throw new IllegalArgumentException(
                    "getResource: The relative path for which to search must not be null.");
            }
            
            // A zero-component name means the root, which has its own load-or-create path.
            if (path.size() == 0)
            {
                return this.getRoot();
            }
            
            IResource res = null;
            try
            {
            	getLogger().debug(new StringBuffer("retrieving path: ").append(path.toString()).toString());
            	// An expired document found in the cache comes back as null here and is fetched
            	// from the store instead.
            	res = this.getFromCache(path);
        	    
	            if (res != null)
	            {
            		getLogger().debug(new StringBuffer("Retrieved from cache: ").append(this.resourceScope).append(" - ").append(path.toString()).toString());	            	
	            	return res;
	            }
	            
            	getLogger().debug(new StringBuffer("Fetching from store: ").append(this.resourceScope).append(" - ").append(path.toString()).toString());
            	
	        	// The DAO looks up paths in bulk, so the single path is wrapped in a one-element
	        	// array.
	        	Name[] paths = new Name[] {path};
	            // When no row matches, the list is empty and res stays null, so a missing resource
	            // is returned as null rather than thrown.
	            List resources = this.constructResources(dao.getResourcesByPath(this, paths));
	            if (resources.size() > 0)
	            {
					res = (IResource)resources.get(0);
	                
					// A document found expired in the store is deleted through res.delete() and
					// null is returned, so expired documents disappear on their first read after
					// expiry.
					if(res!=null && isExpiredDocument(res)){
						//The object is expired remove from database and cache
						res.delete();
						res = null;
					}else{
						addToCache(res);
					}
	            }
            }
	    	catch (CachingException ce)
	    	{
	    		// A caching failure is only logged; the method still returns whatever res holds at
	    		// that point.
	    		StringWriter sw = new StringWriter();
	    		PrintWriter pw = new PrintWriter(sw);
	    		ce.printStackTrace(pw);
	    		getLogger().error(sw.toString());
	    	}
            
            return res;
        }
        
        /**
         * True only when getFromCache returns non-null, so an expired cached document reports
         * false. Lookup errors are logged and treated as not cached.
         */
        public boolean isCached(Name path)
        {
            if (path == null)
            {
                throw new IllegalArgumentException(
                    "isCached: The relative path for which to search must not be null.");
            }
            
            try
            {
            	if (this.getFromCache(path) != null)
            		return true;
			}
            catch (StorageException se)
            {
	    		StringWriter sw = new StringWriter();
	    		PrintWriter pw = new PrintWriter(sw);
	    		se.printStackTrace(pw);
	    		getLogger().error(sw.toString());
            }
            
            return false;
        }
        
        /**
         * Returns the maximum document size (in bytes)
         * that can be stored by this resource factory.
         * @return maximum document size (in bytes).
         * 
         */
        public int getMaxDocumentSize()
        {
        	// All size limits come from the DAO rather than from fields of this class.
        	return dao.getMaxDocumentSize();
        }
	/**
	 * Returns maximum size in bytes for concrete documents.  Documents larger
	 * than this size will need to be streamed.
	 * @return maximum concrete document size.
	 * 
	 */
	public int getMaxConcreteDocumentSize()
	{
		return dao.getMaxConcreteDocumentSize();
	}
        
        public int getMaxResourceParameterSize()
        {
        	return dao.getMaxResourceParameterSize();
        }
        
	public IResourceFactoryDao getDao()
	{
		return this.dao;
	}

 	/**
 	 * The old DAO is detached from this owner before the new one is attached, so a DAO is never
 	 * left pointing at a factory that no longer uses it.
 	 */
 	public void setDao(IResourceFactoryDao dao) 
	{
		if (this.dao != null)
			this.dao.setOwner(null);
		this.dao = dao;
		if (dao != null)
			dao.setOwner(this);
	}
	
	/**
	 * Equality depends only on the numeric id, so two factories with different scopes but the same
	 * id are equal.
	 */
	public boolean equals(Object obj) 
	{
		if (!(obj instanceof ResourceFactory)) 
		{
			return false;
		}
		ResourceFactory facObj = (ResourceFactory) obj;
		if (this.getId() == facObj.getId())
			return true;

		return false;
	}

	/**
	 * StringTokenizer skips empty tokens, so leading, trailing and doubled slashes vanish; for
	 * example "/a//b/" gives {"a","b"} and "" gives an empty array.
	 */
	public static String[] convertStringPathToArray(String path)
	{
		StringTokenizer st = new StringTokenizer(path, "/");
		String[] pathArray = new String[st.countTokens()];
		int i = 0;
		while (st.hasMoreTokens())
		{
			pathArray[i++] = st.nextToken();
		}
		return pathArray;
	}
	
	/**
	 * For each requested type, walks the parent's child names. Cached children are fetched from
	 * the cache one at a time; the rest are collected by name and loaded in one DAO call. Any type
	 * other than DOCUMENT is handled as a folder.
	 */
	public IResource[] getContents(IFolder parent, ResourceType[] types)
		throws OperationFailedException
	{
		try
		{
			Set retSet = new HashSet();
			Set resourcesToGet = new HashSet();
			Set resourcesFromCache = new HashSet();
			
			// The parent must be a FolderImpl; its name lists are filled by populateFolderChildren
			// and kept current by the mutating methods.
			String[] childDocumentNames = ((FolderImpl)parent).getDocumentNames();
			String[] childFolderNames = ((FolderImpl)parent).getFolderNames();
			
			for (int i=0; i < types.length; i++)
			{
				if (types[i].equals(ResourceType.DOCUMENT))
				{
					for (int j=0; j < childDocumentNames.length; j++)
					{
						Name path = parent.getPath().add(childDocumentNames[j]);
						// A path that is cached is fetched again through getResource, which reads
						// the same cache entry.
						if (isCached(path))
						{
							getLogger().debug(new StringBuffer("Retrieved Document from cache: ").append(this.resourceScope).append(" - ").append(path.toString()).toString());
							retSet.add(getResource(path));
						}
						else
						{
		        	                getLogger().debug(new StringBuffer("Fetching Document from store: ").append(this.resourceScope).append(" - ").append(path.toString()).toString());
							getLogger().debug(new StringBuffer("Adding as doc to get: ").append(childDocumentNames[j]).toString());
		       				resourcesToGet.add(childDocumentNames[j]);
						}
					}
				}
				else
				{
					for (int j=0; j < childFolderNames.length; j++)
					{
						Name path = parent.getPath().add(childFolderNames[j]);
						if (isCached(path))
						{
							getLogger().debug(new StringBuffer("Retrieved Folder from cache: ").append(this.resourceScope).append(" - ").append(path.toString()).toString());
							retSet.add(getResource(path));
						}
						else
						{
		        	                getLogger().debug(new StringBuffer("Fetching Folder from store: ").append(this.resourceScope).append(" - ").append(path.toString()).toString());
		       				resourcesToGet.add(childFolderNames[j]);
						}
					}
				}
			}
			
			// The DAO is called only when at least one child missed the cache.
			if (resourcesToGet.size() > 0)
			{
				List resources = constructResources(dao.getResources(parent, (String[])resourcesToGet.toArray(new String[resourcesToGet.size()])));
				// Children loaded from the store are cached so the next listing finds them.
				addToCache(resources);
				retSet.addAll(resources);
			}
			
			getLogger().debug(new StringBuffer("Contents: ").append(retSet).toString());
			
			// Sets remove duplicates, for example when a type is requested twice, and the result
			// order is unspecified.
			return (IResource[]) retSet.toArray(new IResource[retSet.size()]);
		}
		catch (Exception e)
		{
			// Every exception, checked or not, is wrapped with its stack trace text as the
			// message.
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			throw new OperationFailedException(sw.toString());
		}
	}

	/**
	 * Moves a resource to the specified folder.
	 * @param resource the resource to be moved.
	 * @param target the folder to which the resource will be moved.
	 * @exception OperationFailedException when an error occurs during move
	 *            operation.
	 *
	 * 
	 */
	public synchronized void moveResourceTo(IResource resource, IFolder target)
		throws OperationFailedException
	{
		// Rejects moving a folder into itself; the check is plain equality with the target.
		if(target.equals(resource))
		{
			throw new OperationFailedException(new StringBuffer("Cannot add resource to itself. Offending resource: ").append(resource.toString()).toString());
		}
		TransactionStatus transactionStatus = null;
		try
		{
			// The cache entries of the resource and of everything under it are keyed by the old
			// paths, so they are dropped before the move; the resource is added back under the new
			// parent afterwards. Both folders' cached child lists are then refreshed. When the
			// target is already the parent, nothing changes but the transaction is still committed.
			transactionStatus = transactionManager.getTransaction(defaultTransactionDefinition);
			
			// Read before the move because move changes the resource's parent.
			IFolder oldParent = resource.getParent();
			
			if (!oldParent.equals(target))
			{
				removeTreeFromCache(resource);

				if (resource.getType().equals(ResourceType.DOCUMENT))
				{
					// The store row and in-memory parent change first; then the target gains the
					// name and the old parent loses it, so both folders' name lists match the
					// store.
					this.move((IDocument)resource, target);
					((FolderImpl)target).addDocument(resource.getName());
					((FolderImpl)oldParent).removeDocument(resource.getName());
				}
				else
				{
					this.move((IFolder)resource, target);
					((FolderImpl)target).addFolder(resource.getName());
					((FolderImpl)oldParent).removeFolder(resource.getName());
				}

				addToCache(resource);
				updateCache(oldParent);
				updateCache(target);
			}
			
			// Reached even when the target was already the parent.
			transactionManager.commit(transactionStatus);
		}
		catch (OperationFailedException ofe)
		{
			// OperationFailedException is rethrown as is after rollback; any other throwable,
			// errors included, is wrapped. The same pattern closes every mutating method here.
			if (transactionStatus != null)
				transactionManager.rollback(transactionStatus);
			throw ofe;
		}
		catch (Throwable t)
		{
			if (transactionStatus != null)
				transactionManager.rollback(transactionStatus);
			throw new OperationFailedException(t);
		}
	}

	/**
	 * Renames a resource in its folder.
	 * @param resource the resource to be renamed.
	 * @param name the new name.
	 * @exception OperationFailedException when the resource is the root, the name is
	 *            invalid or taken, or an error occurs during rename.
	 */
	public synchronized void renameResource(IResource resource, String name)
		throws OperationFailedException
	{
		TransactionStatus transactionStatus = null;
		try
		{
			// As in createFolder, the name is checked before the transaction starts. The cache
			// entries under the old paths are dropped before the rename, and the resource is added
			// back under its new path afterwards.
			IFolder parent = resource.getParent();
			// Only the root has no parent, so this rejects renaming the root.
			if (parent == null)
				throw new OperationFailedException("ResourceFactory : renaming root folder not allowed");
			// A valid name is non-null, not blank and has no '/'; String.valueOf lets a null name
			// print as "null" in the message.
			if(name==null || "".equals(name.trim()) || name.indexOf("/")>=0){
				throw new IllegalArgumentException("Invalid name: '".concat(String.valueOf(name)).concat("'"));
			}
			// Checks both folders and documents, so a rename cannot collide with either kind of
			// sibling.
			if(resourceExists(name, parent))
			{
				StringBuffer msg = new StringBuffer();
				msg.append("ResourceFactory : Resource '").append(name);
				msg.append("' already exists under folder :");
				msg.append(parent.getPath());
				throw new OperationFailedException(msg);
			}
			
			// The transaction starts only after validation, so a rejected name leaves
			// transactionStatus null and no rollback is attempted.
			transactionStatus = transactionManager.getTransaction(defaultTransactionDefinition);
			
			// The old name is kept so it can be removed from the parent's list after setName has
			// replaced it.
			String oldName = resource.getName();
			removeTreeFromCache(resource);
			// The store is renamed before the in-memory name, so a DAO failure leaves the object
			// unchanged.
			dao.renameResource(resource, name);
			((ResourceImpl)resource).setName(name);
			
			// The parent's name list is changed in the one of its two lists that matches the
			// resource's type.
			if (resource.getType().equals(ResourceType.DOCUMENT))
			{
				((FolderImpl)parent).removeDocument(oldName);
				((FolderImpl)parent).addDocument(name);
			}
			else
			{
				((FolderImpl)parent).removeFolder(oldName);
				((FolderImpl)parent).addFolder(name);
			}
			addToCache(resource);
			updateCache(parent);
			
			transactionManager.commit(transactionStatus);
		}
		catch (OperationFailedException ofe)
		{
			if (transactionStatus != null)
				transactionManager.rollback(transactionStatus);
			throw ofe;
		}
		catch (Throwable t)
		{
			if (transactionStatus != null)
				transactionManager.rollback(transactionStatus);
			throw new OperationFailedException(t);
		}
	}

	/**
	 * Copies a resource to the specified folder.
	 * @param resource the resource to be copied.
	 * @param target the folder to which the resource will be copied.
	 * @exception OperationFailedException when an error occurs during copy. 
	 *         
	 * 
	 */
	public synchronized IResource copyResourceTo(IResource resource, IFolder target)
		throws OperationFailedException
	{
		// Rejects copying a folder into itself, by plain equality with the target.
		if(target.equals(resource))
		{
			throw new OperationFailedException(new StringBuffer("Cannot copy resource to itself. Offending resource: ").append(resource.toString()).toString());
		}
		TransactionStatus transactionStatus = null;
		try
		{
			transactionStatus = transactionManager.getTransaction(defaultTransactionDefinition);
			
			IResource copiedResource;
			if (resource.getType().equals(ResourceType.DOCUMENT))
			{
				// The copy is stored through the target folder, and its name is then added to the
				// target's document list.
				copiedResource = this.copy((IDocument)resource, target);
				((FolderImpl)target).addDocument(resource.getName());
			}
			else
			{
				// Folder copy recurses through all contents; see copy(IFolder, IFolder).
				copiedResource = this.copy((IFolder)resource, target);
				((FolderImpl)target).addFolder(resource.getName());
			}
			// The new resource is cached and the target's entry refreshed so its child list
			// includes the copy.
			addToCache(copiedResource);
			updateCache(target);
			
			transactionManager.commit(transactionStatus);
			
			return copiedResource;
		}
		catch (OperationFailedException ofe)
		{
			if (transactionStatus != null)
				transactionManager.rollback(transactionStatus);
			throw ofe;
		}
		catch (Throwable t)
		{
			if (transactionStatus != null)
				transactionManager.rollback(transactionStatus);
			throw new OperationFailedException(t);
		}
	}

	/**
	 * Deletes the resource from the factory and removes it from its parent folder.
	 *
	 * @exception OperationFailedException if an error occurs during deletion.
	 *
	 *
	 */
	public synchronized void deleteResource(IResource resource) throws OperationFailedException
	{
		TransactionStatus transactionStatus = null;
		try
		{
			transactionStatus = transactionManager.getTransaction(defaultTransactionDefinition);
			
			// The resource and everything under it are removed from the cache while their paths
			// can still be listed, then from the store and the parent's name list; the parent's
			// cached list is then refreshed.
			IFolder parent = resource.getParent();
			removeTreeFromCache(resource);
			
			if (resource.getType().equals(ResourceType.DOCUMENT))
			{
				// Documents are deleted by id; the name is then dropped from the parent's document
				// list.
				this.delete((IDocument)resource);
				((FolderImpl)parent).removeDocument(resource.getName());
			}
			else
			{
               	// Folder deletion refuses the root and is otherwise left to the DAO's
               	// deleteFolder.
               	this.delete((IFolder)resource);
				((FolderImpl)parent).removeFolder(resource.getName());
			}
			updateCache(parent);
			
			transactionManager.commit(transactionStatus);
		}
		catch (OperationFailedException ofe)
		{
			if (transactionStatus != null)
				transactionManager.rollback(transactionStatus);
			throw ofe;
		}
		catch (Throwable t)
		{
			if (transactionStatus != null)
				transactionManager.rollback(transactionStatus);
			throw new OperationFailedException(t);
		}
	}

	/**
	 * createFolder adds the specified subfolder to the target <code>IFolder</code>.
	 * @param name The name of the sub folder.
	 * @param target the folder under which the sub folder is created.
	 * @return IFolder object representing the subfolder added to the target <code>IFolder</code>.
	 * @exception OperationFailedException if an error occurs during folder creation.
	 *
	 * 
	 */
	public synchronized IFolder createFolder(String name, IFolder target)
		throws OperationFailedException
	{
		TransactionStatus transactionStatus = null;
		try
		{
			// Same name rules as renameResource, checked before the transaction starts.
			if(name==null || "".equals(name.trim()) || name.indexOf("/")>=0){
				throw new IllegalArgumentException("Invalid name: '".concat(name).concat("'"));
			}
			// Any existing folder or document with this name blocks creation.
			if(resourceExists(name, target))
			{
				StringBuffer msg = new StringBuffer();
				msg.append("ResourceFactory : Folder '").append(name);
				msg.append("' already exists under folder :");
				msg.append(target.getPath());
				throw new OperationFailedException(msg);
			}
			
			transactionStatus = transactionManager.getTransaction(defaultTransactionDefinition);
			
			// The folder is created in the store and then read back through getResource, which
			// also caches it.
			dao.createFolder(target, name);
			IFolder folder = (IFolder)getResource(target.getPath().add(name));

			// A null read-back means the DAO did not produce a readable folder, and this fails the
			// transaction.
			if(folder==null){
				StringBuffer msg = new StringBuffer();
				msg.append("Failed creating folder: ");
				msg.append('(').append(target.getPathAsString(null));
				msg.append(", ").append(name).append(')');
				throw new OperationFailedException(msg.toString());
			}

			((FolderImpl)target).addFolder(name);
			// The target's cache entry is refreshed after its name list gains the new folder.
			updateCache(target);
			
			transactionManager.commit(transactionStatus);
			
			return folder;
		}
		catch (OperationFailedException ofe)
		{
			if (transactionStatus != null)
				transactionManager.rollback(transactionStatus);
			throw ofe;
		}
		catch (Throwable t)
		{
			if (transactionStatus != null)
				transactionManager.rollback(transactionStatus);
			throw new OperationFailedException(t);
		}
	}

    /**
     * Allocates a buffer of the document's recorded size and fills it with one read call on the
     * content stream. A short read fails; for example, size 100 with 60 bytes read throws
     * OperationFailedException.
     */
    public byte[] getDocumentContent(IDocument document) throws OperationFailedException
    {
        try
        {
            byte[] content = new byte[document.getSize()];
            InputStream is = getDocumentContentStream(document);
            int numRead;
            try
            {
                numRead = is.read(content, 0, document.getSize());
            }
            finally
            {
                // The stream is closed in finally, so it is released even when read throws.
                is.close();
            }
            if (numRead != document.getSize())
            {
                StringBuffer msg = new StringBuffer();
                msg.append("RdbmsResourceFactory : failed to read entire ");
                msg.append("document.");
                throw new OperationFailedException(msg);
            }
            return content;
        }
        catch (IOException ioe)
        {
            StringBuffer msg = new StringBuffer();
            msg.append("RdbmsResourceFactory : failed reading document.");
            // IOExceptions are wrapped with the original exception as cause.
            throw new OperationFailedException(msg, ioe);
        }
    }

    public InputStream getDocumentContentStream(IDocument document) throws OperationFailedException
    {
        // The stream comes from the shared Spring bean factory under the bean name
        // documentInputStream; the document is attached before it is returned, and the caller must
        // close it.
        XmlBeanFactory beanFactory = ResourceFactoryAccess.getBeanFactory();
        DocumentInputStream is = (DocumentInputStream)beanFactory.getBean("documentInputStream", DocumentInputStream.class);
        is.setDocument(document);
        return is;
    }
	
	/**
	 * Stores a Document, replacing the content of an existing document with the same name.
	 * 
	 * @param name The name of the Document under which it will be stored 
	 * in the folder.
	 * @param target the folder to which the document will be added.
	 * @param type the type of the document.
	 * @param documentData the byte array containing the documents data.
	 * @exception StorageException if an error occurs during Document storage.
	 *
	 */
	public synchronized IDocument storeDocument(String name, IFolder target, DocumentType type,
			byte[] documentData) throws StorageException
	{
		// The byte array is wrapped in a stream so both overloads share one code path.
		return this.storeDocument(name, target, type, new ByteArrayInputStream(documentData));
	}
	
	public synchronized IDocument storeDocument(String name, IFolder target, DocumentType type,
			InputStream documentData) throws StorageException
	{
		// startTime stays fixed for the total; time is reset after each step so each debug line
		// shows only that step's duration.
		long time = System.currentTimeMillis();
		long startTime = time;
		// Only a same-named folder blocks the store; a same-named document is replaced in place.
		if(this.folderExistsWithName(name, target))
		{
			StringBuffer msg = new StringBuffer();
			msg.append("ResourceFactory : failed to store document. ");
			msg.append("A folder already exists with name '").append(name);
			msg.append("' in folder: ").append(target.getPathAsString(null));
			throw new OperationFailedException(msg);
		}
		
		TransactionStatus transactionStatus = null;
		try
		{
			transactionStatus = transactionManager.getTransaction(defaultTransactionDefinition);
			// Decides between replacing content and creating a new document.
			IDocument doc = target.getDocument(name);
			
			if (logger.isDebugEnabled()) 
			{
				logger.debug(new StringBuffer("storeDocument:getDocument time: ").append(System.currentTimeMillis() - time).append(" ms").toString());
				time = System.currentTimeMillis();
			}
			if(doc!=null){
				// The old cache entry is dropped before the content changes, so a stale version
				// cannot be served during or after the update.
				removeFromCache(doc);
				if (logger.isDebugEnabled())
				{
					logger.debug(new StringBuffer("storeDocument:removeFromCache time: ").append(System.currentTimeMillis() - time).append(" ms").toString());
					time = System.currentTimeMillis();
				}
				// Keeps the document's identity and replaces only its content, size and type.
				updateDocument(doc, type, documentData);
				if (logger.isDebugEnabled()) 
				{
					logger.debug(new StringBuffer("storeDocument:updateDocument time: ").append(System.currentTimeMillis() - time).append(" ms").toString());
					time = System.currentTimeMillis();
				}
			}
			else{
				// Create a new document with the specified content
				createDocument(name, target, type, documentData);
				if (logger.isDebugEnabled())
				{
					logger.debug(new StringBuffer("storeDocument:createDocument time: ").append(System.currentTimeMillis() - time).append(" ms").toString());
					time = System.currentTimeMillis();
				}
			}
			// The target's cache entry is refreshed and the document read again, so the returned
			// object reflects what was stored.
			updateCache(target);
			doc = target.getDocument(name);
			if (logger.isDebugEnabled()) 
			{
				logger.debug(new StringBuffer("storeDocument:getDocument2 time: ").append(System.currentTimeMillis() - time).append(" ms").toString());
				time = System.currentTimeMillis();
				logger.debug(new StringBuffer("storeDocument total time: ").append(time - startTime).append(" ms").toString());
			}			
			// Commits after both paths; a null return is possible only if the final lookup finds
			// nothing.
			transactionManager.commit(transactionStatus);
			
			return doc;
		}
		catch (OperationFailedException ofe)
		{
			if (transactionStatus != null)
				transactionManager.rollback(transactionStatus);
			throw ofe;
		}
		catch (Throwable t)
		{
			if (transactionStatus != null)
				transactionManager.rollback(transactionStatus);
			throw new OperationFailedException(t);
		}
	}

    /**
     * Creates the document row, reads it back, streams the content in, records the size the DAO
     * reports, persists the attributes, and finally registers the name with the target folder.
     */
    private IDocument createDocument(String name, IFolder target, DocumentType type, InputStream documentData)
        throws OperationFailedException
    {
        try
        {
            // Same name rules as folders: non-null, not blank and without '/'.
            if (name == null || "".equals(name.trim()) || name.indexOf("/") >= 0)
            {
                throw new IllegalArgumentException("Invalid name: '".concat(name).concat("'"));
            }

            Name docPath = target.getPath().add(name);
            dao.createDocument(target, name, type);
            this.getResource(docPath);
            // Reading back through getResource builds the DocumentImpl from the store and caches
            // it.
            IDocument doc = (IDocument)getResource(docPath);
            if (doc == null)
            {
                StringBuffer msg = new StringBuffer();
                msg.append("Failed creating document: ");
                msg.append('(').append(target.getPathAsString(null));
                msg.append(", ").append(name).append(')');
                throw new OperationFailedException(msg.toString());
            }

            // The size stored is the byte count the DAO reports for the stream, not a value given
            // by the caller.
            int size = dao.storeDocumentContents(doc, documentData);
            ((DocumentImpl)doc).setSize(size);
            dao.updateDocumentAttributes(doc);
            ((FolderImpl)target).addDocument(name);
            // The target's cache entry is refreshed after its document list gains the name.
            updateCache(target);

            return doc;
        }
        catch (OperationFailedException ofe)
        {
            throw ofe;
        }
        catch (Exception e)
        {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            throw new OperationFailedException(sw.toString());
        }
    }

	/**
	 * Fetches parameters for every resource in one DAO call and matches each row to its resource
	 * by the Long id key that constructResources used.
	 */
	private void addParameters(Map resourceMap) throws OperationFailedException
	{
		Collection resources = resourceMap.values();
		List parameters = dao.getParameters((IResource[])resources.toArray(new IResource[resources.size()]));
		Iterator itr = parameters.iterator();
		while (itr.hasNext())
		{
			ParameterHolder holder = (ParameterHolder)itr.next();
			IResource resource = (IResource)resourceMap.get(new Long(holder.getResourceId()));
			resource.setParameter(holder.getName(), holder.getValue());
		}
	}
	
	/**
	 * Builds one object per holder, keyed by resource id, so two holders with the same id leave
	 * only the later object. Folders are also tracked separately for child-name loading. Values
	 * come back in HashMap order, so callers get no ordering.
	 */
	private List constructResources(List holders) throws OperationFailedException
	{
		Map resMap = new HashMap(holders.size());
		Map folderMap = new HashMap();
		
		Iterator docItr = holders.iterator();
		while (docItr.hasNext())
		{
			IResource newResource;
			ResourceHolder holder = (ResourceHolder)docItr.next();
			Long resourceId = new Long(holder.getResourceId());
			// Holders that are not documents are cast to FolderHolder.
			if (holder.getResourceType().equals(ResourceType.DOCUMENT))
			{
				newResource = newDocumentInstance((DocumentHolder)holder);
			}
			else
			{
				newResource = newFolderInstance((FolderHolder)holder);
				folderMap.put(resourceId, newResource);
			}
			resMap.put(resourceId, newResource);
		}
		// Child names and then parameters are loaded in bulk for all built resources, costing two
		// DAO calls at most.
		populateFolderChildren(folderMap);
		addParameters(resMap);
		return new ArrayList(resMap.values());
	}

	/**
	 * Old content is deleted before new content is stored; the size and type are set in memory and
	 * then persisted in one attribute update.
	 */
	protected void updateDocument(IDocument document, DocumentType type,
	                             InputStream content) throws OperationFailedException
	{
		dao.deleteDocumentContents(document);
		int size = dao.storeDocumentContents(document, content);
		((DocumentImpl)document).setSize(size);
		((DocumentImpl)document).setDocumentType(type);
		dao.updateDocumentAttributes(document);
	}

	protected void move(IFolder folder, IFolder target) throws StorageException
	{
		// Only the root has no parent, so the root can never be moved.
		if (folder.getParent() == null)
			throw new OperationFailedException("ResourceFactory : moving root folder not allowed");

		// The store moves first; the in-memory parent changes only if the DAO call returns
		// normally.
		dao.moveResource(folder, target);
		folder.setParent(target);		
	}

	/**
	 * Creates a same-named folder under the target and copies every child into it recursively,
	 * documents through copy(IDocument) and folders through this method. The result is then looked
	 * up by name in the target.
	 */
	protected IFolder copy(IFolder folder, IFolder target) throws StorageException
	{
		if (folder.getParent() == null)
			throw new OperationFailedException("RdbmsResourceFactory : copying root folder not allowed");

		IFolder newFolder = target.createFolder(folder.getName());
		
		IResource[] contents = folder.getContents();
		for (int i=0; i < contents.length; i++)
		{
			if (contents[i].getType().equals(ResourceType.DOCUMENT))
				this.copy((IDocument)contents[i], newFolder);
			else
				this.copy((IFolder)contents[i], newFolder);
		}
		
		return target.getFolder(folder.getName());
	}
	    
	protected void move(IDocument document, IFolder target) throws StorageException
	{
		document.getParent();
		// The store moves first; the in-memory parent is set only afterwards.
		dao.moveResource(document, target);
		document.setParent(target);		
	}

	/**
	 * Picks the target's storeDocument overload by document type. Any other type is copied as a
	 * byte array when it fits the concrete size limit and as a stream otherwise; for example, with
	 * a 1024-byte limit a 1000-byte document goes as an array and a 5000-byte one as a stream.
	 */
	protected IDocument copy(IDocument document, IFolder target) throws StorageException
	{
		IDocument newDocument = null;
		if (document.getDocumentType().equals(DocumentType.CHAR_ARRAY))
			newDocument = target.storeDocument(document.getName(),
											 document.getContentAsCharArray());
		else if (document.getDocumentType().equals(DocumentType.DOCUMENT))
			newDocument = target.storeDocument(document.getName(),
		  										document.getContentAsDocument());
		else if (document.getDocumentType().equals(DocumentType.OBJECT))
			newDocument = target.storeDocument(document.getName(),
		  										document.getContentAsObject());
		else if (document.getDocumentType().equals(DocumentType.STRING))
			newDocument = target.storeDocument(document.getName(),
											 		document.getContentAsString());
		else if (document.getSize() <= this.getMaxConcreteDocumentSize())
			newDocument = target.storeDocument(document.getName(),
		 												document.getContentAsByteArray());
		else
			newDocument = target.storeDocument(document.getName(),
											   		document.getContentAsInputStream());
	   return newDocument;
	}   

	protected void delete(IDocument document) throws OperationFailedException
	{
		// The DAO deletes by id list, so the single id is wrapped in an array.
		Long[] resourceIds = {new Long(document.getId())};
		dao.deleteResources(resourceIds);	
	}

	protected void delete(IFolder folder) throws StorageException
	{
        // Refuses the parentless root.
        if (folder.getParent() == null)
        	throw new OperationFailedException("RdbmsResourceFactory : root folder is not allowed to be deleted");
					
		dao.deleteFolder(folder);
	}
	
    /**
     * True when the parent holds either a folder or a document with this name.
     */
    private boolean resourceExists(String name, IFolder parent) throws StorageException
    {
    	IFolder folder = parent.getFolder(name);
        if (folder != null)
        	return true;
        
        IDocument doc = parent.getDocument(name);
        if (doc != null)
    		return true;
        
    	return false;
    }		

    /**
     * Checks folders only, which lets storeDocument replace an existing document of the same name.
     */
    private boolean folderExistsWithName(String name, IFolder target) throws StorageException
    {
		if(target.getFolder(name)!=null){
			return true;
		}
		return false;
    }

  	/**
  	 * Folders have only parameters to save.
  	 */
  	public void update(IFolder folder) throws OperationFailedException
  	{
  		updateParameters(folder);
  	}
      
  	/**
  	 * Documents save both their parameters and their attributes.
  	 */
  	public void update(IDocument document) throws OperationFailedException
  	{
  		this.updateParameters(document);
		dao.updateDocumentAttributes(document);
  	}
  
  	/**
  	 * Copies every current parameter name and value into a map and hands the full set to the DAO
  	 * in one call.
  	 */
  	private void updateParameters(IResource resource) throws OperationFailedException
  	{
  		Map parameters = new HashMap();
  		Iterator itr = resource.getParameterNames();
  		while (itr.hasNext())
  		{
  			String name = (String) itr.next();
  			String value = resource.getParameter(name);
  			parameters.put(name, value);
  		}
  		
  		dao.setParameters(resource, parameters);
  	}
	
	/**
	 * Returns before calling the DAO when no folders were built. Otherwise one DAO call loads the
	 * child names of all the folders, and each name is attached to its parent by parent id. A type
	 * id equal to DOCUMENT's id goes to the document list, and any other to the folder list.
	 */
	private void populateFolderChildren(Map folderMap)
	{
		if (folderMap.size() == 0)
			return;
		
		IFolder[] folders = (IFolder[])folderMap.values().toArray(new IFolder[folderMap.size()]);
	
		Iterator itr = dao.getChildNames(folders).iterator();
		while (itr.hasNext())
		{
			ChildNameHolder holder = (ChildNameHolder)itr.next();
			IFolder folder = (IFolder)folderMap.get(new Long(holder.getParentId()));
			if (holder.getResourceTypeId() == ResourceType.DOCUMENT.getId())
				((FolderImpl)folder).addDocument(holder.getName());
			else
				((FolderImpl)folder).addFolder(holder.getName());
		}
	}
  	
	/**
	 * The wall clock; addToCache and updateCache reach it through resource.getOwner() when
	 * checking expiry.
	 */
	public Date getCurrentTime()
	{
		return new Date();
	}
	
	/**
	 * Builds a document owned by this factory; the stored type code is turned into a DocumentType
	 * constant.
	 */
	private IDocument newDocumentInstance(DocumentHolder holder) throws OperationFailedException
	{
		return new DocumentImpl(holder.getResourceId(), holder.getName(), holder.getPath(),
					this, holder.getDateCreated(), holder.getDateModified(), holder.getExpirationDate(), 
					holder.getSize(), DocumentType.getDocumentType(holder.getDocumentType()));
	}
	
	/**
	 * Builds a folder owned by this factory with empty name lists until populateFolderChildren
	 * fills them.
	 */
	private IFolder newFolderInstance(FolderHolder holder) throws OperationFailedException
	{
		return new FolderImpl(holder.getResourceId(), holder.getName(), holder.getPath(),
					this, holder.getDateCreated());
	}
}
