package edu.valdezo.my.storage;

/**
 * 
 * An exception thrown when a resource path is invalid.
 * 
 */
public class InvalidPathException extends StorageException {
	/**
	 * Constructs an instance of InvalidPathException with the specified detail message.
	 * @param msg the detail message.
	 */
	public InvalidPathException( String msg ) {
		// Every constructor only passes its arguments up to StorageException.
		super( msg );
	}
    
    /**
	 * Constructs an instance of InvalidPathException with the specified detail message.
	 * @param msg the detail message.
	 */
	public InvalidPathException( StringBuffer msg ) {
		// msg must not be null; calling toString on a null buffer throws NullPointerException
		// before super runs.
		super( msg.toString() );
	}
    
    /**
	 * Constructs an instance of InvalidPathException with the specified detail message
     * and cause.
	 * @param msg the detail message.
     * @param cause the cause (none null)
	 */
	public InvalidPathException( String msg, Throwable cause ) {
		super( msg, cause );
	}
    
    /**
	 * Constructs an instance of InvalidPathException with the specified detail message
     * and cause.
	 * @param msg the detail message.
     * @param cause the cause (none null)
	 */
	public InvalidPathException( StringBuffer msg, Throwable cause ) {
		// As above, a null msg throws NullPointerException here, whatever cause is given.
		super( msg.toString(), cause );
	}

    /**
     * Constructs and instance of InvalidPathException with the
     * specified cause and without a detail message.
     * @param cause the cause
     */
    public InvalidPathException( Throwable cause ) {
        super( cause );
    }

    /**
     * Constructs and instance of InvalidPathException with the
     * defaults.
     */
    public InvalidPathException() {
        super();
    }
    
}
