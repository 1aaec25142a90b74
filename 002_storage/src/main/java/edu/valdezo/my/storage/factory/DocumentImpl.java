/*
 * Keeps a document's attributes in memory and fetches its content from the owning factory on every
 * read. Each typed getter first checks documentType and returns null on a mismatch; STRING and
 * CHAR_ARRAY content is decoded as UTF-8, DOCUMENT content is parsed as XML, and OBJECT content is
 * deserialised. encode produces the bytes that the text getters read back. Attribute setters
 * change memory only until update() passes the document to the owner.
 */
package edu.valdezo.my.storage.factory;

import edu.valdezo.my.storage.DocumentType;
import edu.valdezo.my.storage.IDocument;
import edu.valdezo.my.storage.OperationFailedException;
import edu.valdezo.my.storage.ResourceType;
import edu.valdezo.my.storage.StorageException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * A document of a <code>ResourceFactory</code>. Its content is read through the factory; text is
 * kept as UTF-8.
 */
public class DocumentImpl extends ResourceImpl implements IDocument
{
	/**
	 * Shared by decoding and encode, so text reads back as stored; "é", for example, is 2 bytes
	 * each way.
	 */
	private static final String ENCODING = "UTF-8";

	private Date dateModified;
	private Date expirationDate;
	private int size;
	private DocumentType documentType;

	public DocumentImpl(long id, String name, String path, ResourceFactory owner, Date dateCreated,
			Date dateModified, Date expirationDate, int size, DocumentType documentType)
		throws OperationFailedException
	{
		super(id, name, path, owner, dateCreated);
		this.dateModified = dateModified;
		this.expirationDate = expirationDate;
		this.size = size;
		this.documentType = documentType;
	}

	public ResourceType getType()
	{
		return ResourceType.DOCUMENT;
	}

	public DocumentType getDocumentType()
	{
		return documentType;
	}

	public void setDocumentType(DocumentType documentType)
	{
		this.documentType = documentType;
	}

	public Date getExpirationDate()
	{
		return expirationDate;
	}

	public void setExpirationDate(Date date)
	{
		this.expirationDate = date;
	}

	/**
	 * The expiration date becomes the modification date plus <code>ms</code>.
	 */
	public void setExpiration(long ms)
	{
		// Counts from the modification date, not from now: modified at 1,000,000 ms with ms =
		// 60,000 gives 1,060,000.
		this.expirationDate = new Date(dateModified.getTime() + ms);
	}

	public boolean hasExpired()
	{
		// A null expiration never expires. The test is strictly greater, so at 1,060,000 exactly
		// the document is still live and at 1,060,001 it has expired.
		return expirationDate != null && getOwner().getCurrentTime().getTime() > expirationDate.getTime();
	}

	public int getSize()
	{
		return size;
	}

	public void setSize(int size)
	{
		// Changes memory only; the stored size changes through update().
		this.size = size;
	}

	public Date getDateModified()
	{
		return dateModified;
	}

	/**
	 * @return the text of a STRING or CHAR_ARRAY document, else <code>null</code>
	 */
	public String getContentAsString() throws StorageException
	{
		// BYTE_ARRAY, DOCUMENT and OBJECT documents return null here even though they have bytes.
		if (!documentType.equals(DocumentType.STRING) && !documentType.equals(DocumentType.CHAR_ARRAY))
			return null;
		try
		{
			return new String(getContentAsByteArray(), ENCODING);
		}
		catch (UnsupportedEncodingException e)
		{
			// The Java platform must support UTF-8; the wrap only turns the checked exception into
			// a storage one.
			throw new OperationFailedException(e);
		}
	}

	public byte[] getContentAsByteArray() throws StorageException
	{
		return getOwner().getDocumentContent(this);
	}

	/**
	 * @return the characters of a STRING or CHAR_ARRAY document, else <code>null</code>
	 */
	public char[] getContentAsCharArray() throws StorageException
	{
		String content = getContentAsString();
		return content == null ? null : content.toCharArray();
	}

	/**
	 * @return a DOCUMENT document parsed namespace-aware, else <code>null</code>
	 */
	public Document getContentAsDocument() throws StorageException
	{
		if (!documentType.equals(DocumentType.DOCUMENT))
			return null;
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// A new factory on each call; namespace awareness keeps prefixes and namespace URIs on
			// the parsed nodes.
			factory.setNamespaceAware(true);
			return factory.newDocumentBuilder().parse(new ByteArrayInputStream(getContentAsByteArray()));
		}
		catch (StorageException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			// Parser setup and parse errors are wrapped, naming the path joined with "/".
			throw new OperationFailedException(new StringBuffer("DocumentImpl : failed parsing document: ").append(getPathAsString(null)), e);
		}
	}

	public InputStream getContentAsInputStream() throws StorageException
	{
		return getOwner().getDocumentContentStream(this);
	}

	/**
	 * @return the deserialised object of an OBJECT document, else <code>null</code>
	 */
	public Object getContentAsObject() throws StorageException
	{
		if (!documentType.equals(DocumentType.OBJECT))
			return null;
		try
		{
			// The constructor already reads the stream header, so a bad header fails here, inside
			// the try, and is wrapped below.
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(getContentAsByteArray()));
			try
			{
				return in.readObject();
			}
			finally
			{
				// Closes the stream whether or not the read succeeds.
				in.close();
			}
		}
		catch (StorageException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			// Covers, among others, a class that is missing from the classpath, or corrupt
			// serialised data.
			throw new OperationFailedException(new StringBuffer("DocumentImpl : failed reading object: ").append(getPathAsString(null)), e);
		}
	}

	public void update() throws OperationFailedException
	{
		getOwner().update(this);
	}

	/**
	 * ResourceImpl.toString() puts these between "created" and "parameters".
	 */
	protected void appendAttributes(StringBuffer sb)
	{
		sb.append(", type=").append(documentType);
		sb.append(", size=").append(size);
		sb.append(", modified=").append(dateModified);
		sb.append(", expires=").append(expirationDate);
	}

	/**
	 * @return the text as the bytes that <code>getContentAsString()</code> reads back
	 */
	static byte[] encode(String text) throws OperationFailedException
	{
		try
		{
			return text.getBytes(ENCODING);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new OperationFailedException(e);
		}
	}
}
