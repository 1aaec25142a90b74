/*
 * Holds the five scope identifier strings (system, application, published, instance and user) for
 * the IScopeIdentifier interface. The values are fixed by the constructor, which accepts any of
 * them as null without checks; each getter returns its field unchanged, and there are no setters.
 */
package edu.valdezo.my.storage.factory.dao.jdbc;

import edu.valdezo.my.apilayer.portlet.IScopeIdentifier;

class ScopeIdentifier implements IScopeIdentifier {

	private String systemIdentifier;
	private String applicationIdentifier;
	private String publishedIdentifier;
	private String instanceIdentifier;
	private String userIdentifier;

	/**
	 * Argument order matches the field order; because all five are Strings, swapping two still
	 * compiles but mislabels them.
	 */
	public ScopeIdentifier(String systemIdentifier, String applicationIdentifier, String publishedIdentifier, String instanceIdentifier, String userIdentifier) {
		this.systemIdentifier = systemIdentifier;
		this.applicationIdentifier = applicationIdentifier;
		this.publishedIdentifier = publishedIdentifier;
		this.instanceIdentifier = instanceIdentifier;
		this.userIdentifier = userIdentifier;
	}

	/**
	 * @return Returns the applicationIdentifier.
	 */
	public String getApplicationIdentifier() {
		return applicationIdentifier;
	}
	/**
	 * @return Returns the instanceIdentifier.
	 */
	public String getInstanceIdentifier() {
		return instanceIdentifier;
	}
	/**
	 * @return Returns the publishedIdentifier.
	 */
	public String getPublishedIdentifier() {
		return publishedIdentifier;
	}
	/**
	 * @return Returns the systemIdentifier.
	 */
	public String getSystemIdentifier() {
		return systemIdentifier;
	}
	/**
	 * @return Returns the userIdentifier.
	 */
	public String getUserIdentifier() {
		return userIdentifier;
	}
}
