package edu.valdezo.my.storage.factory.dao;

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

import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.naming.Name;

/**
 * Persistence operations behind one resource factory. The settings below are configured first and
 * then read by the operations.
 */
public interface IResourceFactoryDao
{
    //***************************************
    //*** Accessors for static settings ***
    public IResourceFactory getOwner();
    /**
     * The factory whose resources this DAO reads and writes.
     */
    public void setOwner(IResourceFactory owner);
    
    public int getMaxWhereInDepth();
    public void setMaxWhereInDepth(int maxWhereInDepth);
    
    public int getDataChunkSize();
    public void setDataChunkSize(int dataChunkSize);
    
    public int getMaxDocumentSize();
    public void setMaxDocumentSize(int maxDocumentSize);
    
    public int getMaxConcreteDocumentSize();
    public void setMaxConcreteDocumentSize(int maxConcreteDocumentSize);
    
    public int getMaxResourceParameterSize();
    public void setMaxResourceParameterSize(int maxResourceParameterSize);
    
    public boolean isValidating(); 
    public void setValidating(boolean validating); 
    
    //*********************************
    // Resource Factory Methods
   
    /**
     * Creates a root parent folder for the owner resource factory.
     * 
     * @param resourceFactory The IResourceFactory to use when creating the owner.
     */
    public void createRootFolder(IResourceFactory resourceFactory);
    
    /**
     * Gets the resource factory id for the provided ResourceScope.
     * 
     * @param scope The scope to look up.
     */
    public Long getResourceFactoryId(ResourceScope scope);
    
    /**
     * Gets the factory root holder.
     */
    public FolderHolder getRootFolder(IResourceFactory resourceFactory);
    
    
    //*************************************
    //*** Resource Access Methods ***
    
    /**
     * Retreives named folder and document  children of the specified parent folder
     * Any folders specified by the names parameter that do not exist are ignored.
     * 
     * @param folder The parent folder.
     * @param names The names of the desired children.
     * @return List of children.
     */
    public List getResources(IFolder folder, String[] names);
    
    /**
     * Retreives all document children of the specified folder matching the specified type.
     * If type is NULL all children are returned.
     * 
     * @param folder The folder to fetch children from.
     * @param type The type of children to fetch.
     * @return List of children.
     */
    public List getResources(IFolder folder, ResourceType type);
    
    /**
     * Retreives all the named resources in the specified resource factory.
     */
    public List getResourcesByPath(IResourceFactory resourceFactory, Name[] paths);
    
    /**
     * Gets the id's of all resources below the holder for a resource
     */
    public List getContainingResourceHolders(long id);
    
    /**
     * Returns the resource id of a resource matching the specified name and parent
     * resource. If the parent folder resource is the root resource matches based on
     * just the name and resource factory.
     * 
     * @param parent The parent folder of the resource to fetch the id for.
     * @param name The name of the resource to fetch the id for.
     * @return The resource id of the resource matching the parameters or null if no match is found.
     */
    public Long getResourceId(IFolder parent, String name) throws OperationFailedException;

    /**
     * Gets the child names of several folders in one call.
     */
    public List getChildNames(IFolder[] folders);
    
    /**
     * Return The current time
     */
    public Date getCurrentTime();
    
    
    //**************************************
    //*** Resource Modification Methods ***
    
    /**
     * Moves the resource into parent, and rewrites its stored path and those under it.
     */
    public void moveResource(IResource resource, IFolder parent) throws OperationFailedException;
    
    /**
     * Renames the resource, and rewrites its stored path and those under it.
     */
    public void renameResource(IResource resource, String name) throws OperationFailedException;
    
    /**
     * Deletes resources by id. Each id must be non-null.
     */
    public void deleteResources(Long[] resourceIds);
    
    /**
     * Unlike deleteResources, folder deletion can report failure through StorageException.
     */
    public void deleteFolder(IFolder folder) throws StorageException;
    
    public void createFolder(IFolder parent, String folderName) throws OperationFailedException;
    
    public void createDocument(IFolder parent, String documentName, DocumentType documentType) throws OperationFailedException;
    
    public int storeDocumentContents(IDocument document, InputStream content) throws OperationFailedException;
    
    public void updateDocumentAttributes(IDocument document);
    
    public void deleteDocumentContents(IDocument doc);
    
    /****************************************
    * Document and folder parameter methods *
    *****************************************/
    
    public List getParameters(IResource resources[]);
    
    /**
     * Parameters are given as a map for a single resource.
     */
    public void setParameters(IResource resource, Map parameters);
}
