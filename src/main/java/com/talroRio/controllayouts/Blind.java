/*
 * Shows and drives the control panel for one window blind or shade. It follows the same pattern as
 * the on/off panel: the constructor inflates the panel and wires the buttons, setData fills it and
 * stores the device id, and refreshData re-reads the status from the database. Open, close and
 * stop each send a shades request only when the network is available. Unlike the on/off panel, a
 * click changes nothing on screen.
 */
package com.talroRio.controllayouts;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talroRio.PhoneActivity;
import com.talroRio.R;
import com.talroRio.database.DetailsListItem;
import com.talroRio.webconnection.DeviceController;

import java.io.IOException;
import java.io.InputStream;

/**
 * Blind layout for blind devices
 *
 */
public class Blind extends BaseLayout implements OnClickListener {

	String TAG 			= "VeraLuupSHADES";
	PhoneActivity 		activity;
	Context 			context;
	AssetManager 		assetManager;
	
	String 					zoneName;
	//UI
	Button backZoneButton, open, close, stop;
	TextView deviceDetailsHeader, status;
	ImageView deviceIcon;
	View blindSwitchView;
	DeviceController deviceController;
	private int deviceid;
	

	public Blind(PhoneActivity activity, DetailsListItem detailsListItem,String zoneName) {
		super(activity);
		this.activity = activity;
		this.context = activity;
		
		LayoutInflater inflater = activity.getLayoutInflater();
		
		blindSwitchView 		= inflater.inflate(R.layout.controls_fragment_layout_blind_ocs, null);
		addView(blindSwitchView);
		
		assetManager 			= context.getAssets();
		backZoneButton			= (Button)findViewById(R.id.backZoneButton);
		backZoneButton.setOnClickListener(this);
		deviceController		= new DeviceController(context);
		deviceDetailsHeader		= (TextView)findViewById(R.id.deviceDetailsHeader);
		
		deviceIcon				= (ImageView)findViewById(R.id.deviceIcon);
		status 					= (TextView)findViewById(R.id.status);
		open 					= (Button)findViewById(R.id.open);
		open.setOnClickListener(this);
		close 					= (Button)findViewById(R.id.close);
		close.setOnClickListener(this);
		stop 					= (Button)findViewById(R.id.stop);
		stop.setOnClickListener(this);

		deviceController		= new DeviceController(context);
		
		context 	= activity.getApplicationContext();
		assetManager = context.getAssets();
	}
	
	@Override
	public void refreshData() {
		String status = activity.application.getDbConnector().getDeviceStatus(deviceid);
		this.status.setText(new StringBuilder().append(status));
	}
	
	@Override
	public void setData(DetailsListItem detailsListItem,String zoneName) {
		// Any exception in this method, such as a null item, is caught and printed, so the panel
		// may be left only partly filled instead of the app crashing.
		try {
			this.zoneName = zoneName;

			deviceid = detailsListItem.getId();
			backZoneButton.setText(zoneName);
			deviceDetailsHeader.setText(detailsListItem.getName());
			
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			int screenWidth= metrics.widthPixels;
			Paint p = new Paint();
			p.setTextSize(getResources().getDimension(R.dimen.V13dip));
			// The width is the measured zone name plus a fixed dimension, the same calculation the
			// on/off panel uses.
			int backIconWidth  = (int)p.measureText(backZoneButton.getText().toString()) + (int)getResources().getDimension(R.dimen.V50dip);
			
			new CommonMethods().setTextToCenter(context, deviceDetailsHeader,detailsListItem.getName(),screenWidth,backIconWidth);
			
			if(detailsListItem.getImage() != null) {
				InputStream inputStr;
				Drawable d;
				try {
					String image = detailsListItem.getImage();
				
					// The icon comes from the assets under the image name with ".png" added. If it
					// cannot be opened, the error is only printed and the current icon stays.
					inputStr = assetManager.open(image+".png");
					d = Drawable.createFromStream(inputStr, null);
					inputStr.close();
					deviceIcon.setImageDrawable(d);
				} 
				catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The status is shown raw, with no percent sign added.
			status.setText(new StringBuilder().append(detailsListItem.getDeviceStatus()));
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.open : 
					if (deviceController.isNetworkAvailable()) {
						// Open sends level 100, while close and stop both send 0, so only the
						// action string tells those two apart. The status text changes only when
						// refreshData runs.
						deviceController.sendVeraLuupShadesSwitchRequest(deviceid,"Open", 100);
						}
					break;
			case R.id.close : if (deviceController.isNetworkAvailable()) {
				deviceController.sendVeraLuupShadesSwitchRequest(deviceid,"Close", 0);
			}
			break;
			case R.id.stop : if (deviceController.isNetworkAvailable()) {
				deviceController.sendVeraLuupShadesSwitchRequest(deviceid,"Stop", 0);
			}
			break;
			case R.id.backZoneButton : 
				// Moves the pager to page 1 and then removes the inflated panel from this layout.
				activity.getPager().setCurrentItem(1);
				removeView(blindSwitchView);
			break;
		}
	}
}
