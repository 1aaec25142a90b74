/*
 * Stores a folder-and-document tree for one resource factory through Spring JDBC query and update
 * objects, all bound to the data source of the injected transaction manager, which
 * setTransactionManager must receive before any other call. Each resource row carries its own path
 * string, so moves and renames first change the parent or name and then rewrite the paths of the
 * whole subtree in one update. Lookups and deletes that bind a variable number of ids or names are
 * split into batches of at most maxWhereInDepth, with one query object per batch size cached in a
 * weak map. Document bytes are written as a sequence of chunk rows, each with an optional MD5
 * digest.
 */
package edu.valdezo.my.storage.factory.dao.jdbc;

import edu.valdezo.my.storage.DocumentType;
import edu.valdezo.my.storage.IDocument;
import edu.valdezo.my.storage.IFolder;
import edu.valdezo.my.storage.IResource;
import edu.valdezo.my.storage.IResourceFactory;
import edu.valdezo.my.storage.OperationFailedException;
import edu.valdezo.my.storage.ResourceScope;
import edu.valdezo.my.storage.ResourceType;
import edu.valdezo.my.storage.StorageException;
import edu.valdezo.my.storage.factory.FolderHolder;
import edu.valdezo.my.storage.factory.ResourceHolder;
import edu.valdezo.my.storage.factory.ResourceImpl;
import edu.valdezo.my.storage.factory.dao.IResourceFactoryDao;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.sql.DataSource;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.jdbc.core.support.SqlLobValue;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.object.SqlQuery;
import org.springframework.jdbc.object.SqlUpdate;
import org.springframework.jdbc.support.incrementer.DataFieldMaxValueIncrementer;

public class ResourceFactoryDao extends JdbcDaoSupport implements
		IResourceFactoryDao, InitializingBean {
	private DataSourceTransactionManager transactionManager;
	private DataFieldMaxValueIncrementer storageResourceIncrementer;
	private DataFieldMaxValueIncrementer storageDocumentChunkIncrementer;

	private IResourceFactory owner;
	private int maxWhereInDepth = 1000; // must be >= 1
	/**
	 * Size in bytes of the read buffer that storeDocumentContents allocates on each call, and so
	 * the upper limit of bytes in one chunk row; with the default, a 25,000,000-byte stream
	 * becomes at least three rows.
	 */
	private int dataChunkSize = 10000000;
	private int maxDocumentSize;
	private int maxConcreteDocumentSize;
	private int maxResourceParameterSize;
	/**
	 * When false, calculateHash skips MD5 and every chunk row gets nullHash instead of a digest.
	 */
	private boolean validating = false;
	private boolean supportingCascadingDeletes = false;
	
	private byte[] nullHash = new byte[0];

	// query objects
	private SqlQuery getResourceFactoryIdQuery;
	private SqlQuery getResourceIdQuery;
	private SqlQuery getContainingResourceIdsQuery;
	private SqlQuery getRootFolderQuery;
	private SqlQuery getResourcesQuery;

	// update objects
	private SqlUpdate createFolderUpdate;
	private SqlUpdate createDocumentUpdate;
	private SqlUpdate moveResourceUpdate;
	private SqlUpdate renameResourceUpdate;
	private SqlUpdate updateResourcePathsUpdate;
	private SqlUpdate moveDocumentUpdate;
	private SqlUpdate storeDocumentContentsUpdate;
	private SqlUpdate storeDocumentAttributesUpdate;
	private SqlUpdate addParametersUpdate;
	private SqlUpdate deleteParametersUpdate;
	private SqlUpdate deleteDocumentContentsUpdate;

	/**
	 * Keys are freshly built strings, so entries may be cleared by the garbage collector at any
	 * time. A missing entry just causes the query to be rebuilt. Synchronized, since the threads
	 * that share a factory share its dao.
	 */
	private Map cachedQueries = Collections.synchronizedMap(new WeakHashMap());

	/**
	 * @return Returns the transactionManager.
	 */
	public DataSourceTransactionManager getTransactionManager() {
		return transactionManager;

	}
	/**
	 * @param transactionManager
	 *            The transactionManager to set.
	 */
	public void setTransactionManager(
			DataSourceTransactionManager transactionManager) {
		this.transactionManager = transactionManager;
		super.setDataSource(transactionManager.getDataSource());
		// Building the fixed query objects here ties them to this manager's data source; the sized
		// batch queries are built later from getDataSource() on first use.
		this.initializeSql();
	}
	/**
	 * @param storageResourceIncrementer
	 *            The storageResourceIncrementer to set.
	 */
	public void setStorageResourceIncrementer(
			DataFieldMaxValueIncrementer storageResourceIncrementer) {
		this.storageResourceIncrementer = storageResourceIncrementer;
	}
	public void setStorageDocumentChunkIncrementer(
			DataFieldMaxValueIncrementer storageDocumentChunkIncrementer) {
		this.storageDocumentChunkIncrementer = storageDocumentChunkIncrementer;
	}

	private void initializeSql() {
		final DataSource ds = this.getDataSource();
		
		this.getResourceFactoryIdQuery = new GetResourceFactoryId(ds);
		this.getResourceIdQuery = new GetResourceId(ds);
		this.getContainingResourceIdsQuery = new GetContainingResourceIds(ds);

		this.createFolderUpdate = new CreateFolder(ds);
		this.createDocumentUpdate = new CreateDocument(ds);
		this.moveResourceUpdate = new MoveResource(ds);
		this.renameResourceUpdate = new RenameResource(ds);
		this.updateResourcePathsUpdate = new UpdateResourcePaths(ds);

		this.storeDocumentContentsUpdate = new StoreDocumentContents(ds);
		this.storeDocumentAttributesUpdate = new StoreDocumentAttributes(ds);
		this.deleteDocumentContentsUpdate = new DeleteDocumentContents(ds);

		this.addParametersUpdate = new AddParameters(ds);
		this.deleteParametersUpdate = new DeleteParameters(ds);

		this.getRootFolderQuery = new GetRootFolder(ds);
		this.getResourcesQuery = new GetResources(ds);
	}
	
	public int getMaxWhereInDepth() {
		return this.maxWhereInDepth;
	}
	public void setMaxWhereInDepth(int maxWhereInDepth) {
		this.maxWhereInDepth = maxWhereInDepth;
	}
	public int getDataChunkSize() {
		return dataChunkSize;
	}
	public void setDataChunkSize(int dataChunkSize) {
		this.dataChunkSize = dataChunkSize;
	}
	public int getMaxDocumentSize() {
		return maxDocumentSize;
	}
	public void setMaxDocumentSize(int maxDocumentSize) {
		this.maxDocumentSize = maxDocumentSize;
	}
	public int getMaxConcreteDocumentSize() {
		return maxConcreteDocumentSize;
	}
	public void setMaxConcreteDocumentSize(int maxConcreteDocumentSize) {
		this.maxConcreteDocumentSize = maxConcreteDocumentSize;
	}
	public int getMaxResourceParameterSize() {
		return maxResourceParameterSize;
	}
	public void setMaxResourceParameterSize(int size) {
		this.maxResourceParameterSize = size;
	}
	public boolean isValidating() {
		return validating;
	}
	public void setValidating(boolean b) {
		this.validating = b;
	}
	public boolean isSupportingCascadingDeletes() {
		return supportingCascadingDeletes;
	}
	public void setSupportingCascadingDeletes(boolean b) {
		this.supportingCascadingDeletes = b;
	}
	
	/**
	 * Binds the five scope identifiers but not the scope level; the first matching row's value is
	 * returned as the factory id, and null when nothing matches.
	 */
	public Long getResourceFactoryId(ResourceScope resourceScope) {
  	Object[] params = new Object[] { 
			resourceScope.getSystemId(),
			resourceScope.getApplicationId(),
			resourceScope.getPublishedId(),
			resourceScope.getInstanceId(),
			resourceScope.getUserKey()
  	};
		
		Long scopeId = null;
		
		List rows = this.getResourceFactoryIdQuery.execute(params);
		if (rows.size() > 0) {
			scopeId = (Long) rows.get(0);
		}
		
		return scopeId;
	}

	/**
	 * Example with maxWhereInDepth 1000 and 2500 resources: the sublists are [0,1000), [1000,2000)
	 * and [2000,2500), so three queries run, using cached query objects for 1000 and 500 ids, and
	 * their rows are concatenated in input order.
	 */
	public List getParameters(IResource[] resources) {
		List retList;
		if (resources == null || resources.length == 0) {
			return new ArrayList(0);
		} else {
			retList = new ArrayList();
		}
		
		final List resourceList = Arrays.asList(resources);
		
		int start = 0;
		int end = Math.min(this.maxWhereInDepth, resourceList.size());
		
		while (start < resourceList.size()) {
			retList.addAll(this.__getParameters(resourceList.subList(start, end)));

			start = end;
			end = Math.min(start + this.maxWhereInDepth, resourceList.size());
		}
		
		return retList;
	}

	private List __getParameters(final List resources) {
		// queries are cached per number of bound ids
		SqlQuery getParametersQuery = 
			(SqlQuery) this.cachedQueries.get(new StringBuffer("GetParameters")
					.append(resources.size()).toString());
			
		// The cache key is the prefix plus the batch size, for example GetParameters500, so each
		// distinct size builds its query once for as long as the weak entry survives.
		if (getParametersQuery == null) {
			getParametersQuery = new GetParameters(this.getDataSource(), resources.size());
			this.cachedQueries.put(new StringBuffer("GetParameters")
					.append(resources.size()).toString(), getParametersQuery);
		}
		
		Object[] params = new Object[resources.size()];
		for (int i = 0; i < params.length; i++) {
			// Ids are bound in list order, one per placeholder of the sized query.
			params[i] = new Long(((IResource)resources.get(i)).getId());
		}
		
		return getParametersQuery.execute(params);
	}
  
  /**
   * The owner's id goes first and each path's string form after it; the paths are not split into
   * batches, so the query is sized and cached by paths.length.
   */
  public List getResourcesByPath(IResourceFactory owner, Name[] paths) {
	SqlQuery getResourcesByPathQuery = 
		(SqlQuery) this.cachedQueries.get(new StringBuffer("GetResourcesByPath")
				.append(paths.length).toString());
		
	if (getResourcesByPathQuery == null) {
		getResourcesByPathQuery = new GetResourcesByPath(this.getDataSource(), paths.length);
		this.cachedQueries.put(new StringBuffer("GetResourcesByPath")
				.append(paths.length).toString(), getResourcesByPathQuery);
	}
	
	Object[] params = new Object[paths.length + 1];
	params[0] = new Long(owner.getId());
	for (int i = 0; i < paths.length; i++) {
		params[i+1] = paths[i].toString();
	}
	
	return getResourcesByPathQuery.execute(params);
  }

  /**
   * Binds parent folder id, owning factory id and resource type id, in that order, to the shared
   * GetResources query.
   */
  public List getResources(IFolder parentFolder, ResourceType type) {
		final Object[] params = new Object[] {
				new Long(parentFolder.getId()),
        new Long(parentFolder.getOwner().getId()),
				new Integer(type.getId())
		};
	
		return this.getResourcesQuery.execute(params);
	}
	
	public List getResources(IFolder parentFolder, String[] names) {
		final List nameList = Arrays.asList(names);
    
    // An empty name array still runs one query built for zero names instead of returning an empty
    // list directly.
    if (nameList.size() == 0)
      return this.__getResources(parentFolder, nameList);
      
    List retList = new ArrayList();
		int start = 0;
		int end = Math.min(this.maxWhereInDepth, nameList.size());
		
		while (start < nameList.size()) {
			retList.addAll(this.__getResources(parentFolder, nameList.subList(start, end)));
			
			start = end;
			end = Math.min(start + this.maxWhereInDepth, nameList.size());
		}
		
		return retList;
	}

	private List __getResources(final IFolder parent, final List names) {
		// queries are cached per number of bound names
		SqlQuery getFolderResourcesQuery = 
			(SqlQuery)this.cachedQueries.get(new StringBuffer("GetResources")
					.append(names.size()).toString());
			
		if (getFolderResourcesQuery == null) {
			getFolderResourcesQuery = new GetFolderResources(this.getDataSource(), names.size());
			this.cachedQueries.put(new StringBuffer("GetResources")
					.append(names.size()).toString(), getFolderResourcesQuery);
		}
		
		// The first two slots hold the parent folder id and its owner's id, so name i goes to slot
		// i + 2; a batch of 3 names needs 5 parameters.
		final Object[] params = new Object[names.size() + 2];
		params[0] = new Long(parent.getId());
    params[1] = new Long(parent.getOwner().getId());
		for (int i = 0; i < names.size(); i++) {
			params[i + 2] = names.get(i);
		}
		
		return getFolderResourcesQuery.execute(params);		
	}

	/**
	 * Recurses depth first: the result lists the direct children the query returns for folderId,
	 * then for each child that is a folder, in query order, its whole subtree; recursion depth
	 * grows with folder nesting.
	 */
	public List getContainingResourceHolders(long folderId) {
		final List retList = new ArrayList();
		final List resourceIds = this.getContainingResourceIdsQuery.execute(folderId);
		retList.addAll(resourceIds);	
		
		Iterator itr = resourceIds.iterator();
		while (itr.hasNext()) {
			final ResourceHolder resourceHolder = (ResourceHolder)itr.next();		
			if (resourceHolder.getResourceType().equals(ResourceType.FOLDER)) {
				retList.addAll(this.getContainingResourceHolders(
						resourceHolder.getResourceId()));
			}
		}
		
		return retList;
	}

	/**
	 * Unlike the single-row lookups that return null, no row is an error here; when several rows
	 * match, only the first id is used.
	 */
	public Long getResourceId(IFolder parentFolder, String name)
			throws OperationFailedException {
		Object[] params = new Object[] {
				new Long(parentFolder.getId()),
				name
		};
		
		final List rows = this.getResourceIdQuery.execute(params);
		if (rows.size() == 0) {
			final StringBuffer msg = new StringBuffer();
			msg.append("ResourceFactoryDao : no resource exists for ");
			msg.append("parent, name: ").append(parentFolder.getId());
			msg.append(", ").append(name);
			throw new OperationFailedException(msg);
		}
		
		return (Long)rows.get(0);
	}

	/**
	 * The parent change is stored before the paths, and updateResourcePaths takes the old path
	 * from resource.getPath(), so the in-memory resource must still carry its pre-move path when
	 * this runs.
	 */
	public void moveResource(IResource resource, IFolder target)
			throws OperationFailedException {
		Object[] params = new Object[] {
				new Long(target.getId()),
				new Long(resource.getId())
		};
		this.moveResourceUpdate.update(params);
		this.updateResourcePaths(resource, ResourceImpl.add(target.getPath(), resource.getName()));
	}

	public void renameResource(IResource resource, String name)
			throws OperationFailedException {
		Object[] params = new Object[] {
				name,
				new Long(resource.getId())
		};
		this.renameResourceUpdate.update(params);
		final Name path = resource.getPath();
		// getPrefix(size - 1) drops the last component, giving the parent path; a path with
		// components a and b renamed to c gets the components a and c.
		this.updateResourcePaths(resource, ResourceImpl.add(path.getPrefix(path.size() - 1), name));
	}

	/**
	 * Replaces the resource's current path with newPath at the front of its own stored path and of
	 * the paths of everything under it.
	 */
	private void updateResourcePaths(IResource resource, Name newPath) {
		final String oldPath = resource.getPath().toString();
		// Example for an old path whose string form is a/b: the parameters are the new path, 4,
		// the owner id, a/b, 4 and a/b/. The length plus one is the position just after the old
		// prefix, and the trailing separator keeps a sibling such as a/bc from sharing the prefix
		// a/b/.
		Object[] params = new Object[] {
				newPath.toString(),
				new Integer(oldPath.length() + 1),
				new Long(resource.getOwner().getId()),
				oldPath,
				new Integer(oldPath.length() + 1),
				oldPath + "/"
		};
		this.updateResourcePathsUpdate.update(params);
	}
  
	public void deleteResources(final Long[] resourceIds) {
		// Null or empty input returns before any statement runs; otherwise one statement sized for
		// exactly resourceIds.length ids runs, so callers with large sets must batch, as
		// deleteFolder does.
		if (resourceIds == null || resourceIds.length == 0) {
			return;
		}
		
		DeleteResources deleteResourcesUpdate = 
			(DeleteResources)this.cachedQueries.get(new StringBuffer("DeleteResources")
					.append(resourceIds.length).toString());
			
		if (deleteResourcesUpdate == null) {
			deleteResourcesUpdate = new DeleteResources(this.getDataSource(), resourceIds.length);
			this.cachedQueries.put(new StringBuffer("DeleteResources")
					.append(resourceIds.length).toString(), deleteResourcesUpdate);
		}

		deleteResourcesUpdate.deleteResources(resourceIds);
	}
	
	private void deleteResources(final List resourceHolders) {
		// Extracts each holder's resource id so that one batch of holders can go through the
		// Long[] overload.
		final Long[] resourceIds = new Long[resourceHolders.size()];
		for (int i = 0; i < resourceIds.length; i++) {
			resourceIds[i] = new Long(
					((ResourceHolder)resourceHolders.get(i)).getResourceId());
		}
		
		this.deleteResources(resourceIds);
	}

	/**
	 * Each successful read becomes its own row with a fresh chunk id, so rows can be shorter than
	 * dataChunkSize when the stream returns fewer bytes; the returned total is the sum of all
	 * bytes read. The buffer is reused across reads, which is why each row is written before the
	 * next read overwrites it.
	 */
	public int storeDocumentContents(IDocument document, final InputStream content) 
		throws OperationFailedException {
			
		byte[] chunk = new byte[this.dataChunkSize];
		
		int numRead = 0;
		int totalSize = 0;
		final Object[] params = new Object[4];
		params[1] = new Long(document.getId());
		
		try {
			// read returns -1 only at end of stream, which ends the loop; params[0] gets a new
			// chunk id for each row, while the document id in params[1] stays fixed.
			while ((numRead = content.read(chunk, 0, this.dataChunkSize)) >= 0) {
				params[0] = new Long(this.storageDocumentChunkIncrementer.nextLongValue());
				totalSize += numRead;
				
				final byte[] hash = this.calculateHash(chunk, 0, numRead);
				
				params[2] = new SqlLobValue( 
						new ByteArrayInputStream(hash), 
						hash.length);
				// The LOB wraps the whole buffer but declares numRead as its length, so only the
				// bytes of this read are stored.
				params[3] = new SqlLobValue(
						new ByteArrayInputStream(chunk),
						numRead);
	
				this.storeDocumentContentsUpdate.update(params);
			}
			
			return totalSize;
		} catch (IOException ioe) {
			final StringBuffer msg = new StringBuffer();
			msg.append("ResourceFactoryDao : failed storing document ");
			msg.append("fragments.");
			throw new OperationFailedException(msg, ioe);
		}
	}

	/**
	 * Digests only bytes off to off + len of the buffer, so stale bytes left over from an earlier,
	 * longer read are excluded.
	 */
	private byte[] calculateHash(byte[] bytes, int off, int len) throws OperationFailedException {
		if (!this.validating) {
			return this.nullHash;
		}
		
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(bytes, off, len);
			
			return md.digest();
		} catch (Exception e) {
			final StringBuffer msg = new StringBuffer();
			msg.append("Failed to create hash on document.");
			
			throw new OperationFailedException(msg, e);
		}
	}

	public void updateDocumentAttributes(IDocument document) {
		// Stamps the current time, then binds document type id, expiration date, size and document
		// id, in the order the update's placeholders expect.
		final Object[] params = new Object[] {
				new Date(System.currentTimeMillis()),
				new Integer(document.getDocumentType().getId()),
				document.getExpirationDate(),
				new Integer(document.getSize()),
				new Long(document.getId())
		};
		
		this.storeDocumentAttributesUpdate.update(params);
	}

	public void deleteDocumentContents(IDocument document) {
		this.deleteDocumentContentsUpdate.update(document.getId());
	}
	
	public void deleteFolder(IFolder folder) 
	  throws StorageException {
	  
	  // A folder without a parent is treated as the root and refused.
	  if (folder.getParent() == null)
	    throw new OperationFailedException("ResourceFactoryDao : root folder is not allowed to be deleted");
	    
		final List resourceHolderList = new ArrayList();
		// The folder itself is listed first, built from its id alone with null and -1 for the
		// other holder fields, because deleteResources reads only the resource id.
		resourceHolderList.add(
				new FolderHolder(folder.getId(), null, null, null, -1L));
        	        
		resourceHolderList.addAll(this.getContainingResourceHolders(folder.getId()));
		
		// Example with maxWhereInDepth 1000 and a folder with 1499 descendants: two deletes run,
		// for 1000 and 500 ids, and the folder's own id is in the first batch.
		int start = 0;
		int end = Math.min(this.maxWhereInDepth, resourceHolderList.size());
		while (start < resourceHolderList.size()) {
			this.deleteResources(resourceHolderList.subList(start, end));
	
			start = end;
			end = Math.min(start + this.maxWhereInDepth, resourceHolderList.size());
		}
	}
  
  public IResourceFactory getOwner() {
    return this.owner;
  }

  public void setOwner(IResourceFactory owner) {
    this.owner = owner;    
  }

	public void createFolder(IFolder parent, String name) 
			throws OperationFailedException {
		try {
			// The new path is the parent path with name appended; if the path cannot take the
			// name, InvalidNameException is rethrown as OperationFailedException with the stack
			// trace text as its message. Both timestamps come from separate clock reads.
			final Object[] params = new Object[] {
					new Long(this.storageResourceIncrementer
							.nextLongValue()),
					name,
					parent.getPath()
							.add(name).toString(),
					new Long(parent.getId()), 
          new Long(parent.getOwner().getId()),
					new Integer(
							ResourceType.FOLDER.getId()),
					new Date(System.currentTimeMillis()),
					new Date(System.currentTimeMillis()) };
	
			this.createFolderUpdate.update(params);
		} catch (InvalidNameException e) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			throw new OperationFailedException(sw.toString());
		}
	}

	public void createDocument(IFolder parent, String name,
			DocumentType documentType) throws OperationFailedException {
		try {
			// Same parameter layout as createFolder, plus the document type id after the resource
			// type id; InvalidNameException is handled the same way.
			final Object[] params = new Object[] {
					new Long(this.storageResourceIncrementer
							.nextLongValue()),
					name,
					parent.getPath().add(name).toString(),
					new Long(parent.getId()),
          new Long(parent.getOwner().getId()),
					new Integer(ResourceType.DOCUMENT.getId()),
					new Integer(documentType.getId()), 
					new Date(System.currentTimeMillis()),
					new Date(System.currentTimeMillis()) };
	
			this.createDocumentUpdate.update(params);
		} catch (InvalidNameException e) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			throw new OperationFailedException(sw.toString());
		}
	}

	private void deleteParameters(IResource resource) {
		this.deleteParametersUpdate.update(resource.getId());
	}

	public void setParameters(IResource resource, Map parameters) {
		// All existing parameters are deleted first, so an empty map clears them and a non-empty
		// map replaces them. One insert runs per entry, reusing the params array; values are cast
		// to String, so a value of any other type fails after earlier entries are already stored.
		this.deleteParameters(resource);

		if (parameters.size() == 0)
			return;

		Object[] params = new Object[3];
		params[0] = new Long(resource.getId());

		Iterator itr = parameters.keySet().iterator();
		while (itr.hasNext()) {
			final String name = (String) itr.next();

			params[1] = name;
			params[2] = (String) parameters.get(name);

			this.addParametersUpdate.update(params);
		}
	}
	
	/**
	 * @see edu.valdezo.my.storage.factory.dao.IResourceFactoryDao#getCurrentTime()
	 */
	public Date getCurrentTime() {
		return new Date();
	}
	
	/**
	 * @see edu.valdezo.my.storage.factory.dao.IResourceFactoryDao#createRootFolder(edu.valdezo.my.storage.IResourceFactory)
	 */
	public void createRootFolder(IResourceFactory factory) {
			// The root folder row gets an empty name and path, -1 as parent id and the factory id
			// as owner, using the same insert as createFolder.
			final Object[] params = new Object[] {
					new Long(this.storageResourceIncrementer
							.nextLongValue()),
					"",
					"",
					new Long(-1),
          new Long(factory.getId()),
					new Integer(
							ResourceType.FOLDER.getId()),
					new Date(System.currentTimeMillis()),
					new Date(System.currentTimeMillis()) };
	
			this.createFolderUpdate.update(params);
	}

	/**
	 * @see edu.valdezo.my.storage.factory.dao.IResourceFactoryDao#getRootFolder(edu.valdezo.my.storage.IResourceFactory)
	 */
	public FolderHolder getRootFolder(IResourceFactory owner) {
    final List rows = this.getRootFolderQuery.execute(owner.getId());

    // Returns the first matching row, or null when the factory has no root folder row.
    if (rows.size() > 0) 
      return (FolderHolder) rows.get(0);
		else
			return null;
  }

	/**
	 * @see edu.valdezo.my.storage.factory.dao.IResourceFactoryDao#getChildNames(IFolder[])
	 */
	public List getChildNames(IFolder[] folders) {
		if (folders == null || folders.length == 0) {
			return new ArrayList(0);
		}
    
		// A query sized to folders.length is built on every call rather than taken from
		// cachedQueries, and the ids are not split by maxWhereInDepth.
		final SqlQuery getNames = new GetChildNames(this.getDataSource(), folders.length);	
		final Object[] params = new Object[folders.length];
		
		for (int i = 0; i < params.length; i++)
			params[i] = new Long(folders[i].getId());
		
		return getNames.execute(params);
	}
	
}
