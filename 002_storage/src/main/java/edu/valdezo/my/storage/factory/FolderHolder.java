package edu.valdezo.my.storage.factory;

import edu.valdezo.my.storage.ResourceType;

import java.util.Date;

/**
 * A folder row.
 */
public class FolderHolder extends ResourceHolder
{
	public FolderHolder(long resourceId, String name, String path, Date dateCreated, long parentId)
	{
		super(resourceId, name, path, dateCreated, parentId);
	}

	public ResourceType getResourceType()
	{
		return ResourceType.FOLDER;
	}
}
