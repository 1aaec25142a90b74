package edu.valdezo.my.storage;

/**
 *
 * Base of the checked exceptions thrown by the storage system.
 * 
 */
public class StorageException extends Exception {

    /**
     * Constructs a new instance of StorageException with default values.
     */
    public StorageException() {
        super();
    }

    /**
     * Constructs a new instance of StorageException with the specified detail message.
     * @param msg the detail message.
     */
    public StorageException( String msg ) {
        super( msg );
    }

    /**
     * Constructs a new instance of StorageException with the specified detail message.
     * @param msg the detail message.
     */
    public StorageException( StringBuffer msg ) {
        super( msg.toString() );
    }

    /**
     * Constructs a new instance of StorageException with
     * the given message and throwable cause.
     * @param msg a detail message
     * @param cause the cause
     */
    public StorageException( String msg, Throwable cause ) {
        super( msg, cause );
    }

    /**
     * Constructs a new instance of StorageException with
     * the given message and throwable cause.
     * @param msg a detail message
     * @param cause the cause
     */
    public StorageException( StringBuffer msg, Throwable cause ) {
        super( msg.toString(), cause );
    }

    /**
     * Constructs a new instance of StorageException with
     * the given throwable cause.
     * @param cause the cause
     */
    public StorageException( Throwable cause ) {
        super( cause );
    }
}
