package edu.valdezo.my.storage;

import edu.valdezo.my.storage.factory.dao.IResourceFactoryDao;

import java.io.InputStream;
import java.util.Date;

import javax.naming.Name;

import org.apache.commons.logging.Log;

/**
 * The ResourceFactory creates and returns calculated resources.
 * 
 * Static resources exist within the storage system until they are deleted.
 * Dynamic resources are calculated on the fly with the help of <br>ResourceCalculator</br>s.
 * 
 */
public interface IResourceFactory {
    
    /**
     * @return the unique identifier of the instance
     */
	public long getId();
	
    /**
     * @return the root <br>IFolder</br> of the system
     */
	public IFolder getRoot() throws StorageException;
    
    /**
     * @return the <br>ReourceScope</br> of the instance
     */
	public ResourceScope getResourceScope();

	/**
	 * Creates and returns the named resource.
     * If the resource exists the named resource will be returned.
	 * @param path of the resource
     * @return the existing resource
	 */
	public IResource getResource(final String[] path) throws StorageException;

	/**
	 * Creates and returns the named resource.
     * If the resource exists the named resource will be returned.
	 * @param path of the resource
	 * @return the existing resource
	 */
    public IResource getResource(final Name path) throws StorageException;
    
    /**
     * Makes the <br>IResource</br> appear to be removed by the storage system.
     * The resource must belong to this factory.
     * @param resource
     */
    public void deleteResource(final IResource resource) throws OperationFailedException;
    
    /**
     * Makes the <br>IResource</br> appear to be moved in the storage system.
     * The resource must belong to this factory.
     * @param resource the source resouce
     * @param destination the destination folder
     */
    public void moveResourceTo(final IResource resource, final IFolder destination) throws OperationFailedException; 
	
    /**
     * Makes a new <br>IResource</br> appear to be copied from the source resource.
     * The resource must belong to this factory.
     * @param resource the source resouce
     * @param destination the destination folder
     */
    public IResource copyResourceTo(final IResource resource, final IFolder destination) throws StorageException; 
    
    /**
     * @return the maximum number of bytes allowed in a document for this scope.
     */
    public int getMaxDocumentSize();

    /**
     * @return the maximum number of bytes allowed in a concrete document for this scope.
     */
    public int getMaxConcreteDocumentSize();

    /**
     * @return the maximum number of bytes allowed in a resource's parameters.
     */
    public int getMaxResourceParameterSize();
  
    /**
     * @return the <br>IResourceFactoryDao</br> of the instance
     */
    public IResourceFactoryDao getDao();
    
	/**
     * Set the <br>IResourceFactoryDao</br> of the instance
	 * @param dao
	 */
	public void setDao(final IResourceFactoryDao dao);
    
    /**
     * @return the <br>Log<br> of the instance
     */
    public Log getLogger();
    
    /**
     * @return the contents of a certain type of resource in a folder
     */
    public IResource[] getContents(final IFolder parent, final ResourceType[] types) throws OperationFailedException;
    
    /**
     * Creates a new folder with a given name and parent folder.
     */
	public IFolder createFolder(final String name, final IFolder parent) throws OperationFailedException;
    
	/**
	 * Persists a new document in the folder.
	 * @param name the document name
	 * @param parent the folder the document will reside in
	 * @param type the type of document (String, byte[], Document, etc.)
	 * @param data the document data as a byte array
     * @return the created <br>IDocument</br>
	 */
	public IDocument storeDocument(final String name, final IFolder parent, final DocumentType type, final byte[] data) throws StorageException;

	/**
	 * Persists a new document in the folder.
	 * @param name the document name
	 * @param parent the folder the document will reside in
	 * @param type the type of document (String, byte[], Document, etc.)
	 * @param inputStream the document data an <br>InputStream</br>
     * @return the created <br>IDocument</br>
	 */
    public IDocument storeDocument(final String name, final IFolder parent, final DocumentType type, final InputStream inputStream) throws StorageException;

	/**
	 * Returns the document content bytes
	 * @param document
	 * @return byte[]
	 * @exception OperationFailedException
	 */
    public byte[] getDocumentContent(final IDocument document) throws OperationFailedException;

	/**
	 * Returns the document content bytes
	 * @param document
	 * @return an <br>InputStream</br> of the document contents
	 * @exception OperationFailedException
	 */
	public InputStream getDocumentContentStream(final IDocument document) throws OperationFailedException;
    
    /**
     * Updates a folder.
     */
    public void update(final IFolder folder) throws OperationFailedException;

    /**
     * Updates a document.
     */
    public void update(final IDocument document) throws OperationFailedException;

    /**
     * @return the current time
     */
    public Date getCurrentTime();
    
    /**
     * @return if the resource factory is caching data and it will rely on it without revalidation.
     */
    public boolean isUseCache();
    
    /**
     * Enables/Disables the use of caching.
     */
    public void setUseCache(boolean useCache);
}
