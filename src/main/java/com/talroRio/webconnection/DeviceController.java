/*
 * Builds request URLs from the server domain and port in AppSettings and sends them through the
 * application's web connector. Camera images and recorded-video lists are fetched on the calling
 * thread, while device commands are sent on new background threads. Every method skips the network
 * when demo mode is on, and in that case the fetch methods return null. The fetch methods and
 * login mark the session invalid through AppSettings whenever they catch an exception. The command
 * senders do this only for exceptions raised while building the JSON body and starting the thread,
 * not for failures of the request itself.
 */
package com.talroRio.webconnection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.talroRio.AppSettings;
import com.talroRio.TalverelApplication;
import com.talroRio.structures.LoginCredentials;
import com.talroRio.xml.parsers.Base64XMLParser;
import com.talroRio.xml.parsers.ListVideosXMLParser;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Deals with communication with mControl server for all devices
 * and sensors under "/mControl/api/devices/" of mControl server
 *
 */
public class DeviceController {
	
	private final String TAG = "DeviceController";
	Context context;
	private JSONObject json;
	/**
	 * Holds the list parsed by the last successful getVideoList call; the method returns this same
	 * reference, so a later successful call replaces the field but not a list a caller already
	 * holds.
	 */
	ArrayList<String> videoList = new ArrayList<String>();
	TalverelApplication application;
	public static String control_devices_api 					= "/mControl/api/devices/";
	public static String list_camera_recorded_videos_range 		= "/mControl/api/list_camera_recorded_videos_range/";
	public static String CamStore 								= "/mcontrol/CamStore/";
	public static String retrieve_camera_image 					= "/mControl/api/retrieve_camera_image/";
	public static String login 									= "/mControl/api/login";
	
	
	/**
	 * The application context is cast to TalverelApplication, whose web connector every request
	 * uses; a context from another application class makes this cast throw ClassCastException.
	 */
	public DeviceController(Context context) {
		this.context = context;
		this.application = (TalverelApplication)context.getApplicationContext();
	}

	/**
	 * Checks whether Network ready for connection
	 * @return
	 */
	public boolean isNetworkAvailable() {
	    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
	    // True only when an active network exists and reports itself connected; a null
	    // NetworkInfo, meaning no active network, gives false.
	    if (networkInfo != null && networkInfo.isConnected()) {
	        return true;
	    }
	    return false;
	}

	/**
	 * get camera image remotely through server as base64 string
	 * @param device_id
	 * @return
	 */
	public String getImageBinary64(int device_id) {
		// Stays null in demo mode and on any failure, because it is assigned only after the parser
		// returns.
		String base = null;

		boolean hasExceptionOccurred = false;
		if(AppSettings.isDemoModeOn(context)==false){
			String path = "http://" + AppSettings.getDomain(context)+":"+AppSettings.getPort(context)+retrieve_camera_image+device_id;
			try{
				InputStream is = application.getWebConnector().makeRequest(path, null, WebConnector.GET, WebConnector.GET_HEADER_NORMAL_TYPE);
				Base64XMLParser parser = new Base64XMLParser();
				// The response stream is read by Base64XMLParser, and its parse result is the
				// string returned.
				base = parser.parse(is);

			} catch (XmlPullParserException e){
				hasExceptionOccurred = true;
				e.printStackTrace();
				
			}catch(Exception e){
				hasExceptionOccurred = true;
				e.printStackTrace();
			} finally{
				// Any caught exception, network or XML, marks the session invalid in AppSettings
				// before null is returned.
				if(hasExceptionOccurred){
					AppSettings.setSessionValid(context,false);
				}
			}
		}
		return base;
	}	
	
	/**
	 * get camera image remotely through server as base64 string
	 * @param device_id
	 * @return
	 */
	public String getImageBinary64Tablet(int device_id) throws Exception {
		String base = null;

		boolean hasExceptionOccurred = false;
		if(AppSettings.isDemoModeOn(context)==false){
			String path = "http://" + AppSettings.getDomain(context)+":"+AppSettings.getPort(context)+retrieve_camera_image+device_id;
			try{
				InputStream is = application.getWebConnector().makeRequest(path, null, WebConnector.GET, WebConnector.GET_HEADER_NORMAL_TYPE);
				Base64XMLParser parser = new Base64XMLParser();
				// Differs from getImageBinary64 only in using parseTablet on the response; every
				// exception inside the try is caught below, so null and an invalidated session
				// signal failure here as well.
				base = parser.parseTablet(is);

			} catch (XmlPullParserException e){
				hasExceptionOccurred = true;
				e.printStackTrace();
				
			}catch(Exception e){
				hasExceptionOccurred = true;
				e.printStackTrace();
			} finally{
				if(hasExceptionOccurred){
					AppSettings.setSessionValid(context,false);
				}
			}
		}
		return base;
	}
	
	/**
	 * Fetches the recorded-video entries of one device for the from-to range as the strings
	 * produced by ListVideosXMLParser, returning null in demo mode or when the request or parsing
	 * fails.
	 */
	public ArrayList<String> getVideoList(int device_id, String from, String to){
		ArrayList<String> results = null;
		
		
		boolean hasExceptionOccurred = false;
		if(AppSettings.isDemoModeOn(context)==false){
			// Each bound gets a fixed suffix after a URL-encoded space (%20); for from "A" and to
			// "B" the query is "?from=A%20000000000&to=B%20235959999", and the values are inserted
			// unencoded, so they must already be URL-safe.
			String path = "http://" + AppSettings.getDomain(context)+":"+AppSettings.getPort(context)+list_camera_recorded_videos_range+device_id
					+"?from" + "=" +from+"%20000000000&to="+to+"%20235959999";
			try{
				InputStream is = application.getWebConnector().makeRequest(path, null, WebConnector.GET, WebConnector.GET_HEADER_NORMAL_TYPE);
				ListVideosXMLParser parser = new ListVideosXMLParser();
				// The parsed list replaces the shared videoList field before being returned.
				videoList = parser.parseVideoList(is);
				
			}catch (XmlPullParserException e) {
				hasExceptionOccurred = true;
				e.printStackTrace();
				
			} catch (Exception e) {
				hasExceptionOccurred = true;
				e.printStackTrace();
				
			} finally{
				if(hasExceptionOccurred){
					AppSettings.setSessionValid(context,false);
				}
			}
			// a failed request gives null, never the list of an earlier request
			results = hasExceptionOccurred ? null : videoList;
		}
		
		return results;
	}

	
	/**
	 * Sends the command to the device on a background thread
	 * @param command_params
	 */
	public void sendAMPSwitchRequest(int device_id, String command, String command_params) {
		// Set only by failures on this thread; errors of the background request never reach it.
		boolean hasExceptionOccurred = false;
		if(AppSettings.isDemoModeOn(context)==false){
			// Declared final so the anonymous Runnable below can read it.
			final String path = "http://" + AppSettings.getDomain(context)+":"+AppSettings.getPort(context)+ control_devices_api+device_id+"/send_command";
			try{
				// Start the thread
				final JSONObject json = new JSONObject();
				json.put("command", command);
				// Concatenating with "" turns command_params into text, so a null value is sent as
				// the string "null".
				json.put("command_params", command_params + "");
				// The method returns as soon as the thread starts, so the caller never learns
				// whether the request succeeded.
				new Thread(new Runnable()
				{
					public void run()
					{	
						try {
							// The returned stream is not used; errors here are only printed and
							// leave the session flag untouched.
							application.getWebConnector().makeRequest(path, json, WebConnector.PUT, WebConnector.PUT_HEADER_CONTENT_TYPE);
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();

				
			}catch(Exception e){
				hasExceptionOccurred = true;
				e.printStackTrace();
				
			} finally{
				if(hasExceptionOccurred){
					AppSettings.setSessionValid(context,false);
				}
			}
		}
		
	}	
	
	/**
	 * Sends the command to the device on a background thread
	 * @param command_params
	 */
	public void sendSprinklerSwitchRequest(int device_id, String command, String command_params) {
		
		if(AppSettings.isDemoModeOn(context)==false){
			final String path1 = "http://" + AppSettings.getDomain(context)+":"+AppSettings.getPort(context)+ control_devices_api+device_id+"/send_command";
			try{
				// Start the thread
				final JSONObject json = new JSONObject();
				json.put("command", command);
				json.put("command_params", command_params + "");

				new Thread(new Runnable()
				{
					public void run()
					{	
						try {
							application.getWebConnector().makeRequest(path1, json, WebConnector.PUT, WebConnector.PUT_HEADER_CONTENT_TYPE);
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();

				
			}catch(Exception e){				
				AppSettings.setSessionValid(context,false);
				e.printStackTrace();
				return;
			}
		}
		
	}	
	
	/**
	 * Same flow as the other switch senders: builds the command and command_params body and sends
	 * it to devices/{id}/send_command on a new thread, returning at once.
	 */
	public void sendThermostatSwitchRequest(int device_id, String command, String command_params) {
		
		if(AppSettings.isDemoModeOn(context)==false){
			final String path1 = "http://" + AppSettings.getDomain(context)+":"+AppSettings.getPort(context)+ control_devices_api+device_id+"/send_command";
			try{
				// Start the thread
				final JSONObject json = new JSONObject();
				json.put("command", command);
				json.put("command_params", command_params + "");

				new Thread(new Runnable()
				{
					public void run()
					{	
						try {
							application.getWebConnector().makeRequest(path1, json, WebConnector.PUT, WebConnector.PUT_HEADER_CONTENT_TYPE);
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();

				
			}catch(Exception e){				
				AppSettings.setSessionValid(context,false);
				e.printStackTrace();
				return;
			}
		}
		
	}	
	
	/**
	 * Sends the command to the device on a background thread
	 * @param command_params
	 */
	public void sendAlarmSwitchRequest(int device_id, String command, String command_params) {
		
		if(AppSettings.isDemoModeOn(context)==false){
			final String path1 = "http://" + AppSettings.getDomain(context)+":"+AppSettings.getPort(context)+ control_devices_api+device_id+"/send_command";
			try{
				// Start the thread
				final JSONObject json = new JSONObject();
				json.put("command", command);
				json.put("command_params", command_params + "");

				new Thread(new Runnable()
				{
					public void run()
					{	
						try {
							application.getWebConnector().makeRequest(path1, json, WebConnector.PUT, WebConnector.PUT_HEADER_CONTENT_TYPE);
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();

				
			}catch(Exception e){				
				AppSettings.setSessionValid(context,false);
				e.printStackTrace();
				return;
			}
		}
		
	}	
	
	
	/**
	 * Like the other senders, but the integer level is sent as its decimal text, and the
	 * background thread reads the full response so it can be logged.
	 */
	public void sendMultilevelSwitchRequest(int device_id, String command, int command_params) {
		
		if(AppSettings.isDemoModeOn(context)==false){
			final String path1 = "http://" + AppSettings.getDomain(context)+":"+AppSettings.getPort(context)+ control_devices_api+device_id+"/send_command";
			try{
				// Start the thread
				final JSONObject json = new JSONObject();
				json.put("command", command);
				json.put("command_params", command_params + "");
				
				new Thread(new Runnable()
				{
					public void run()
					{	
						try {
							InputStream is = application.getWebConnector().makeRequest(path1, json, WebConnector.PUT, WebConnector.PUT_HEADER_CONTENT_TYPE);
							// Reading to the end drains the response, and its text goes only to
							// the debug log.
							String response = application.getWebConnector().read(is);
							
							Log.d(TAG,"===MLVLSWITCH response="+response);
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();

				
			}catch(Exception e){				
				AppSettings.setSessionValid(context,false);
				e.printStackTrace();
				return;
			}
		}
		
	}	
	
	public void sendCameraSwitchRequest(int device_id, String command, String command_params) {
		
		if(AppSettings.isDemoModeOn(context)==false){
			final String path1 = "http://" + AppSettings.getDomain(context)+":"+AppSettings.getPort(context)+ control_devices_api+device_id+"/send_command";
			try{
				// Start the thread
				final JSONObject json = new JSONObject();
				json.put("command", command);
				json.put("command_params", command_params + "");

				new Thread(new Runnable()
				{
					public void run()
					{	

						try {
							application.getWebConnector().makeRequest(path1, json, WebConnector.PUT, WebConnector.PUT_HEADER_CONTENT_TYPE);
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
				
			}catch(Exception e){				
				AppSettings.setSessionValid(context,false);
				e.printStackTrace();
				return;
			}
		}
		
	}	
		
	/**
	 * Sends command with an empty command_params string to devices/{id}/send_command on a
	 * background thread; only errors while preparing the request mark the session invalid.
	 */
	public void sendEnergyMeterRequest(int device_id, String command, int command_params) {
		
		if(AppSettings.isDemoModeOn(context)==false){
			final String path1 = "http://" + AppSettings.getDomain(context)+":"+AppSettings.getPort(context)+ control_devices_api+device_id+"/send_command";
			
			try{
				// Start the thread
				final JSONObject json = new JSONObject();
				json.put("command", command);
				json.put("command_params", "");
				
				new Thread(new Runnable()
				{
					public void run()
					{	
						try {
							application.getWebConnector().makeRequest(path1, json, WebConnector.PUT, WebConnector.PUT_HEADER_CONTENT_TYPE);
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			
				
			}catch(Exception e){				
				e.printStackTrace();
				AppSettings.setSessionValid(context,false);
			}
		}
		
	}	
	

	/**
	 * Same request shape as sendEnergyMeterRequest: the command goes with an empty command_params
	 * to the device's send_command path on a new thread.
	 */
	public void sendGarageHawkSwitchRequest(int device_id, String command, int command_params) {
		
		if(AppSettings.isDemoModeOn(context)==false){
			final String path1 = "http://" + AppSettings.getDomain(context)+":"+AppSettings.getPort(context)+ control_devices_api+device_id+"/send_command";
			
			try{
				// Start the thread
				final JSONObject json = new JSONObject();
				json.put("command", command);
				json.put("command_params", "");
			
				new Thread(new Runnable()
				{
					public void run()
					{	
						try {
							application.getWebConnector().makeRequest(path1, json, WebConnector.PUT, WebConnector.PUT_HEADER_CONTENT_TYPE);
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			
				
			}catch(Exception e){				
				e.printStackTrace();
				AppSettings.setSessionValid(context,false);
			}
		}
		
	}	

	/**
	 * Same request shape as sendEnergyMeterRequest, addressed to the given device id.
	 */
	public void sendVeraLuupShadesSwitchRequest(int device_id, String command, int command_params) {
		
		if(AppSettings.isDemoModeOn(context)==false){
			final String path1 = "http://" + AppSettings.getDomain(context)+":"+AppSettings.getPort(context)+ control_devices_api+device_id+"/send_command";
			
			try{
				// Start the thread
				final JSONObject json = new JSONObject();
				json.put("command", command);
				json.put("command_params", "");
				
				new Thread(new Runnable()
				{
					public void run()
					{	
						try {
							application.getWebConnector().makeRequest(path1, json, WebConnector.PUT, WebConnector.PUT_HEADER_CONTENT_TYPE);
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
				
			}catch(Exception e){				
				e.printStackTrace();
				AppSettings.setSessionValid(context,false);
			}
		}
		
	}
	
	
	/**
	 * Sends the credentials as query parameters to the login path through makeLoginRequest;
	 * nothing is returned from that call, and a caught failure is recorded only by marking the
	 * session invalid.
	 */
	public String login(LoginCredentials loginCredentials) {
		boolean hasExceptionOccurred = false;

		if(AppSettings.isDemoModeOn(context)==false){
			// Uri.encode percent-encodes the username and password so characters such as & or
			// spaces cannot split the query; for user "a b" the parameter becomes
			// "username=a%20b".
			String path = "http://" + AppSettings.getDomain(context)+":"+AppSettings.getPort(context)+ login 
					+ "?username=" + Uri.encode(loginCredentials.getUsername())
					+"&password=" +Uri.encode(loginCredentials.getPassword());
			try{
				application.getWebConnector().makeLoginRequest(path, null, WebConnector.GET, WebConnector.PUT_HEADER_ACCEPT);
			}catch(Exception e){
				hasExceptionOccurred = true;
				e.printStackTrace();
			} finally{
				if(hasExceptionOccurred){
					AppSettings.setSessionValid(context,false);
				}
			}
		}
		// Always null, in demo mode and after both success and failure.
		return null;
	}

}
