package edu.valdezo.my.storage;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Date;

import org.w3c.dom.Document;

/**
 * A document is a resource that typically contains a reference to data
 * of some type, rather than interaction with another resource.
 * There are some implementations of documents that do not follow that
 * 'containment' model, like the dynamic document.  
 */
public interface IDocument extends IResource, Serializable {

    /**
     * @return the internal data type class the document is able to return
     */
    public DocumentType getDocumentType();

    /**
     * Returns the <br>Date</br> the document is to expire or <br>null</br>
     * if it has no expiration date.
     * @return Date the date the document will expire
	 */
	public Date getExpirationDate();
	
	/**
	 * Indicates if the document has expired.
	 * @return boolean - <br>true</br> if the document has expired or
     * <br>false</br> if the document has not expired or has no expiration date.
	 */
	public boolean hasExpired();
    
    /**
     * @return the size of the document in bytes.
     */
    public int getSize();
    
    /**
     * @return the last <br>Date</br> the document was modified
     */
    public Date getDateModified();
	
    /**
     * Generates and returns a <br>String</br> representatation of the
     * document contents.
     * @return String
	 */
	public String getContentAsString() throws StorageException;
	
    /**
     * Generates and returns the document contents as a byte array.
     * @return byte[]
	 */
	public byte[] getContentAsByteArray() throws StorageException;
	
    /**
     * Generates and returns the document contents as a char array.
     * @return char[]
	 */
	public char[] getContentAsCharArray() throws StorageException;
	
    /**
     * Generates and returns the document contents as a DOM document.
     * @return W3c DOM Document
	 */
	public Document getContentAsDocument() throws StorageException;

    /**
     * @return the document contents as an <br>InputStream</br>
     */
    public InputStream getContentAsInputStream() throws StorageException;

    /**
     * Generates and returns the document contents as an <br>Object</br>.
     * @return Object
	 */
	public Object getContentAsObject() throws StorageException;
    
	/**
	 * Sets the date this document expries.
     * A document without an expiration date is immutable and can only change through
     * document renaming, deletion, logical moving, or as a child of a dynamic resource.
     * A document with a date in the past is expired. 
     * @param date the date the document expires
	 */
	public void setExpirationDate(Date date);
	
	/**
     * Sets the expiration of this document, in milliseconds, relative to the 
     * time the document was modified.
     * A document without an expiration is immutable and can only change through
     * document renaming, deletion, logical moving, or as a child of a dynamic resource.
     * A zero or negative expiration indicates that the document is expired. 
	 * @param ms - milliseconds relative to document modification date
	 */
	public void setExpiration(long ms);	

}
