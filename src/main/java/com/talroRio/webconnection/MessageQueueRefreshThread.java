/*
 * Polls the server's latest_queued_events endpoint in a loop, with a two-second pause after each
 * round. Each response is turned into device and macro Status lists, which are passed to the
 * DBConnector update methods. The response text is XML-escaped, trimmed and rewrapped into a JSON
 * array of strings, and each entry is unescaped and parsed as a Device or Macro fragment. The loop
 * ends when stopMessageQueueRefreshThread sets the volatile flag or demo mode is on.
 */
package com.talroRio.webconnection;

import android.content.Context;
import android.util.Log;

import com.talroRio.AppSettings;
import com.talroRio.TalverelApplication;
import com.talroRio.database.DBConnector;
import com.talroRio.database.Status;
import com.talroRio.xml.parsers.StatusXMLParser;

import java.io.InputStream;
import java.net.ConnectException;
import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageQueueRefreshThread extends Thread {

	private final String TAG = "MessageQueueRefreshThread";
	Context context;
	TalverelApplication application;
	/**
	 * Volatile so the polling thread sees a stop request made from another thread; it is checked
	 * once per round, so stopping can wait for the current request and sleep.
	 */
	public volatile boolean isStopped = false;
	private int refresh_attempt;
	public boolean isStarted = false;
	
	public MessageQueueRefreshThread(Context context) {
		this.context = context;
		application = (TalverelApplication)context.getApplicationContext();
	}
	
	public void stopMessageQueueRefreshThread(){
		isStopped = true;
	}
	
	public void startIfNotStarted(){
		try{
			if(!isStarted){
				this.start();
				isStarted = true;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * polls the server for queued events in background, then updates the state of each device and macro
	 */
	public void run(){
		
		DBConnector DB = application.getDbConnector();
		JSONObject json = new JSONObject();
		// Make List
		ArrayList<Status> statusDeviceList = new ArrayList<Status>();
		ArrayList<Status> statusMacroList = new ArrayList<Status>();
		
		while(true){
			Log.d(TAG,"=== isStopped "+isStopped);
			if(isStopped||AppSettings.isDemoModeOn(context)) break;
			try {
				statusDeviceList.clear();
				statusMacroList.clear();
				
				// Puts the same empty-named entry each round, so the request body stays {"":""} on
				// every poll.
				json.put("", "");
				StatusXMLParser parser = new StatusXMLParser();
				Log.d(TAG,"=== inside Thread run()");
				String latest_queued_events = "http://" + AppSettings.getDomain(context)+":"+AppSettings.getPort(context)+"/mControl/api/latest_queued_events";
				InputStream is = application.getWebConnector().makeRequest(latest_queued_events, json, WebConnector.PUT, WebConnector.PUT_HEADER_ACCEPT);
				String finalStr = application.getWebConnector().read(is);
				// XML escape string
				finalStr = StringEscapeUtils.escapeXml(finalStr);
				Log.d(TAG,"=======finalStr="+finalStr);
				
				// Example: response ["a","b"] escapes to [&quot;a&quot;,&quot;b&quot;]; dropping 7
				// characters at each end and adding quotes gives "a&quot;,&quot;b", and the
				// replace below yields "a","b", parsed as ["a","b"]. Quotes inside an entry stay
				// as &quot; so they cannot end a JSON string early.
				if(finalStr.length()>7){
					finalStr = finalStr.substring(7,finalStr.length());
					finalStr = "\""+finalStr;
					finalStr = finalStr.substring(0,finalStr.length()-7);
					finalStr = finalStr+"\"";
					
					//format to valid JSONArray string
					finalStr = finalStr.replace("&quot;,&quot;", "\",\"");

					try{
						// make JSON array from string 						
						JSONArray messagesJSONArray = new JSONArray("["+finalStr+"]");
						int len = messagesJSONArray.length();
						for(int i=0;i<len;i++){
							// get each entry
							String updateEvent = messagesJSONArray.getString(i);
							updateEvent = StringEscapeUtils.unescapeXml(updateEvent);
							
							// An entry without <Device> is parsed as a macro; if it has no <Macro>
							// either, indexOf returns -1, substring throws, and the catch below
							// skips the remaining entries and marks the session invalid.
							if(updateEvent.contains("<Device>")){
								// make XML DOM string
								updateEvent = updateEvent.substring(updateEvent.indexOf("<Device>"));
								Status parsedStatus = parser.parse(updateEvent);
								// add to List
								statusDeviceList.add(parsedStatus);
								
							}else{
								// make XML DOM string
								updateEvent = updateEvent.substring(updateEvent.indexOf("<Macro>"));
								Status parsedStatus = parser.parseMacro(updateEvent);	
								// add to List
								statusMacroList.add(parsedStatus);
							}
						}
					
					} catch (JSONException e1) {
						AppSettings.setSessionValid(context,false);
						e1.printStackTrace();
					} catch (Exception e1) {
						AppSettings.setSessionValid(context,false);
						e1.printStackTrace();
					}
			
				}
				// UpdateList
						
				DB.updateAllDeviceStatus(statusDeviceList);
				// Both lists are written even if parsing stopped partway or was skipped, so the
				// database receives whatever entries were parsed, possibly none.
				DB.updateAllMacroStatus(statusMacroList);
				
				if(!AppSettings.DEBUG){
					// Refresh mcontrolStateLoader
					refresh_attempt++;
					String message = "StateManager: refreshStates: Refresh attempt " + refresh_attempt;
					application.getDbConnector().writeIntoLogsTable(application.commonMethods.getCurrentTimestamp(), message);
					message = "MCtrlStateLoader: Queued events queried from mControl server";
					application.getDbConnector().writeIntoLogsTable(application.commonMethods.getCurrentTimestamp(), message);
					message = "URL:   " + latest_queued_events;
					application.getDbConnector().writeIntoLogsTable(application.commonMethods.getCurrentTimestamp(), message);
				}

			} catch (ConnectTimeoutException e) {
				// Connection and other failures are only printed: the session flag is untouched,
				// no database update happens this round, and the loop retries after the sleep.
				e.printStackTrace();

			} catch (ConnectException e) {
				e.printStackTrace();

			} catch (Exception e) {
				e.printStackTrace();

			}
			// the next poll follows after 2 s, whether this one succeeded or failed
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Reached only after the loop breaks, recording that the thread is no longer running.
		isStarted=false;
	}	
	
	
}
