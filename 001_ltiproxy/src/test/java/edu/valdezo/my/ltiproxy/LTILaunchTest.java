/*
 * Builds a temporary properties file before each test and checks the property-file dao and the
 * launch service against it. Each tool id plays one case: "tool" is complete, "query" and "frag"
 * put a query or a fragment on the url, "bad" holds malformed JSON, and "nourl" has a key but no
 * url. Signed output is checked by LtiOauthVerifier with the right secret and with a wrong one, so
 * a verifier that accepts anything would also fail the tests. Because setUp runs before every
 * test, each test gets a fresh file, dao and service.
 */
package edu.valdezo.my.ltiproxy;

import com.fasterxml.jackson.core.JsonParseException;
import com.google.common.collect.Multimap;

import edu.valdezo.my.ltiproxy.dao.LTILaunchPropertyFileDao;
import edu.valdezo.my.ltiproxy.dao.LTILaunchPropertyFileDaoImpl;
import edu.valdezo.my.ltiproxy.service.LTILaunchService;
import edu.valdezo.my.ltiproxy.service.LTILaunchServiceImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import junit.framework.TestCase;

import org.imsglobal.lti.launch.LtiOauthVerifier;
import org.json.JSONObject;

public class LTILaunchTest extends TestCase {

    /**
     * The bare launch url; the "query" and "frag" tools extend it, yet every signature is verified
     * against this url alone.
     */
    private static final String URL = "http://localhost:8080/lti/launch";

    private LTILaunchPropertyFileDao dao;
    private LTILaunchService service;

    protected void setUp() throws Exception {
        // A new file each time, removed when the JVM exits, so tests never share or leave behind a
        // tool file.
        File file = File.createTempFile("tools", ".properties");
        file.deleteOnExit();
        // Keys follow the dao's "<toolId>.<property>" form. The '#' in frag.url stays in the
        // value, because properties files treat '#' as a comment only at the start of a line. The
        // "bad" value stops right after a key.
        String text = "tool.url=" + URL + "\n"
                + "tool.key=the-key\n"
                + "tool.secret=the-secret\n"
                + "tool.launchParameters={\"lti_message_type\": \"basic-lti-launch-request\", \"resource_link_id\": \"link-1\"}\n"
                + "tool.headersToReplace={\"X-Host\": [\"a\", \"b\"]}\n"
                + "query.url=" + URL + "?id=17\n"
                + "query.key=the-key\n"
                + "query.secret=the-secret\n"
                + "query.launchParameters={\"lti_message_type\": \"basic-lti-launch-request\"}\n"
                + "frag.url=" + URL + "#/start?view=1\n"
                + "frag.key=the-key\n"
                + "frag.secret=the-secret\n"
                + "frag.launchParameters={\"lti_message_type\": \"basic-lti-launch-request\"}\n"
                + "bad.launchParameters={\"lti_version\": \n"
                + "nourl.key=k\n";
        // Written as UTF-8, the same charset the dao's constructor reads with.
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
        dao = new LTILaunchPropertyFileDaoImpl(file.getPath());
        service = new LTILaunchServiceImpl(dao);
    }

    /**
     * Expects 2 launch parameters, the header values in their JSON order, and empty results rather
     * than null for a tool with neither JSON entry.
     */
    public void testDaoReadsTheToolFile() throws Exception {
        assertEquals("the-key", dao.getProperty("tool", "key"));
        assertNull(dao.getProperty("tool", "none"));
        Map<String, String> launch = dao.getLaunchParameters("tool");
        assertEquals(2, launch.size());
        assertEquals("link-1", launch.get("resource_link_id"));
        Multimap<String, String> headers = dao.getHeadersToReplace("tool");
        assertEquals(Arrays.asList("a", "b"), headers.get("X-Host"));
        assertTrue(dao.getLaunchParameters("nourl").isEmpty());
        assertTrue(dao.getHeadersToReplace("nourl").isEmpty());
    }

    /**
     * The JSON ends inside an object; catching JsonParseException also catches its subtypes.
     */
    public void testMalformedJsonIsRefused() throws Exception {
        try {
            dao.getLaunchParameters("bad");
            fail("malformed JSON was read");
        } catch (JsonParseException expected) {
        }
    }

    /**
     * The caller's resource_link_id "link-2" overrides the file's "link-1", and assertVerified
     * checks for "link-2". The tool url has no query, so everything before '?' must equal URL.
     */
    public void testRedirectUriIsSignedForGet() throws Exception {
        URI uri = service.getRedirectUri("tool", Collections.singletonMap("resource_link_id", "link-2"));
        assertEquals(URL, uri.toString().substring(0, uri.toString().indexOf('?')));
        assertVerified(readQuery(uri), "GET");
    }

    /**
     * The url's own id=17 stays in the query, with the signed pairs joined to it by '&'. The whole
     * map, id included, is verified against the bare URL.
     */
    public void testRedirectUriKeepsTheUrlsQuery() throws Exception {
        URI uri = service.getRedirectUri("query", Collections.singletonMap("resource_link_id", "link-2"));
        Map<String, String> query = readQuery(uri);
        assertEquals("17", query.get("id"));
        assertVerified(query, "GET");
    }

    /**
     * Splits the raw query, so an encoded '&' or '=' inside a value cannot split a pair, then
     * decodes each side with URLDecoder to undo URLEncoder in the service. With limit 2, only the
     * first '=' in a pair separates name from value.
     */
    private Map<String, String> readQuery(URI uri) throws Exception {
        Map<String, String> query = new HashMap<String, String>();
        String[] pairs = uri.getRawQuery().split("&");
        for (int i = 0; i < pairs.length; i++) {
            String[] pair = pairs[i].split("=", 2);
            query.put(URLDecoder.decode(pair[0], "UTF-8"), URLDecoder.decode(pair[1], "UTF-8"));
        }
        return query;
    }

    /**
     * The fragment "/start?view=1" holds a '?' of its own, but it is cut off before the service
     * looks for a query. So the signed query lands between URL and "#", and the fragment comes
     * back whole. Verifying against the bare URL shows the fragment is not signed, for GET and for
     * POST.
     */
    public void testUrlFragmentStaysOutOfTheQueryAndTheSignature() throws Exception {
        URI uri = service.getRedirectUri("frag", Collections.singletonMap("resource_link_id", "link-2"));
        assertEquals("/start?view=1", uri.getRawFragment());
        assertVerified(readQuery(uri), "GET");
        JSONObject form = service.getFormData("frag", Collections.singletonMap("resource_link_id", "link-2"));
        assertVerified(readFields(form), "POST");
    }

    public void testFormDataIsSignedForPost() throws Exception {
        JSONObject form = service.getFormData("tool", Collections.singletonMap("resource_link_id", "link-2"));
        assertEquals(URL, form.getString("url"));
        assertVerified(readFields(form), "POST");
    }

    /**
     * Copies the "fields" object into a plain map, so form data and query pairs go through the
     * same assertVerified.
     */
    private Map<String, String> readFields(JSONObject form) throws Exception {
        JSONObject fields = form.getJSONObject("fields");
        Map<String, String> values = new HashMap<String, String>();
        for (Iterator<String> keys = fields.keys(); keys.hasNext();) {
            String key = keys.next();
            values.put(key, fields.getString(key));
        }
        return values;
    }

    /**
     * Checks the override, a parameter only the file sets, and the consumer key. The signature
     * must verify with "the-secret" and fail with any other secret.
     */
    private void assertVerified(Map<String, String> signed, String method) throws Exception {
        assertEquals("link-2", signed.get("resource_link_id"));
        assertEquals("basic-lti-launch-request", signed.get("lti_message_type"));
        assertEquals("the-key", signed.get("oauth_consumer_key"));
        LtiOauthVerifier verifier = new LtiOauthVerifier();
        assertTrue(verifier.verifyParameters(signed, URL, method, "the-secret").getSuccess().booleanValue());
        assertFalse(verifier.verifyParameters(signed, URL, method, "another-secret").getSuccess().booleanValue());
    }

    /**
     * Both a tool with no url entry and a tool with no entries at all must fail before signing,
     * with the tool id in the message. A null parameter map is passed, but getUrl runs first.
     */
    public void testToolWithoutUrlIsRefused() throws Exception {
        try {
            service.getFormData("nourl", null);
            fail("a launch was built without a url");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().indexOf("nourl") >= 0);
        }
        try {
            service.getRedirectUri("unknown", null);
            fail("a launch was built for an unknown tool");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().indexOf("unknown") >= 0);
        }
    }
}
