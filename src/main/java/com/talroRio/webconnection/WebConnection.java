package com.talroRio.webconnection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class WebConnection {
	Context context;
	public final static int PUT_UPDATE_REQ 						= 4;
	public static int POST 								= 0;
	public static int PUT 								= 1;
	public static int GET 								= 2;
	public static int PUT_NEW 							= 3;
	public static int PUT_HEADER_ACCEPT   				= 5;
	public static int PUT_HEADER_CONTENT_TYPE   		= 6;
	public static int GET_HEADER_NORMAL_TYPE			= 7;
	
	String TAG = "WebConnection";
	
	public WebConnection(Context context){
		this.context = context;
	}
	
	/**
	 * make http request to the url, must be GET, return response stream
	 * @param url
	 * @return
	 */
	public InputStream makeRequest(String url){
		try{
			URL url_Get = new URL(url);
			
			//Checks whether Network ready for connection
			if(isNetworkAvailable()){
				//Connect and make it read as input
				HttpURLConnection con = (HttpURLConnection) url_Get.openConnection();
				//Read data into InputStream and return
				return con.getInputStream();
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * make a request, and return inputstream for further parsing whether POST or PUT
	 * @param path
	 * @param json
	 * @return 
	 * @throws Exception
	 */
	public InputStream makeRequest(String path, JSONObject json, int requestType, int headerRequest) throws Exception{
		URL url = null;
		HttpURLConnection con = null;
		
		url = new URL(path);
		// get http connection before given requestType
		con = (HttpURLConnection) url.openConnection();
		
		// Sets the read timeout in milliseconds
		con.setReadTimeout(100000);
		// Sets the connect timeout
		con.setConnectTimeout(100000);
		con.setDoInput(true);
		// defines request method
		switch (requestType){
			case 0:{
				con.setRequestMethod("POST");
				break;
			}
			case 1:{
				con.setRequestMethod("PUT");
				if(headerRequest == PUT_HEADER_CONTENT_TYPE){
					//Set content type
					con.setRequestProperty("Content-type", "application/json");
				}else if(headerRequest == PUT_HEADER_ACCEPT){
					// set accept only as json
					con.setRequestProperty("Accept","text/json");
				}
				// set json as paramter output, after the headers: writing it connects
				con.setDoOutput(true);
				con.getOutputStream().write(json.toString().getBytes());
				break;
			}
			case 2:{
				con.setRequestMethod("GET"); 
				if(headerRequest == PUT_HEADER_ACCEPT){
					// set accept only as json
					con.setRequestProperty("Accept","text/json");
				}
				break;
			}
			default:
				break;
		}
	
		//return URL connection
		return con.getInputStream();	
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
	 * Read inputstream and transfer into string
	 * @param is
	 * @return
	 * @throws IOException
	 */
	public static String read(InputStream is) throws IOException {
	    byte[] buffer = new byte[0x10];
	    StringBuilder sb = new StringBuilder();
	    int len;
	    while ((len = is.read(buffer)) != -1) {
	        byte[] partOfBuffer = new byte[len];
	        System.arraycopy(buffer, 0, partOfBuffer, 0, len);
	        sb.append(new String(partOfBuffer));
	    }
	    is.close();
	    String toRet = sb.toString();
	    sb.delete(0, sb.length());
	    return toRet;
	}	
}
