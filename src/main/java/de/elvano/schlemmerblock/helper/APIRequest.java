/*
 * Describes one backend call as an action/function pair plus a parameter map. getUrl rebuilds the
 * query URL from the action, the function, the optional format and the global session id on every
 * call, while the parameters stay in the map for whoever sends the request.
 */
package de.elvano.schlemmerblock.helper;

import com.androidquery.AQuery;

import java.util.HashMap;
import java.util.Map;

public class APIRequest {
	private String action;
	private String function;
	private String url = null;
	private String format; 
		
	private Map<String, Object> params = new HashMap<String, Object>();
	private AQuery aq;

	public APIRequest(String action, String function) {
		super();
		this.action = action;
		this.function = function;
		GenerateUrl();
	}

	public APIRequest(String action, String function, String format) {
		super();
		this.action = action;
		this.function = function;
		this.format = format;
		GenerateUrl();
	}

	private void GenerateUrl() {
		this.url = Global.getAPIUrl() + "/api?action=" + this.action + "&function=" + this.function;
		if (format != null && format.length() > 0) {
			url += "&format=" + this.format;
		}
		if (Global.oswsid != null) {
			url += "&oswsid=" + Global.oswsid;
		}
	}
	
	public String getVMGUrl() {
		// Uses the vmg.url system property when set; unlike GenerateUrl, it never adds the session
		// id.
		String api_url = System.getProperty("vmg.url", "http://backend.example") + "/data/api?action=" + this.action + "&function=" + this.function;
		if (this.format != null && this.format.length() > 0) {
			api_url += "&format=" + this.format;
		}
		return api_url;
		
	}

	/**
	 * A repeated name replaces the earlier value.
	 */
	public void addParameter(String name, Object param) {
		this.params.put(name, param);
	}
	
	public void addParameters(Map<String, Object> parameters) {
		this.params.putAll(parameters);
	}
	
	public String getUrl() {
		// Rebuilding here discards any URL given to setUrl.
		GenerateUrl();
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	public void setParams(Map<String, Object> params) {
		this.params = params;
	}

	public AQuery getAq() {
		return aq;
	}

	public void setAq(AQuery aq) {
		this.aq = aq;
	}
}
