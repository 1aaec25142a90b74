package edu.valdezo.my.ltiproxy.service;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import edu.valdezo.my.ltiproxy.dao.LTILaunchPropertyFileDao;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

import org.imsglobal.lti.launch.LtiOauthSigner;
import org.imsglobal.lti.launch.LtiSigningException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs a tool's launch parameters, overridden by the caller's, with the tool's "url", "key" and
 * "secret" from the property file.
 */
public class LTILaunchServiceImpl implements LTILaunchService {
    private final LTILaunchPropertyFileDao dao;
    private final LtiOauthSigner signer = new LtiOauthSigner();

    public LTILaunchServiceImpl(LTILaunchPropertyFileDao dao) {
        this.dao = dao;
    }

    /**
     * @return the tool's url with the parameters, signed for GET, as its query, or added to the
     * query that the url already has; a fragment of the url stays at the end
     */
    public URI getRedirectUri(String toolId, Map<String, String> parameters) throws JsonParseException, JsonMappingException, IOException, LtiSigningException, URISyntaxException {
        String url = getUrl(toolId);
        String base = withoutFragment(url);
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : sign(toolId, base, "GET", parameters).entrySet()) {
            query.append(query.length() == 0 && base.indexOf('?') < 0 ? '?' : '&');
            query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
            query.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return new URI(base + query + url.substring(base.length()));
    }

    /**
     * @return the tool's "url" and, under "fields", the parameters signed for POST, for a page to
     * post as a form
     */
    public JSONObject getFormData(String toolId, Map<String, String> parameters) throws JsonParseException, JsonMappingException, IOException, LtiSigningException, JSONException {
        String url = getUrl(toolId);
        JSONObject form = new JSONObject();
        form.put("url", url);
        form.put("fields", new JSONObject(sign(toolId, withoutFragment(url), "POST", parameters)));
        return form;
    }

    private Map<String, String> sign(String toolId, String url, String method, Map<String, String> parameters) throws JsonParseException, JsonMappingException, IOException, LtiSigningException {
        Map<String, String> launch = new TreeMap<String, String>(dao.getLaunchParameters(toolId));
        if (parameters != null)
            launch.putAll(parameters);
        return signer.signParameters(launch, dao.getProperty(toolId, "key"), dao.getProperty(toolId, "secret"), url, method);
    }

    /**
     * @return the url up to its fragment, which a browser does not send and the signature does not
     * cover
     */
    private static String withoutFragment(String url) {
        int fragment = url.indexOf('#');
        return fragment < 0 ? url : url.substring(0, fragment);
    }

    private String getUrl(String toolId) {
        String url = dao.getProperty(toolId, "url");
        if (url == null)
            throw new IllegalArgumentException("LTILaunchService : no launch url for tool: " + toolId);
        return url;
    }
}
