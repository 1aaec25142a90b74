package edu.valdezo.my.ltiproxy.dao;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Reads tools from a Java properties file whose entries are keyed "&lt;toolId&gt;.&lt;property&gt;".
 * The entries "launchParameters" and "headersToReplace" hold JSON objects.
 */
public class LTILaunchPropertyFileDaoImpl implements LTILaunchPropertyFileDao {
	private final Properties properties = new Properties();
	private final ObjectMapper mapper = new ObjectMapper();

	/**
	 * @param path the property file, read once as UTF-8
	 */
	public LTILaunchPropertyFileDaoImpl(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} finally {
			in.close();
		}
	}

	/**
	 * @return the JSON object of "&lt;toolId&gt;.launchParameters", empty when there is none
	 */
	public Map<String, String> getLaunchParameters(String toolId) throws JsonParseException, JsonMappingException, IOException {
		String json = getProperty(toolId, "launchParameters");
		if (json == null)
			return new HashMap<String, String>();
		return mapper.readValue(json, new TypeReference<Map<String, String>>() {});
	}

	/**
	 * @return the JSON object of "&lt;toolId&gt;.headersToReplace", from a header name to its list of
	 * values, empty when there is none
	 */
	public Multimap<String, String> getHeadersToReplace(String toolId) throws JsonParseException, JsonMappingException, IOException {
		Multimap<String, String> headers = ArrayListMultimap.create();
		String json = getProperty(toolId, "headersToReplace");
		if (json != null) {
			Map<String, List<String>> values = mapper.readValue(json, new TypeReference<Map<String, List<String>>>() {});
			for (Map.Entry<String, List<String>> entry : values.entrySet())
				headers.putAll(entry.getKey(), entry.getValue());
		}
		return headers;
	}

	/**
	 * @return the entry "&lt;toolId&gt;.&lt;property&gt;", or null when absent
	 */
	public String getProperty(String toolId, String property) {
		return properties.getProperty(toolId + "." + property);
	}
}
