/*
 * Shows and drives the control panel for one on/off device, such as a light. The constructor
 * inflates the panel into this layout and wires the on, off and back buttons to this object; it
 * does not use its item or zone arguments. setData then fills the header, icon, status and bulb
 * from a DetailsListItem and stores the device id, which refreshData and the on and off clicks
 * need, so setData must run before them. Clicking on or off updates the screen first and then
 * sends a multilevel switch request, but only when the network is available.
 */
package com.talroRio.controllayouts;

import android.annotation.SuppressLint;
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
 * Binary layout for on/off devices like lights.
 *
 */
public class BinarySwitch extends BaseLayout implements OnClickListener {

	String TAG = "BinarySwitch";
	
	PhoneActivity activity;
	Context context;
	String zoneName;
	
	TextView deviceDetailsHeader;
	DeviceController deviceController;
	AssetManager assetManager;

	View binarySwitchView;
	
	//UI
	private int deviceid;
	ImageView deviceIcon, bulbOn;
	TextView status;
	Button on, off, backZoneButton;

	
	public BinarySwitch(PhoneActivity activity, DetailsListItem detailsListItem,String zoneName) {
		super(activity);
		
		this.activity 	= activity;
		this.context 	= activity;
		
		LayoutInflater inflater = activity.getLayoutInflater();
		binarySwitchView 		= inflater.inflate(R.layout.controls_fragment_layout_binary_switch, null);
		addView(binarySwitchView);
		
		assetManager 			= context.getAssets();
		
		deviceIcon				= (ImageView)findViewById(R.id.deviceIcon);
		status 					= (TextView)findViewById(R.id.status);
		bulbOn 					= (ImageView)findViewById(R.id.bulbOn);
		backZoneButton			= (Button)findViewById(R.id.backZoneButton);
		backZoneButton.setOnClickListener(this);
		on 						= (Button)findViewById(R.id.on);
		on.setOnClickListener(this);
		off 					= (Button)findViewById(R.id.off);
		off.setOnClickListener(this);		
		deviceDetailsHeader		= (TextView)findViewById(R.id.deviceDetailsHeader);
		
		deviceController		= new DeviceController(context);
		

		// From here the context is the application context, so the screen-width and asset lookups
		// in setData use it; the views and DeviceController were created with the activity.
		context 	= activity.getApplicationContext();
		assetManager = context.getAssets();
	}

	@Override
	public void refreshData() {
		// Reads the status by the id that setData stored; before setData this id is 0. The string
		// is shown as it is, without the percent sign that setData adds.
		String status = activity.application.getDbConnector().getDeviceStatus(deviceid);
		this.status.setText(new StringBuilder().append(status));
	}
	
	@Override
	public void setData(DetailsListItem detailsListItem,String zoneName) {
		this.zoneName = zoneName;

		deviceid = detailsListItem.getId();
		backZoneButton.setText(zoneName);	
		deviceDetailsHeader.setText(detailsListItem.getName());

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int screenWidth= metrics.widthPixels;
		Paint p = new Paint();
		p.setTextSize(getResources().getDimension(R.dimen.V13dip));
		// The back button width is the zone name measured at the V13dip text size plus the V50dip
		// dimension; for example, 80 px of text and a 100 px dimension give 180, which is passed
		// to the centring call with the screen width.
		int backIconWidth  = (int)p.measureText(backZoneButton.getText().toString()) + (int)getResources().getDimension(R.dimen.V50dip);
		
		new CommonMethods().setTextToCenter(context, deviceDetailsHeader,detailsListItem.getName(),screenWidth,backIconWidth);
		if(detailsListItem.getImage() != null) {
			InputStream inputStr;
			Drawable d;
			try {
				String image = detailsListItem.getImage();
			
				// The asset name is the item's image name with ".png" added. If it cannot be
				// opened, the error is only printed and the icon stays as it is.
				inputStr = assetManager.open(image+".png");
				d = Drawable.createFromStream(inputStr, null);
				inputStr.close();
				deviceIcon.setImageDrawable(d);
				
			} 
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Appends "%" to the raw status text.
		status.setText(new StringBuilder().append(detailsListItem.getDeviceStatus()).append("%"));
		// The status must be an integer string, a percentage. Anything else throws
		// NumberFormatException, which this method does not catch. The bulb takes 0-255, so 100
		// gives 255, as the on button does.
		int brightness = Integer.parseInt(detailsListItem.getDeviceStatus());
		// Rounds up, so a status of 50 gives ceil(127.5) = 128.
		setBulbAlpha((int) Math.ceil((brightness * 255.0) / 100));	
	}
	
	@SuppressLint("NewApi")
	public void setBulbAlpha( int brightness) {

		bulbOn.setAlpha(brightness);
	}

	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		switch (id) {
			case R.id.on : 
					// The screen changes before the request is sent, and its outcome is not
					// checked. Without a network, the click does nothing and shows no message.
					if (deviceController.isNetworkAvailable()) {
						status.setText("100%");
						setBulbAlpha(255);
						deviceController.sendMultilevelSwitchRequest(deviceid,"ON", 100);
						}
					break;
			case R.id.off : if (deviceController.isNetworkAvailable()) {
				status.setText("0%");
				setBulbAlpha(0);
				deviceController.sendMultilevelSwitchRequest(deviceid,"OFF", 0);
			}
			break;
			case R.id.backZoneButton : 
				// Moves the pager to page 1 and then removes the inflated panel, leaving this
				// layout empty.
				activity.getPager().setCurrentItem(1);
				removeView(binarySwitchView);
			break;
		}		
	}
}
