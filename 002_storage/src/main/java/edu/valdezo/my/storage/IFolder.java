package edu.valdezo.my.storage;

import java.io.InputStream;

import org.w3c.dom.Document;

/**
 * A folder resource. Child lookups by name cover direct children only: getFolder and getDocument
 * throw when the name is not immediately below this folder. Each storeDocument overload persists a
 * new document, and its content must stay under the maximum size for the folder's ResourceScope.
 * The Object overload also requires the value to implement java.io.Serializable. getContents with
 * an empty types array includes every resource type.
 */
public interface IFolder extends IResource {
	
    /**
     * Indicates if the folder is a root folder.
     * A root folder is defined as a folder that may not be renamed.
     * @return boolean
     */
    public boolean isRoot();

    /**
     * @return the number of folders that exist directly below this folder.
     */
    public int getNumFolders() throws OperationFailedException;
    
    /**
     * @return the number of documents that exist directly below this folder.
     */
    public int getNumDocuments() throws OperationFailedException;
    
	/**
	 * This call should be thread-safe.
	 * Returns all resources parented by this folder, if any. An empty array indicates
     * that this folder has no children, and <br>null</br> indicates an error occurred.
     * Any error will result in a stack trace being printed to <br>System.err</br>.
     * The returned types array is guaranteed to be unchanged.
	 * @param types the types of resources to include in the result
	 * If empty all types will be included.
	 * @return an array of resources that are children of this folder.
	 */
    public IResource[] getContents(final ResourceType[] types) throws OperationFailedException;
    
	/**
	 * This call should be thread-safe.
	 * Returns all resources parented by this folder, if any. An empty array indicates
     * that this folder has no children, and <br>null</br> indicates an error occurred.
     * Any error will result in a stack trace being printed to <br>System.err</br>.
	 * @return an array of resources that are children of this folder.
	 */
	public IResource[] getContents() throws OperationFailedException;
    
	/**
	 * Returns the child folder with the given name, if any.
     * If the named folder is not a direct child folder of this folder
     * a <br>FolderNotFoundException</br> will be thrown.
	 * @param name
	 * @exception FolderNotFoundException
	 */
	public IFolder getFolder(final String name) throws StorageException;
    	
	/**
	 * Returns the child document with the given name, if any.
     * If the named document is not a direct child of this folder
     * a <br>DocumentNotFoundException</br> will be thrown.
	 * @param name
     * @return the named document
	 * @exception DocumentNotFoundException
	 */
	public IDocument getDocument(final String name) throws StorageException;
    
	/**
	 * Creates and returns a persisted sub-folder to this folder.
	 * @param name The name of the sub-folder
	 */
	public IFolder createFolder(final String name) throws StorageException;
	
	/**
	 * Persists and returns a new document in the folder that contains the provided string content.
     * The document content must be smaller than the maximum allowable size for its 
     * <br>ResourceScope</br>.
	 * @param name the name of the document
       @param content the document content
	 */
	public IDocument storeDocument(final String name, final String content) throws StorageException;
	
	/**
	 * Persists and returns a new document in the folder that contains the provided byte array content.
     * The document content must be smaller than the maximum allowable size for its 
     * <br>ResourceScope</br>.
	 * @param name the name of the document
     * @param data the document content
	 */
	public IDocument storeDocument(final String name, final byte[] data) throws StorageException;
    
	/**
	 * Persists and returns a new document in the folder that contains the provided character array content.
     * The document content must be smaller than the maximum allowable size for its 
     * <br>ResourceScope</br>.
	 * @param name the name of the document
     * @param data the document content
	 */
	public IDocument storeDocument(final String name, final char[] data) throws StorageException;
	
	/**
	 * Persists and returns a new document in the folder that contains the provided object content.
     * The document content must be smaller than the maximum allowable size for its 
     * <br>ResourceScope</br> AND the object must implement <br>java.io.Serializable</br>.
	 * @param name the name of the document
       @param object the document content
	 */
	public IDocument storeDocument(final String name, final Object object) throws StorageException;
	
	/**
	 * Persists and returns a new document in the folder that contains the provided document content.
     * The document content must be smaller than the maximum allowable size for its 
     * <br>ResourceScope</br>.
	 * @param name the name of the document
       @param document the document content
	 */
    public IDocument storeDocument(final String name, final Document document) throws StorageException;
    
    /**
     * @param name name of the document
     * @param inputStream for setting content
     * @return a new IDocument instance
     */
    public IDocument storeDocument(final String name, final InputStream inputStream) throws StorageException;

}
