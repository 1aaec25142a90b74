package edu.valdezo.my.storage;

/**
 *
 * Exception thrown when an operation fails.
 * 
 */
public class OperationFailedException extends StorageException{
    
    /**
	 * Constructs a new instance of OperationFailedException with the specified detail message.
	 * @param msg the detail message.
	 */
	public OperationFailedException( String msg ) {
		// Every constructor only forwards its arguments to StorageException.
		super( msg );
	}
    
    /**
	 * Constructs a new instance of OperationFailedException with the specified detail message.
	 * @param msg the detail message.
	 */
	public OperationFailedException( StringBuffer msg ) {
		// msg must not be null, since toString is called on it directly.
		super( msg.toString() );
	}
    
    /**
     * Constructs a new instance of OperationFailedException with
     * the given message and throwable cause.
     * @param msg a detail message
     * @param cause the cause
     */
    public OperationFailedException( String msg, Throwable cause ) {
        super( msg, cause );
    }
    
    /**
     * Constructs a new instance of OperationFailedException with
     * the given message and throwable cause.
     * @param msg a detail message
     * @param cause the cause
     */
    public OperationFailedException( StringBuffer msg, Throwable cause ) {
        // A null msg throws NullPointerException here, before the cause is recorded.
        super( msg.toString(), cause );
    }
    
    /**
     * Constructs a new instance of OperationFailedException with
     * the given throwable cause.
     * @param cause the cause
     */
    public OperationFailedException( Throwable cause ) {
        super( cause );
    }

    /**
     * Constructs a new instance of OperationFailedException with default values.
     */
    public OperationFailedException() {
        super();
    }

}
