/*
 * Declares two ways to launch a tool by id with caller parameters: as a redirect URI or as JSON
 * form data, both of which may fail during LTI signing.
 */
package edu.valdezo.my.ltiproxy.service;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import org.imsglobal.lti.launch.LtiSigningException;
import org.json.JSONException;
import org.json.JSONObject;

public interface LTILaunchService {
    URI getRedirectUri(String toolId, Map<String, String> parameters) throws JsonParseException, JsonMappingException, IOException, LtiSigningException, URISyntaxException;
    /**
     * Unlike the redirect variant, this may raise JSONException rather than URISyntaxException.
     */
    JSONObject getFormData(String toolId, Map<String, String> parameters) throws JsonParseException, JsonMappingException, IOException, LtiSigningException, JSONException;
}
