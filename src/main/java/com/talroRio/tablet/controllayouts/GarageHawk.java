/*
 * Shows a tablet detail panel for a garage door device whose On and Off buttons send Open and
 * Close requests. The constructor inflates the layout and wires the back, On and Off buttons.
 * setData stores the device id and fills in the zone name, centered header, asset icon and status,
 * and refreshData rereads the status from the database for that id. Requests go through
 * DeviceController only when it reports a network.
 */
package com.talroRio.tablet.controllayouts;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talroRio.R;
import com.talroRio.database.DetailsListItem;
import com.talroRio.tablet.MainActivityTablet;
import com.talroRio.webconnection.DeviceController;
import com.torrirel.util.CustomViewPager;

import java.io.IOException;
import java.io.InputStream;

public class GarageHawk extends BaseLayout implements OnClickListener {
	String TAG = "GarageHawk";
	MainActivityTablet activity;
	Context context;
	View garageHawkSwitchView;
	AssetManager assetManager;
	Button backZoneButton;
	TextView deviceDetailsHeader;
	ImageView deviceIcon;
	Button on, off;
	DeviceController deviceController;
	private int deviceid;
	String zoneName;
	TextView status;

	public GarageHawk(MainActivityTablet activity, DetailsListItem detailsListItem, String zoneName) {
		super(activity);
		this.activity = activity;
		this.context = activity;
		LayoutInflater inflater = activity.getLayoutInflater();
		garageHawkSwitchView = inflater.inflate(R.layout.controls_fragment_layout_tablet_garagehawk, null);
		addView(garageHawkSwitchView);
		this.assetManager = context.getAssets();
		backZoneButton = (Button) findViewById(R.id.backZoneButton);
		backZoneButton.setOnClickListener(this);
		new CommonMethods().setTouchDelegate((RelativeLayout) backZoneButton.getParent(), backZoneButton, 10, 10, 10, 10);
		deviceController = new DeviceController(context);
		deviceDetailsHeader = (TextView) findViewById(R.id.deviceDetailsHeader);
		deviceIcon = (ImageView) findViewById(R.id.deviceIcon);
		status = (TextView) findViewById(R.id.status);
		on = (Button) findViewById(R.id.on);
		on.setOnClickListener(this);
		off = (Button) findViewById(R.id.off);
		off.setOnClickListener(this);
		// This second controller replaces the one built above; both get the activity context
		// because context switches to the application context only on the next line.
		deviceController = new DeviceController(context);
		context = activity.getApplicationContext();
		assetManager = context.getAssets();
	}

	public void refreshData() {
		// Uses the id from setData, which is 0 before that runs; a null status shows as the text
		// null.
		String deviceStatus = activity.application.getDbConnector().getDeviceStatus(deviceid);
		status.setText(deviceStatus + "");
	}

	public void setData(DetailsListItem detailsListItem, String zoneName) {
		try {
			this.zoneName = zoneName;
			this.deviceid = detailsListItem.getId();
			backZoneButton.setText(zoneName);
			deviceDetailsHeader.setText(detailsListItem.getName());
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			int windowWidth = 0;
			if (activity.isLandScape) {
				// In landscape the header width loses V250dip: 1280 px minus 375 px leaves 905 px.
				windowWidth = metrics.widthPixels - (int) getResources().getDimension(R.dimen.V250dip);
			} else {
				windowWidth = metrics.widthPixels;
			}
			Paint textPaint = new Paint();
			textPaint.setTextSize(getResources().getDimension(R.dimen.V13dip));
			int maxTextWidth = (int) textPaint.measureText(backZoneButton.getText().toString()) + (int) getResources().getDimension(R.dimen.V50dip);
			new CommonMethods().setTextToCenter(context, deviceDetailsHeader, detailsListItem.getName(), windowWidth, maxTextWidth);
			if (detailsListItem.getImage() != null) {
				InputStream istream;
				Drawable d;
				try {
					String imageName = detailsListItem.getImage();
					// The icon is the named .png in the app assets; if it can't be opened, the
					// error is logged and the icon is left unchanged.
					istream = assetManager.open(imageName + ".png");
					d = Drawable.createFromStream(istream, null);
					istream.close();
					deviceIcon.setImageDrawable(d);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			status.setText(detailsListItem.getDeviceStatus() + "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.backZoneButton) {
			CustomViewPager pager = activity.getPager();
			pager.setCurrentItem(0);
			// The pager returns to page 0 and the panel's inflated view is removed from this
			// layout.
			removeView(garageHawkSwitchView);
		} else if (id == R.id.on) {
			if (deviceController.isNetworkAvailable()) {
				// On opens with value 100 and Off closes with value 0.
				deviceController.sendGarageHawkSwitchRequest(deviceid, "Open", 100);
			}
		} else if (id == R.id.off) {
			if (deviceController.isNetworkAvailable()) {
				deviceController.sendGarageHawkSwitchRequest(deviceid, "Close", 0);
			}
		}
	}
}
