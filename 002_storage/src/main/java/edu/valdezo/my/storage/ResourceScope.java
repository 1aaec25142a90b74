package edu.valdezo.my.storage;

import edu.valdezo.my.apilayer.portlet.IScopeIdentifier;

/**
 *  This class represents a resource scope identifier for a user to a specific application.
 */
public class ResourceScope {
	private IScopeIdentifier scopeIdentifier = null;
	private String userIdentifier = null;
    private ScopeLevel scopeLevel = null;
    private boolean useCache;
    
    // cached hash code, recalculated whenever the user key or scope level changes
	private int hashCode;

    /**
     * @param scopeIdentifier
     * @param scopeLevel
     */
    public ResourceScope(IScopeIdentifier scopeIdentifier, ScopeLevel scopeLevel) {
        this.scopeIdentifier = scopeIdentifier;
        // Must be set before setUserKey, because setUserKey computes the hash from toString, and
        // toString includes scopeLevel.
        this.scopeLevel = scopeLevel;
        // scopeIdentifier must not be null, since setUserKey reads its user identifier.
        setUserKey(scopeIdentifier.getUserIdentifier());
        
    }
    
    /**
     * @param scopeIdentifier
     * @param scopeLevel
     * @param internalUserId - "internal" user id
     */
    public ResourceScope(IScopeIdentifier scopeIdentifier, ScopeLevel scopeLevel, String internalUserId) {
        this.scopeIdentifier = scopeIdentifier;
        this.scopeLevel = scopeLevel;
        setUserKey(internalUserId);
        
    }

    /**
     * String representation of the object.
     * @return the identifiers, user key and scope level in parentheses
     */
    public String toString(){
        StringBuffer sb = new StringBuffer();
        sb.append( '(' )
			.append( this.scopeIdentifier.getSystemIdentifier() )
			.append( ", " ).append( this.scopeIdentifier.getApplicationIdentifier() )
			.append( ", " ).append( this.scopeIdentifier.getPublishedIdentifier() )
			.append( ", " ).append( this.scopeIdentifier.getInstanceIdentifier() )
			.append( ", " ).append( this.userIdentifier )
            .append( ", " ).append( this.scopeLevel ).append( ')' );
    	return sb.toString();
        
    }
    
	/**
	 * Returns the systemId.
	 * @return The systemId
	 */
	public String getSystemId() {
		return this.scopeIdentifier.getSystemIdentifier();
	}

	/**
	 * Returns the applicationId.
	 * @return applicationId
	 */
	public String getApplicationId() {
		return this.scopeIdentifier.getApplicationIdentifier();
	}

	/**
	 * Returns the publishedId.
	 * @return publishedId
	 */
	public String getPublishedId() {
		return this.scopeIdentifier.getPublishedIdentifier();
	}

	/**
	 * Returns the instanceId.
	 * @return instanceId
	 */
	public String getInstanceId() {
		return this.scopeIdentifier.getInstanceIdentifier();
	}
    
    /**
     * @return "internal" user id
     */
    public String getUserKey(){
        return this.userIdentifier;
    }
    
    /**
     * @param internalUserId - "internal" user id
     */
    public void setUserKey( String internalUserId ){
        // A user id equal to the scope identifier's own user id is stored as null. For example, if
        // the identifier's user is "u1", then passing "u1" or null gives the same toString, so
        // both scopes are equal.
        if( internalUserId == null || internalUserId.equals( scopeIdentifier.getUserIdentifier()) ) {
            userIdentifier = null;
        } else {
            userIdentifier = internalUserId;
        }
        
        // Recomputed because toString, and therefore equality, includes userIdentifier.
        this.calculateHashCode();
    }

    /**
     * @return Returns the scopeLevel.
     */
    public ScopeLevel getScopeLevel(){
        return this.scopeLevel;
    }
    
    /**
     * @param scopeLevel
     */
    public void setScopeLevel( final ScopeLevel scopeLevel ){
        this.scopeLevel = scopeLevel;
        // Same as setUserKey: the level is part of toString, so the cached hash must follow it.
        this.calculateHashCode();
    }

	/**
     * Determines if the two ids are equal.
     * @param obj The object to be tested.
     */
	@Override
    public boolean equals( Object obj ){
		if( !( obj instanceof ResourceScope ) ) {
			return false;
		} 
		ResourceScope idObj = ( ResourceScope ) obj;
        // Equality uses the whole toString form, matching hashCode, which is the hash of the same
        // string.
        return this.toString().equals( idObj.toString() );
	}
	
	/**
	 * Gets the hashCode of this object.
	 */
	@Override
    public int hashCode(){
		// This is the cached value, so it is only correct while every change goes through
		// setUserKey or setScopeLevel.
		return this.hashCode;
	}
	
	/**
	 * Calculates the hashCode of this object.
	 */
	private void calculateHashCode(){
		this.hashCode = this.toString().hashCode();
	}
}
