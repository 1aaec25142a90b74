package edu.valdezo.my.storage;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Only the five constants below can exist, since the constructor is private and readResolve hands a
 * deserialized value back as its constant. equals is not overridden, so values compare by
 * identity, and getDocumentType always hands back one of those shared constants.
 */
public class DocumentType implements Serializable {
    
    private DocumentType(int id, String name) {
        this.name = name;
        this.id = id;
    }

    /**
     * Returns the ID of this instance.
     * @return int
     */
    public int getId() {
        return id;
    }

    /**
     * Returns the name of this instance.
     * @return String
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the name of this instance.
     * @return String
     */
    public String toString() {
        return name;
    }

    /**
     * This static factory method ensures that
     * only instances of this class exist.
     * It also ensures that the same instance will
     * be returned each time a request is made for the given id.
     * @param id
     * @return the instance of this class for the given id.
     */
    public static DocumentType getDocumentType(int id) {
        // Linear scan over the five known types. Any other id, for example 0 or 6, ends in the
        // RuntimeException below rather than returning null.
        for(int i = 0; i < allTypes.length; i++) {
            if(allTypes[i].getId() == id) {
                return allTypes[i];
            }
        }
        throw new RuntimeException("Could not find DocumentType: " + id);
    }
    
    /**
     * Returns all instances of this class.
     * Care must be taken to ensure that the
     * instances can not be accessed directly
     * but are returned in a way that would not allow the
     * calling process to change the instance variable
     * members.
     * @return DocumentType[]
     */
    public static DocumentType[] getAllInstances() {
        // Return a copy so callers cannot replace or reorder entries in the shared allTypes array.
        DocumentType[] types = new DocumentType[allTypes.length];
        System.arraycopy(allTypes, 0, types, 0, types.length);
        return types;
    }

    /**
     * Replaces a deserialized value with the shared constant of its id.
     * @return DocumentType
     * @throws ObjectStreamException
     */
    private Object readResolve() throws ObjectStreamException {
        return getDocumentType(id);
    }
    
    private final int id;
    private final String name;
    
    //create known instances
    public static final DocumentType STRING = new DocumentType(1, "String");
    public static final DocumentType BYTE_ARRAY = new DocumentType(2, "Byte Array");
    public static final DocumentType CHAR_ARRAY = new DocumentType(3, "Character Array");
    public static final DocumentType OBJECT = new DocumentType(4, "Object");
    public static final DocumentType DOCUMENT = new DocumentType(5, "DOM Document");
    /**
     * Must stay declared after the constants. Static fields initialise in textual order, so moving
     * it up would fill the array with nulls.
     */
    private static final DocumentType[] allTypes = { STRING, BYTE_ARRAY, CHAR_ARRAY, OBJECT, DOCUMENT };

}
