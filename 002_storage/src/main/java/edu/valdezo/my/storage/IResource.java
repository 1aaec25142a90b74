package edu.valdezo.my.storage;

import java.util.Date;
import java.util.Iterator;

import javax.naming.Name;

/**
 * This interface defines an abstract notion of shared resources.
 */
public interface IResource {

    /**
     * @return the system-wide unique id for the resource
     */
    public long getId();

    /**
     * @return the name of the resource
     */
	public String getName();

    /**
     * @return the <br>IReourceFactory</br> that that created the resource
     */
    public IResourceFactory getOwner();
	
	/**
	 * Returns the parent folder.
	 * @return the parent <br>IFolder</br> for this resource
	 * or <br>null</br> if this resource is a top-level resource
	 */
    public IFolder getParent() throws StorageException;
	
    /**
	 * Sets the new parent folder. Caller must save the resource
     * to persist the new folder relationship.
	 * @param folder
	 */
    public void setParent(final IFolder folder) throws StorageException;
	
    /**
     * ResourceScope equality compares the toString form: identifiers, user key and scope level.
     * Two scope objects built separately with the same values therefore count as the same scope.
     */
    public ResourceScope getResourceScope();
	
    /**
     * @return the <br>ResourceType</br> of the resource
     */
    public ResourceType getType();
    
    /**
     * @return the Date the resource was created
     */
    public Date getDateCreated();
	
    /**
     * @return a <br>String</br> representation of the resources path
     */
	public String getPathAsString(final String delimeter);
    
    /**
     * @return a <br>String[]</br> representation of the resources path
     */
    public String[] getPathAsArray();
	
    /**
     * @return a <br>javax.naming.Name</br> representation of the resources path
     */
    public Name getPath();
	
    /**
	 * Use this method to rename a resource
	 * @param name
	 */
    public void rename(String name) throws OperationFailedException;
    
    /**
	 * Use this method to delete a resource.
	 */
    public void delete() throws OperationFailedException;
    
    /**
     * This method does a logical move of the resource.
     * This method is synchronized on the factory associated with the resource being moved
	 * @param folder to move this resource to.
	 * @exception OperationFailedException
	 */
    public void moveTo(final IFolder folder) throws OperationFailedException;
	
    /**
     * Makes a dupilcate of the rsource in the destination folder.
	 * @param folder the destination folder
	 */
    public void copyTo(final IFolder folder) throws StorageException;
	
	/**
	 * Returns the Parameter for the specified key, if any.
	 * @param key parameter key
	 * @return String the parameter corresponding to key
	 */
    public String getParameter(final String key);
	
	/**
	 * Removes the specified Parameter.
     * Note: If this is an IDocument it will be saved.
	 * @param key parameter key
	 */
    public void removeParameter(final String key);
    
	/**
	 * Sets a Parameter mapping the key to the parameter.
     * Note: If this is an IDocument it will be saved.
	 * @param key - parameter key
	 * @param param - parameter paired with key
	 * @exception IllegalArgumentException
	 */
    public void setParameter(final String key, final String param) throws OperationFailedException;
	
	/**
	 * Returns an <br>Iterator</br> of all parameter keys
	 * for this Resource.
	 * @return the parameter keys
	 */
    public Iterator getParameterNames();
	
	/**
	 * Updates this resource--NOTE: This is only implemented if the resource is immutable.
     * If you attempt this on a mutable document an exception will be thrown in the interest of performance.
     * <br>IResource</br>s are immutable if their <br>hasExpired()</br> method returns <br>true</br>.
	 */
    public void update() throws OperationFailedException;

}
