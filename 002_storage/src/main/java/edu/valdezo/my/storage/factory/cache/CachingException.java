/*
 * Exception for failures of the resource cache. It extends StorageException, so code that handles
 * storage errors also catches it, and each constructor passes its message (String or StringBuffer)
 * and cause straight to the superclass.
 */
package edu.valdezo.my.storage.factory.cache;

import edu.valdezo.my.storage.StorageException;

public class CachingException extends StorageException
{
    public CachingException()
    {
        super();
    }

    public CachingException(StringBuffer message)
    {
        super(message);
    }

    public CachingException(String message)
    {
        super(message);
    }

    public CachingException(Throwable cause)
    {
        super(cause);
    }

    public CachingException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public CachingException(StringBuffer message, Throwable cause)
    {
        super(message, cause);
    }
}
