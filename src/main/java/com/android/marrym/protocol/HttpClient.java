/*
 * Sends HTTP POST requests and returns the response body as text. One shared instance holds the
 * connection and read timeouts. Each call to post builds a new DefaultHttpClient from those
 * settings and sends either a form-encoded map or a raw JSON string, both in UTF-8. The body is
 * decoded as UTF-8 only for status 200; any other status gives null, and network failures come
 * back as IOException.
 */
package com.android.marrym.protocol;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpClient {
	
	/**
	 * Used both to encode request bodies and to decode response bodies, so both directions stay
	 * UTF-8.
	 */
	private static final String DEFAULT_CHARSET = "utf-8";
	
	private static HttpClient httpClientApi;
	
	private HttpParams httpParams;
	
	/**
	 * 15 * 1000 = 15000 ms to open the connection.
	 */
	private static final int CONNECT_TIME_OUT= 15 * 1000;
	
	/**
	 * 15000 ms of read inactivity before the socket gives up. This is a gap between packets, not a
	 * limit on the whole request.
	 */
	private static final int SO_TIME_OUT= 15 * 1000;
	
	private HttpClient(){
		httpParams= new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIME_OUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIME_OUT);
	}
	
	/**
	 * Synchronized so that two threads racing on the first call still create only one instance and
	 * one shared params object.
	 */
	public static synchronized HttpClient getInstance(){
		if (httpClientApi == null) {
			httpClientApi = new HttpClient();
		}
		return httpClientApi;
	}
	
	private DefaultHttpClient getHttpClient(){
		// A new client is created for every request; only the timeout params are shared between
		// requests.
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		return httpClient;
	}
	
	public String post(String url,Map<String, String> mParams) throws IOException{
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// A null map is allowed and sends an empty form body.
		if (mParams != null) {
			for (Map.Entry<String, String> entry : mParams.entrySet()) {
				params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}
		HttpEntity httpentity= new UrlEncodedFormEntity(params, DEFAULT_CHARSET);
		httpPost.setEntity(httpentity);
		DefaultHttpClient httpClient = getHttpClient();
		HttpResponse httpResponse = httpClient.execute(httpPost);
		// Callers must check for null, because any status other than 200 returns null without
		// reading the body.
		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			String strResult = EntityUtils.toString(httpResponse.getEntity(), DEFAULT_CHARSET);
			return strResult;
		}
		return null;
	}
	
	public String post(String url,String json) throws IOException{
		HttpPost httpPost = new HttpPost(url);
		StringEntity jsonString = new StringEntity(json, DEFAULT_CHARSET);
		httpPost.setEntity(jsonString);
		// Marks the body as JSON. The map overload takes its type from UrlEncodedFormEntity
		// instead.
		httpPost.setHeader("Content-type", "application/json");
		DefaultHttpClient httpClient = getHttpClient();
		HttpResponse httpResponse = httpClient.execute(httpPost);
		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			String strResult = EntityUtils.toString(httpResponse.getEntity(), DEFAULT_CHARSET);
			return strResult;
		}
		return null;
	}
	
}
