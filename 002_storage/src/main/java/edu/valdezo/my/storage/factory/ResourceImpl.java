package edu.valdezo.my.storage.factory;

import edu.valdezo.my.storage.IFolder;
import edu.valdezo.my.storage.IResource;
import edu.valdezo.my.storage.IResourceFactory;
import edu.valdezo.my.storage.OperationFailedException;
import edu.valdezo.my.storage.ResourceScope;
import edu.valdezo.my.storage.StorageException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.naming.CompositeName;
import javax.naming.InvalidNameException;
import javax.naming.Name;

/**
 * The part of <code>IResource</code> that folders and documents share. Every change that is
 * stored goes through the owning <code>ResourceFactory</code>; parameters are held in memory until
 * <code>update()</code>.
 */
public abstract class ResourceImpl implements IResource
{
	private long id;
	private String name;
	private Name path;
	private ResourceFactory owner;
	private Date dateCreated;
	private Map parameters = new HashMap();

	/**
	 * @param path the stored path, as <code>CompositeName.toString()</code> wrote it
	 */
	public ResourceImpl(long id, String name, String path, ResourceFactory owner, Date dateCreated)
		throws OperationFailedException
	{
		this.id = id;
		this.name = name;
		this.owner = owner;
		this.dateCreated = dateCreated;
		try
		{
			this.path = new CompositeName(path);
		}
		catch (InvalidNameException e)
		{
			throw new OperationFailedException(new StringBuffer("ResourceImpl : invalid path: ").append(path), e);
		}
	}

	public long getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Changes the name, and so the last name of the path, in memory only.
	 */
	void setName(String name) throws StorageException
	{
		this.name = name;
		this.path = add(this.path.getPrefix(this.path.size() - 1), name);
	}

	public IResourceFactory getOwner()
	{
		return owner;
	}

	/**
	 * @return the folder at this path less its last name, or <code>null</code> for the root
	 */
	public IFolder getParent() throws StorageException
	{
		if (path.size() == 0)
			return null;
		return (IFolder)owner.getResource(path.getPrefix(path.size() - 1));
	}

	public void setParent(IFolder folder) throws StorageException
	{
		this.path = add(folder.getPath(), name);
	}

	public ResourceScope getResourceScope()
	{
		return owner.getResourceScope();
	}

	public Date getDateCreated()
	{
		return dateCreated;
	}

	public String getPathAsString(String delimeter)
	{
		String[] names = getPathAsArray();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < names.length; i++)
		{
			if (i > 0)
				sb.append(delimeter == null ? "/" : delimeter);
			sb.append(names[i]);
		}
		return sb.toString();
	}

	public String[] getPathAsArray()
	{
		String[] names = new String[path.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = path.get(i);
		return names;
	}

	/**
	 * @return a new copy of the path on each call, so that changing it leaves the resource alone
	 */
	public Name getPath()
	{
		return (Name)path.clone();
	}

	public void rename(String name) throws OperationFailedException
	{
		owner.renameResource(this, name);
	}

	public void delete() throws OperationFailedException
	{
		owner.deleteResource(this);
	}

	public void moveTo(IFolder folder) throws OperationFailedException
	{
		owner.moveResourceTo(this, folder);
	}

	public void copyTo(IFolder folder) throws StorageException
	{
		owner.copyResourceTo(this, folder);
	}

	public String getParameter(String key)
	{
		return (String)parameters.get(key);
	}

	public void removeParameter(String key)
	{
		parameters.remove(key);
	}

	public void setParameter(String key, String param) throws OperationFailedException
	{
		if (param != null && param.length() > owner.getMaxResourceParameterSize())
		{
			StringBuffer msg = new StringBuffer();
			msg.append("ResourceImpl : parameter '").append(key);
			msg.append("' is longer than ").append(owner.getMaxResourceParameterSize());
			msg.append(" for resource: ").append(getPathAsString(null));
			throw new OperationFailedException(msg);
		}
		parameters.put(key, param);
	}

	/**
	 * Iterates over a copy of the names, so parameters may be removed while iterating.
	 */
	public Iterator getParameterNames()
	{
		return new ArrayList(parameters.keySet()).iterator();
	}

	/**
	 * Two resources are equal when their ids match.
	 */
	public boolean equals(Object obj)
	{
		if (!(obj instanceof IResource))
			return false;
		return this.id == ((IResource)obj).getId();
	}

	public int hashCode()
	{
		return (int)(id ^ (id >>> 32));
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(getType()).append("[id=").append(id);
		sb.append(", path=").append(getPathAsString(null));
		sb.append(", created=").append(dateCreated);
		appendAttributes(sb);
		sb.append(", parameters=").append(parameters).append(']');
		return sb.toString();
	}

	/**
	 * Lets a subclass add its own attributes to <code>toString()</code>.
	 */
	protected void appendAttributes(StringBuffer sb)
	{
	}

	/**
	 * @return <code>path</code> with <code>name</code> added; an invalid name fails with
	 * <code>OperationFailedException</code>
	 */
	public static Name add(Name path, String name) throws OperationFailedException
	{
		try
		{
			return path.add(name);
		}
		catch (InvalidNameException e)
		{
			throw new OperationFailedException(new StringBuffer("ResourceImpl : invalid name: ").append(name), e);
		}
	}
}
