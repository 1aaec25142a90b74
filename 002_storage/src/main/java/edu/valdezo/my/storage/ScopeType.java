package edu.valdezo.my.storage;

/**
 * Class representing a scope type.
 * The private constructor ensures that only the
 * instances declared in this class can exist.
 */
public class ScopeType {
    
    /**
     * Private, so only the four constants below exist. There is no lookup by id, and equals is
     * identity.
     */
    private ScopeType(int id, String name) {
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
     * Returns all instances of this class.
     * Care must be taken to ensure that the
     * instances can not be accessed directly
     * but are returned in a way that would not allow the
     * calling process to change the instance variable
     * members.
     * @return ScopeType[]
     */
    public static ScopeType[] getAllInstances() {
        ScopeType[] types = new ScopeType[allTypes.length];
        // A copy, so the shared array cannot be changed through the result.
        System.arraycopy(allTypes, 0, types, 0, types.length);
        return types;
    }
    /**
     * Returns the name of this instance.
     * @return String
     */
    public String toString() {
        return name;
    }
    
    
    private final int id;
    private final String name;
    
    //create known instances
    public static final ScopeType SYSTEM = new ScopeType(1, "System");
    public static final ScopeType APPLICATION = new ScopeType(2, "Application");
    public static final ScopeType PUBLISHED = new ScopeType(3, "Published");
    public static final ScopeType INSTANCE = new ScopeType(4, "Instance");
    /**
     * Must come after the constants, because static fields initialise in textual order.
     */
    private static final ScopeType[] allTypes = { SYSTEM, APPLICATION, PUBLISHED, INSTANCE };

}
