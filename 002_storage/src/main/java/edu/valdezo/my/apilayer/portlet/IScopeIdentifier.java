package edu.valdezo.my.apilayer.portlet;

/**
 * Identifies the system, application, published application, instance and user that a
 * ResourceScope belongs to.
 */
public interface IScopeIdentifier {

    /**
     * @return the system identifier
     */
    public String getSystemIdentifier();

    /**
     * @return the application identifier
     */
    public String getApplicationIdentifier();

    /**
     * @return the published identifier
     */
    public String getPublishedIdentifier();

    /**
     * @return the instance identifier
     */
    public String getInstanceIdentifier();

    /**
     * @return the user identifier
     */
    public String getUserIdentifier();
}
