/*
 * Carries the document columns of one row, besides those ResourceHolder keeps, and always reports
 * DOCUMENT as its type.
 */
package edu.valdezo.my.storage.factory;

import edu.valdezo.my.storage.ResourceType;

import java.util.Date;

/**
 * A document row with its attributes; the document type is the stored type id.
 */
public class DocumentHolder extends ResourceHolder
{
	private Date dateModified;
	private Date expirationDate;
	private int size;
	/**
	 * The raw stored type id, kept as an int; this class never turns it into a DocumentType.
	 */
	private int documentType;

	public DocumentHolder(long resourceId, String name, String path, Date dateCreated, long parentId,
			Date dateModified, Date expirationDate, int size, int documentType)
	{
		super(resourceId, name, path, dateCreated, parentId);
		this.dateModified = dateModified;
		this.expirationDate = expirationDate;
		this.size = size;
		this.documentType = documentType;
	}

	/**
	 * Fixed, whatever documentType holds.
	 */
	public ResourceType getResourceType()
	{
		return ResourceType.DOCUMENT;
	}

	public Date getDateModified()
	{
		return dateModified;
	}

	public Date getExpirationDate()
	{
		return expirationDate;
	}

	public int getSize()
	{
		return size;
	}

	public int getDocumentType()
	{
		return documentType;
	}
}
