/*
 * Represents a folder whose child names are cached in two sorted sets, while child lookups,
 * listings and every write go through the owning factory. Each storeDocument overload turns its
 * input into bytes and a DocumentType. Text and characters become UTF-8, objects are serialised,
 * and XML goes through an identity transformer; all of these pass the size check in store. The
 * InputStream overload alone goes straight to the owner. The counts and name arrays read only the
 * cached sets, which change only through the add and remove methods.
 */
package edu.valdezo.my.storage.factory;

import edu.valdezo.my.storage.DocumentType;
import edu.valdezo.my.storage.IDocument;
import edu.valdezo.my.storage.IFolder;
import edu.valdezo.my.storage.IResource;
import edu.valdezo.my.storage.OperationFailedException;
import edu.valdezo.my.storage.ResourceType;
import edu.valdezo.my.storage.StorageException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * A folder of a <code>ResourceFactory</code>. The names of its children are held in memory; the
 * children themselves are read through the factory.
 */
public class FolderImpl extends ResourceImpl implements IFolder
{
	/**
	 * TreeSets, so names come out in natural String order and a duplicate name is kept once.
	 */
	private Set folderNames = new TreeSet();
	private Set documentNames = new TreeSet();

	public FolderImpl(long id, String name, String path, ResourceFactory owner, Date dateCreated)
		throws OperationFailedException
	{
		super(id, name, path, owner, dateCreated);
	}

	public ResourceType getType()
	{
		return ResourceType.FOLDER;
	}

	public boolean isRoot()
	{
		// The root is the one resource whose path has zero names.
		return getPath().size() == 0;
	}

	public int getNumFolders() throws OperationFailedException
	{
		// Read from the cached names, not from the factory.
		return folderNames.size();
	}

	public int getNumDocuments() throws OperationFailedException
	{
		return documentNames.size();
	}

	public IResource[] getContents(ResourceType[] types) throws OperationFailedException
	{
		// An empty type array means every type.
		if (types.length == 0)
			return getOwner().getContents(this, ResourceType.getAllInstances());
		return getOwner().getContents(this, types);
	}

	public IResource[] getContents() throws OperationFailedException
	{
		return getContents(new ResourceType[0]);
	}

	/**
	 * @return the direct child folder of that name, or <code>null</code> when there is none
	 */
	public IFolder getFolder(String name) throws StorageException
	{
		IResource child = getChild(name);
		// A child of the other type also gives null: if "a" is a document, getFolder("a") returns
		// null.
		return child != null && child.getType().equals(ResourceType.FOLDER) ? (IFolder)child : null;
	}

	/**
	 * @return the direct child document of that name, or <code>null</code> when there is none
	 */
	public IDocument getDocument(String name) throws StorageException
	{
		IResource child = getChild(name);
		return child != null && child.getType().equals(ResourceType.DOCUMENT) ? (IDocument)child : null;
	}

	private IResource getChild(String name) throws StorageException
	{
		// getPath() returns a copy, and Name.add changes the name it is called on; the copy keeps
		// this folder's own path from growing.
		return getOwner().getResource(add(getPath(), name));
	}

	public IFolder createFolder(String name) throws StorageException
	{
		return getOwner().createFolder(name, this);
	}

	public IDocument storeDocument(String name, String content) throws StorageException
	{
		// Stored as UTF-8 through DocumentImpl.encode, the bytes getContentAsString decodes.
		return store(name, DocumentType.STRING, DocumentImpl.encode(content));
	}

	public IDocument storeDocument(String name, byte[] data) throws StorageException
	{
		return store(name, DocumentType.BYTE_ARRAY, data);
	}

	public IDocument storeDocument(String name, char[] data) throws StorageException
	{
		// Stored under type CHAR_ARRAY, so getContentAsCharArray returns it; the bytes are the
		// same UTF-8 a string would give.
		return store(name, DocumentType.CHAR_ARRAY, DocumentImpl.encode(new String(data)));
	}

	/**
	 * The object is stored by Java serialisation, so it must be <code>Serializable</code>.
	 */
	public IDocument storeDocument(String name, Object object) throws StorageException
	{
		// A null object also fails here, and the message then shows "null" as its class.
		if (!(object instanceof Serializable))
		{
			StringBuffer msg = new StringBuffer();
			msg.append("FolderImpl : document '").append(name);
			msg.append("' is not serializable: ").append(object == null ? null : object.getClass().getName());
			throw new OperationFailedException(msg);
		}
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(object);
			// Closing flushes the object stream's buffered data into bytes; read before that, the
			// array could come out cut short.
			out.close();
			return store(name, DocumentType.OBJECT, bytes.toByteArray());
		}
		catch (java.io.IOException e)
		{
			throw new OperationFailedException(new StringBuffer("FolderImpl : failed serializing document '").append(name).append("'"), e);
		}
	}

	/**
	 * The document is stored as the output of an identity transformer.
	 */
	public IDocument storeDocument(String name, Document document) throws StorageException
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// An identity transformer copies the DOM to bytes unchanged, which
			// getContentAsDocument can parse again.
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(bytes));
			return store(name, DocumentType.DOCUMENT, bytes.toByteArray());
		}
		catch (javax.xml.transform.TransformerException e)
		{
			throw new OperationFailedException(new StringBuffer("FolderImpl : failed serializing document '").append(name).append("'"), e);
		}
	}

	public IDocument storeDocument(String name, InputStream inputStream) throws StorageException
	{
		// Stored as BYTE_ARRAY and handed to the owner without store's size check, since the
		// stream's length is not known here.
		return getOwner().storeDocument(name, this, DocumentType.BYTE_ARRAY, inputStream);
	}

	/**
	 * Content given whole may not be larger than the owner's maximum document size.
	 */
	private IDocument store(String name, DocumentType type, byte[] data) throws StorageException
	{
		// The limit is inclusive: with a maximum of 1000, 1000 bytes are stored and 1001 fail.
		if (data.length > getOwner().getMaxDocumentSize())
		{
			StringBuffer msg = new StringBuffer();
			msg.append("FolderImpl : document '").append(name).append("' of ");
			msg.append(data.length).append(" bytes is larger than ");
			msg.append(getOwner().getMaxDocumentSize()).append(" bytes");
			throw new OperationFailedException(msg);
		}
		return getOwner().storeDocument(name, this, type, data);
	}

	public void update() throws OperationFailedException
	{
		getOwner().update(this);
	}

	public String[] getFolderNames()
	{
		// A sorted copy; changing the array leaves the set alone.
		return (String[])folderNames.toArray(new String[folderNames.size()]);
	}

	public String[] getDocumentNames()
	{
		return (String[])documentNames.toArray(new String[documentNames.size()]);
	}

	public void addFolder(String name)
	{
		// Changes only the in-memory names; adding a name already there, or removing one that is
		// absent, does nothing.
		folderNames.add(name);
	}

	public void removeFolder(String name)
	{
		folderNames.remove(name);
	}

	public void addDocument(String name)
	{
		documentNames.add(name);
	}

	public void removeDocument(String name)
	{
		documentNames.remove(name);
	}
}
