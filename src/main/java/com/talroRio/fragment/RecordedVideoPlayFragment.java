/*
 * Streams one recorded video from the configured server into a VideoView, with a MediaController
 * attached. RecordedVideoFragment moves the pager here and then calls setData with a device id and
 * a file name, so onActivityCreated must already have found the views. The back button returns the
 * pager to page 3 and hides the video view.
 */
package com.talroRio.fragment;

import android.content.Context;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.talroRio.AppSettings;
import com.talroRio.PhoneActivity;
import com.talroRio.R;
import com.talroRio.controllayouts.BaseLayout;
import com.talroRio.controllayouts.CommonMethods;
import com.talroRio.structures.LoginCredentials;
import com.talroRio.webconnection.DeviceController;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class RecordedVideoPlayFragment extends Fragment implements
		View.OnClickListener {

	PhoneActivity activity;
	ViewGroup parentView;
	BaseLayout baseLayout;
	Context context;
	Button recoredVideoButton;
	private TextView videoNameHeader;
	public VideoView cameraScreen;
	String deviceName;
	DeviceController deviceController;
	private int deviceid;
	
	private MediaController mController;
	public boolean isVideoViewVisible=false;
	String TAG ="RecordedVideoPlayFragment";
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		parentView = (ViewGroup) inflater.inflate(
				R.layout.recorded_video_play_fragment_layout, null);
		return parentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		activity = (PhoneActivity) getActivity();

		context = activity.getApplicationContext();

		recoredVideoButton = (Button) parentView
				.findViewById(R.id.recoredVideoButton);
		recoredVideoButton.setOnClickListener(this);
		videoNameHeader = (TextView) parentView
				.findViewById(R.id.videoNameHeader);
		cameraScreen = (VideoView) parentView.findViewById(R.id.cameraScreen);
		
		deviceController = new DeviceController(context);
	}

	/**
	 * Centres the file name in the header the same way the list screen does, from text measured at
	 * V13dip plus V50dip of padding. It then builds the stream URL from the stored domain and
	 * port, the device id and the file name, and starts playback with credentials attached.
	 */
	public void setData(int deviceId,String videoName) {

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;

		Paint p = new Paint();
		p.setTextSize(getResources().getDimension(R.dimen.V13dip));

		int backBtnWidth = (int) p.measureText(recoredVideoButton.getText()
				.toString());
		int extrapadding = (int) getResources().getDimension(
				R.dimen.V50dip);
		backBtnWidth = backBtnWidth + extrapadding;
		new CommonMethods().setTextToCenter(context, videoNameHeader,
				videoName, screenWidth, backBtnWidth);
		cameraScreen.setVisibility(View.VISIBLE);
		String videoUrl = "http://"+AppSettings.getDomain(context)+":"+AppSettings.getPort(context)+"/mcontrol/CamStore/"+deviceId+"/"+videoName;
		
		try {
			Uri uri=Uri.parse(videoUrl);//Convert url path to URI (Universal resource Identifier)
			
			Method setVideoUriMethod = cameraScreen.getClass()//Use reflection to get access to hidden method "setVideoURI(Uri uri, Map<String, String> headers)"
			        .getMethod("setVideoURI", new Class[] { Uri.class, Map.class });

			LoginCredentials credentials = new LoginCredentials();
			credentials.setUsername(AppSettings.getUserName(context));
			credentials.setPassword(AppSettings.getPassword(context));
			

			Map<String, String> headers = new HashMap<String, String>(1);//Pass authentication headers with the request

			// The stored username and password are joined as username:password and sent
			// Base64-encoded in a Basic Authorization header; NO_WRAP keeps any line break out of
			// the header value.
			String auth = credentials.getUsername() + ":"
					+ credentials.getPassword();
			String authHeader = "Basic "
					+ Base64.encodeToString(auth.getBytes(),
							Base64.NO_WRAP);

			headers.put("Authorization", authHeader);//Make authentication headers for url
			
			// Any failure in the method lookup, the invoke call or the playback setup is caught
			// and printed, and the view stays visible.
			setVideoUriMethod.invoke(cameraScreen, uri, headers);//set the url path and headers 
			
			cameraScreen.start();

			// Each call builds a new MediaController bound to this VideoView.
			mController = new MediaController(activity);
			mController.setMediaPlayer(cameraScreen);
			cameraScreen.setMediaController(mController);
			cameraScreen.requestFocus();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	public void hideVideoView()
	{
		// This covers calls made before onActivityCreated has found the view.
		if(cameraScreen!=null)
		{
			cameraScreen.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		try {
			if (id == R.id.recoredVideoButton) {
				// Going back shows pager page 3 first, then hides the video view.
				activity.getPager().setCurrentItem(3);
				hideVideoView();
			} 

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
}
