/*
 * Declares lookups keyed by tool id for launch parameters, headers to replace and single named
 * properties.
 */
package edu.valdezo.my.ltiproxy.dao;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.google.common.collect.Multimap;

import java.io.IOException;
import java.util.Map;

public interface LTILaunchPropertyFileDao {
	Map<String, String> getLaunchParameters(String toolId) throws JsonParseException, JsonMappingException, IOException;
	/**
	 * A multimap lets one header name carry several replacement values.
	 */
	Multimap<String, String> getHeadersToReplace(String toolId) throws JsonParseException, JsonMappingException, IOException;
	String getProperty (String toolId,  String property);
}
