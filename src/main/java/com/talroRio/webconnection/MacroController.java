/*
 * Sends macro commands through the application's web connector on background threads, addressed as
 * macros/{id}/{command} under the configured host and port, and reports whether a connected
 * network exists. Nothing is sent in demo mode.
 */
package com.talroRio.webconnection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talroRio.AppSettings;
import com.talroRio.TalverelApplication;

import org.json.JSONObject;

public class MacroController {
	Context context;
	/**
	 * Written by sendMacroStateChangeRequest and read by the started thread only when it runs, so
	 * the body sent is whatever object the field holds then; each call stores a fresh empty
	 * object.
	 */
	private JSONObject json;
	TalverelApplication application;
	public static String control_macros_api = "/mControl/api/macros/";
	
	public MacroController(Context context) {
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
	    if (networkInfo != null && networkInfo.isConnected()) {
	        return true;
	    }
	    return false;
	}
	
	
	/**
	 * Sends the macro command on a background thread
	 * @param command
	 */
	public void sendMacroStateChangeRequest(int macroId, String command) {
		if(AppSettings.isDemoModeOn(context)==false){
			final String path = "http://" + AppSettings.getDomain(context)+":"+AppSettings.getPort(context)+ control_macros_api+macroId+"/"+command;
			try{
				// Start the thread
				json = new JSONObject();
				new Thread(new Runnable()
				{
					public void run()
					{	
						try {
							application.getWebConnector().makeRequest(path, json, WebConnector.PUT, WebConnector.PUT_HEADER_CONTENT_TYPE);
							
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
}
