/*
 * Holds a request URL and a map of form parameters.
 */
package com.android.marrym.meet.commen;

import java.util.HashMap;

/**
 * The URL and form parameters of a list request.
 */
public class RequestDao {
	private String reqUrl;
	/**
	 * Starts as an empty map, and getParams returns this same map, so callers add parameters to it
	 * directly.
	 */
	private HashMap<String, String> params = new HashMap<>();

	public String getReqUrl() {
		return reqUrl;
	}

	public void setReqUrl(String reqUrl) {
		this.reqUrl = reqUrl;
	}

	public HashMap<String, String> getParams() {
		return params;
	}

	public void setParams(HashMap<String, String> params) {
		this.params = params;
	}
}
