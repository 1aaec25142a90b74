package edu.valdezo.my.storage;

/**
 * Class representing a scope level.
 * This class uses a static factory method 
 * for construction to insure that only instances
 * of the set that this class contains can be created and
 * only one instance for eack id can be created.
 */
public class ScopeLevel {
    
    private ScopeLevel(int id, String name) {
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
     * This static factory method ensures that
     * only instances of this class exist.
     * It also ensures that the same instance will
     * be returned each time a request is made for the given id.
     * @param id
     * @return the instance of this class for the given id.
     */
    public static ScopeLevel getScopeLevel(int id) {
        // Only ids 1 to 4 are known. For example, getScopeLevel(5) throws rather than returning
        // null.
        for(int i = 0; i < allLevels.length; i++) {
            if(allLevels[i].getId() == id) {
                return allLevels[i];
            }
        }
        throw new RuntimeException("Could not find ScopeLevel: " + id);
    }
    
    /**
     * Returns all instances of this class.
     * Care must be taken to ensure that the
     * instances can not be accessed directly
     * but are returned in a way that would not allow the
     * calling process to change the instance variable
     * members.
     * @return ScopeLevel[]
     */
    public static ScopeLevel[] getAllInstances() {
        ScopeLevel[] types = new ScopeLevel[allLevels.length];
        // A copy, so the shared allLevels array cannot be changed through the result.
        System.arraycopy(allLevels, 0, types, 0, types.length);
        return types;
    }
    
    /**
     * Returns the name of this instance.
     * @return String
     */
    public String toString() {
        // ResourceScope.toString embeds this name, and ResourceScope equality and hash depend on
        // that string. Renaming a level changes which scopes compare equal.
        return name;
    }

    private final int id;
    private final String name;
    
    //create known instances
    public static final ScopeLevel SYSTEM = new ScopeLevel(1, "System");
    public static final ScopeLevel APPLICATION = new ScopeLevel(2, "Application");
    public static final ScopeLevel PUBLISHED = new ScopeLevel(3, "Published");
    public static final ScopeLevel INSTANCE = new ScopeLevel(4, "Instance");
    /**
     * Must be declared after the constants, or static initialisation order would fill it with
     * nulls.
     */
    private static final ScopeLevel[] allLevels = { SYSTEM, APPLICATION, PUBLISHED, INSTANCE };

}
