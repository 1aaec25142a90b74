package edu.valdezo.my.storage.factory;

/**
 * The name and type id of one child of a folder, with the id of that folder.
 */
public class ChildNameHolder
{
	private String name;
	private long parentId;
	private int resourceTypeId;

	public ChildNameHolder(String name, long parentId, int resourceTypeId)
	{
		this.name = name;
		this.parentId = parentId;
		this.resourceTypeId = resourceTypeId;
	}

	public String getName()
	{
		return name;
	}

	public long getParentId()
	{
		return parentId;
	}

	public int getResourceTypeId()
	{
		return resourceTypeId;
	}
}
