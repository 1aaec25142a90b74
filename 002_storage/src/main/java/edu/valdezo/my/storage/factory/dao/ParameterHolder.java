package edu.valdezo.my.storage.factory.dao;

/**
 * One storage_parameters row: a name and value of the resource with the given id.
 */
public class ParameterHolder
{
	private long resourceId;
	private String name;
	private String value;

	public ParameterHolder(long resourceId, String name, String value)
	{
		this.resourceId = resourceId;
		this.name = name;
		this.value = value;
	}

	public long getResourceId()
	{
		return resourceId;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}
}
