package edu.valdezo.my.storage.factory;

import edu.valdezo.my.storage.ResourceType;

import java.util.Date;

/**
 * One storage_resource row as read by the jdbc queries, before ResourceFactory turns it into a
 * resource.
 */
public abstract class ResourceHolder
{
	private long resourceId;
	private String name;
	private String path;
	private Date dateCreated;

	/**
	 * The parent id is taken as the queries give it, but nothing reads it from a holder.
	 */
	public ResourceHolder(long resourceId, String name, String path, Date dateCreated, long parentId)
	{
		this.resourceId = resourceId;
		this.name = name;
		this.path = path;
		this.dateCreated = dateCreated;
	}

	/**
	 * @return the <code>ResourceType</code> of the row
	 */
	public abstract ResourceType getResourceType();

	public long getResourceId()
	{
		return resourceId;
	}

	public String getName()
	{
		return name;
	}

	public String getPath()
	{
		return path;
	}

	public Date getDateCreated()
	{
		return dateCreated;
	}
}
