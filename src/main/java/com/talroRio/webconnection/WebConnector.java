/*
 * Sends HTTP requests through one shared Apache HttpClient and logs in first when needed.
 * makeRequest calls makeLoginRequest whenever authentication is on and the settings hold no valid
 * session. It then builds the request with buildRequest, executes it and returns the body.
 * makeLoginRequest reads the login reply with read and marks the session valid only if the body is
 * "true" and a cookie named ".mControl" is present. The session flag lives in AppSettings, and a
 * normal call answered with neither 200 nor 202 clears it, so the next call logs in again.
 */
package com.talroRio.webconnection;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.talroRio.AppSettings;
import com.talroRio.structures.LoginCredentials;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class WebConnector {

	String TAG = "WebConnector";
	
	private DefaultHttpClient httpclient;
	Context context; 
	public String loginResponse;
	/**
	 * buildRequest switches on 0 to 2 as requestType and checks 5 and 6 as headerWriting; 3, 4 and
	 * 7 match no case there, which gives a null request or no header.
	 */
	public static final int POST = 0x00;
	public static final int PUT = 0x01;
	public static final int GET = 0x02;
	public static final int PUT_NEW = 0x03;
	public static final int PUT_UPDATE_REQ = 0x04;
	public static final int PUT_HEADER_ACCEPT = 0x05;
	public static final int PUT_HEADER_CONTENT_TYPE = 0x06;
	public static final int GET_HEADER_NORMAL_TYPE = 0x07;

	
	CookieStore cookieStore;

	/**
	 * Registers http on port 80 and https on 443 over a ThreadSafeClientConnManager, so the one
	 * client can be used from several threads; the connect and read timeouts are both 60 * 1000 =
	 * 60000 ms.
	 */
	public WebConnector(Context context){
		
		this.context = context;
		
		HttpParams params = new BasicHttpParams();

	
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		
		schemeRegistry.register(
				new Scheme("http", PlainSocketFactory.getSocketFactory(), 80)); 
		final SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
		schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
		
		ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
	
		
		cookieStore = new BasicCookieStore();
		HttpContext localContext = new BasicHttpContext();

		/* Bind cookie store to local context */
		localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
		
		httpclient = new DefaultHttpClient(cm, params);
		
		HttpParams httpParams = httpclient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 60 * 1000);
		HttpConnectionParams.setSoTimeout(httpParams, 60 * 1000);
		

	}
	
	public InputStream makeRequest(String urlString, JSONObject json,int requestType,int headerWriting) throws Exception {
		
		
		// Log in first when authentication is required and there is no valid session
		if(AppSettings.isAuthenticationOn(context) && !AppSettings.isSessionValid(context))
		{
			LoginCredentials loginCredential = new LoginCredentials();
			
			loginCredential.setUsername(AppSettings.getUserName(context));
			loginCredential.setPassword(AppSettings.getPassword(context));
			
			String userName = loginCredential.getUsername();
			String password = loginCredential.getPassword();
		
			// Credentials go as Uri-encoded query parameters, so characters such as & or = in a
			// password cannot split the query.
			String url = "http://"+AppSettings.getDomain(context) + ":"+AppSettings.getPort(context)+DeviceController.login+"?username="+Uri.encode(userName)+"&password="+Uri.encode(password);
			
			// The returned stream is dropped and the outcome is recorded only in AppSettings; the
			// main request below runs whether or not login succeeded.
			makeLoginRequest(url, null, WebConnector.GET, WebConnector.PUT_HEADER_ACCEPT);
		}
		
		HttpUriRequest request = buildRequest(urlString, json, requestType,headerWriting);
		HttpResponse response = httpclient.execute(request);
		Log.d(TAG, "Response" + response.getStatusLine());
		int statusCode = response.getStatusLine().getStatusCode();
		if (statusCode != HttpStatus.SC_OK) {
			Log.w(TAG, "Error " + statusCode + " while retrieving response from " + urlString);
			// A 202 is logged but leaves the session alone; any other non-200 status, e.g. 401,
			// marks the session invalid when authentication is on, which forces a login on the
			// next call. The body is returned either way.
			if(statusCode != HttpStatus.SC_ACCEPTED)
				if(AppSettings.isAuthenticationOn(context))
			{
					AppSettings.setSessionValid(context, false);
					Log.d(TAG, "===AppSettings.setSessionValid(context, false); session code wrong in normal api");
				}
		}

		
		HttpEntity entity = response.getEntity();
    	if (entity != null) {
    		// BufferedHttpEntity reads the whole body into memory, so the caller reads from memory
    		// rather than from the open connection.
    		entity = new BufferedHttpEntity(entity);
		}

	
		// A response without a body (e.g. 204) reads as empty
		return entity != null ? entity.getContent() : new ByteArrayInputStream(new byte[0]);
	}
	
	
	 private void printLog( HttpEntity entity) throws IllegalStateException, IOException {
		
		 Log.d(TAG, "====response=");
		
	}

	public InputStream makeLoginRequest(String urlString, JSONObject json,int requestType,int headerWriting) throws Exception {
		
		// Cleared first, so every path that never reaches a matching cookie leaves the session
		// invalid, including an exception thrown by execute.
		AppSettings.setSessionValid(context, false);
		Log.d(TAG, "===makeLoginRequest called setSessionValid false");
		HttpUriRequest request = buildRequest(urlString, json, requestType,headerWriting);
		HttpResponse response = httpclient.execute(request);
		Log.d(TAG, "Response" + response.getStatusLine());
		int statusCode = response.getStatusLine().getStatusCode();
		if (statusCode != HttpStatus.SC_OK) {
			// The login URL carries the credentials, so it is not logged
			Log.w(TAG, "Error " + statusCode + " while retrieving login response");
			if(statusCode != HttpStatus.SC_ACCEPTED)
				if(AppSettings.isAuthenticationOn(context))
			{
					AppSettings.setSessionValid(context, false);
					Log.d(TAG, "===AppSettings.setSessionValid(context, false);");

			}
		}
		HttpEntity entity = response.getEntity();
		InputStream i = entity != null ? entity.getContent() : new ByteArrayInputStream(new byte[0]);
		try{
		
			// read drains and closes i, so the stream returned at the end yields nothing more.
			// Only a body equal to "true", ignoring case, counts: "TRUE" passes but "true\n" does
			// not, and a missing entity reads as "" and fails.
			String res = read(i);
			
			if(res.equalsIgnoreCase("true"))
			{
					// Keep only the session cookie
					List<Cookie> cookies = httpclient.getCookieStore().getCookies();
					// Each cookie named .mControl marks the session valid, saves its value and
					// replaces all of cookieStore with that one cookie; if no cookie has that
					// name, the flag stays false.
					for (int j = 0; j < cookies.size(); j++) {
						Cookie cookie = cookies.get(j);
						
						if(cookies.get(j).getName().contentEquals(".mControl")){
							String cookieVal = cookies.get(j).getValue();
							
							AppSettings.setSessionValid(context, true);
							AppSettings.setCookie(context, cookieVal);
							
							cookieStore.clear();
						    cookieStore.addCookie(cookie);
							
						}
					 }
				}
				else
				{
					AppSettings.setSessionValid(context, false);
					Log.d(TAG, "===AppSettings.setSessionValid(context, false); session code wrong in login response");
				}
			 
		}catch (Exception e) {
			// Failures here are swallowed after the session is marked invalid, so the method still
			// returns normally.
			AppSettings.setSessionValid(context, false);
			e.printStackTrace();
		}
		
		Log.d(TAG, "===makeLoginRequest leaving setSessionValid ="+AppSettings.isSessionValid(context) );
		return i;
	}
	
	
	/**
	 * PUT sends json.toString() as its body, so json must be non-null for PUT; POST has no body or
	 * headers. For PUT and GET, PUT_HEADER_CONTENT_TYPE sets Content-type to application/json,
	 * PUT_HEADER_ACCEPT sets Accept to text/json, and other headerWriting values add nothing. Any
	 * other requestType returns null.
	 */
	private HttpUriRequest buildRequest(String urlString, JSONObject json, int requestType,int headerWriting) throws UnsupportedEncodingException, JSONException {
		HttpUriRequest request = null;
		
		switch (requestType) {
		
		case PUT:
			HttpPut putrequest = new HttpPut(urlString);
			StringEntity se;
			se = new StringEntity(json.toString());
			putrequest.setEntity(se);
			if(headerWriting == PUT_HEADER_CONTENT_TYPE)
				putrequest.setHeader("Content-type", "application/json");
			else if (headerWriting == PUT_HEADER_ACCEPT)
				putrequest.setHeader("Accept", "text/json");
			
	        request = putrequest;
			break;
		case POST:
			request = new HttpPost(urlString);
			break;
		case GET:
			HttpGet getrequest = new HttpGet(urlString);
			
			if(headerWriting == PUT_HEADER_ACCEPT)
				getrequest.setHeader("Accept", "text/json");
			else if(headerWriting == PUT_HEADER_CONTENT_TYPE)
				getrequest.setHeader("Content-type", "application/json");
			request = getrequest;
			break;
			
		}
		
		return request;
	}
	
	
	/**
	 * Copies only the bytes each read returned, so a 20-byte body is taken as 16 and then 4 with
	 * no stale buffer bytes. Chunks are decoded with the platform default charset, and the stream
	 * is closed at the end.
	 */
	public String read(InputStream inputStream) throws IOException {
	    byte[] temporary = new byte[16];
	    int read = 0;
	    StringBuilder builder = new StringBuilder();
	    while ((read = inputStream.read(temporary)) != -1) {
	        byte[] temp = new byte[read];
	        System.arraycopy(temporary, 0, temp, 0, read);
	        builder.append(new String(temp));
	    }
	    inputStream.close();
	    String temp = builder.toString();
	    builder.delete(0, builder.length());
	    return temp;
	}

}
