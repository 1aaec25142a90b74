package edu.valdezo.my.storage;

public class ResourceType {
    
    private ResourceType(int id, String name) {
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
     * The hashcode of the resource type is the id.
     */
    public int hashCode() {
        // Uses the id, which keeps it consistent with equals, since both depend only on the id.
        return this.id;
    }

    /**
     * Returns the name of this instance.
     * @return String
     */
    public String toString() {
        return name;
    }

    /**
     * Returns true if the given object is a ResourceType
     * with the same id.
     */
    public boolean equals(Object obj) {
        // A null argument fails instanceof and returns false.
        if(!(obj instanceof ResourceType))
            return false;
        ResourceType typeObj = (ResourceType)obj;
        if(this.getId() == typeObj.getId())
            return true;
        return false;
    }

    /**
     * This static factory method ensures that
     * only instances of this class exist.
     * It also ensures that the same instance will
     * be returned each time a request is made for the given id.
     * @param id
     * @return the instance of this class for the given id.
     */
    public static ResourceType getResourceType(int id) {
        // Only ids 1 and 2 exist. Any other id throws the RuntimeException below.
        for(int i = 0; i < allTypes.length; i++) {
            if(allTypes[i].getId() == id) {
                return allTypes[i];
            }
        }
        throw new RuntimeException("Could not find ResourceType: " + id);
    }
    
    /**
     * Returns all instances of this class.
     * Care must be taken to ensure that the
     * instances can not be accessed directly
     * but are returned in a way that would not allow the
     * calling process to change the instance variable
     * members.
     * @return ResourceType[]
     */
    public static ResourceType[] getAllInstances() {
        ResourceType[] types = new ResourceType[allTypes.length];
        // A copy keeps callers from altering the shared allTypes array.
        System.arraycopy(allTypes, 0, types, 0, types.length);
        return types;
    }

     
    private final int id;
    private final String name;
    
    //create known instances
    public static final ResourceType FOLDER = new ResourceType(1, "Folder");
    public static final ResourceType DOCUMENT = new ResourceType(2, "Document");
    /**
     * Must follow the constants. Static fields initialise in textual order, so declaring it
     * earlier would store nulls.
     */
    private static final ResourceType[] allTypes = { FOLDER, DOCUMENT };

}
