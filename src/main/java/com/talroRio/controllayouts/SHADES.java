/*
 * Shows one window-shade device with open, close and stop buttons plus a back button that carries
 * the zone name. The constructor inflates the layout and wires every button to this class's
 * onClick. setData must run before the other methods because it stores the device id that
 * refreshData and onClick use. It also fills in the header, centres the device name and loads the
 * icon. onClick either returns the activity's pager to page 1 or sends a shade command through
 * DeviceController.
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

public class SHADES extends BaseLayout implements OnClickListener {

	/**
	 * Set only by setData, so until then it is 0 and any refresh or command uses that id.
	 */
	private int deviceid;
	String zoneName, TAG = "VeraLuupSHADES";

	PhoneActivity activity;
	Context context;
	View shadesSwitchView;
	AssetManager assetManager;
	Button backZoneButton;

	TextView deviceDetailsHeader, status;
	ImageView deviceIcon;
	Button open, close, stop;
	DeviceController deviceController;

	public SHADES(PhoneActivity act, DetailsListItem item, String zon) {
		super(act);
		activity = act;
		context = act;
		LayoutInflater myInflater = activity.getLayoutInflater();
		shadesSwitchView = myInflater.inflate(R.layout.controls_fragment_layout_veraluup_shades, null);
		addView(shadesSwitchView);
		assetManager = context.getAssets();

		backZoneButton = (Button) findViewById(R.id.backZoneButton);
		backZoneButton.setOnClickListener(this);
		deviceController = new DeviceController(context);

		// device details header
		deviceDetailsHeader = (TextView) findViewById(R.id.deviceDetailsHeader);
		deviceIcon = (ImageView) findViewById(R.id.deviceIcon);
		
		// Getting device status
		status = (TextView) findViewById(R.id.status);
		
		// SHADES switch
		open = (Button) findViewById(R.id.open);
		open.setOnClickListener(this);

		close = (Button) findViewById(R.id.close);
		close.setOnClickListener(this);

		stop = (Button) findViewById(R.id.stop);
		stop.setOnClickListener(this);

		deviceController = new DeviceController(context);
		// From here on context is the application context, so setData reads display metrics
		// through it and assetManager comes from it.
		context = activity.getApplicationContext();
		assetManager = context.getAssets();
	}
	
	@Override
	public void refreshData() {
		// Concatenating with "" turns a null status into the text "null" before it is shown.
		String deviceStatus = activity.application.getDbConnector().getDeviceStatus(deviceid);
		status.setText(deviceStatus + "");
	}

	@Override
	public void setData(DetailsListItem item, String zone) {
		try {
			zoneName = zone;
			deviceid = item.getId();
			backZoneButton.setText(zoneName);
			deviceDetailsHeader.setText(item.getName());
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			int widthInPixels = metrics.widthPixels;
			Paint p = new Paint();
			float fontSize = getResources().getDimension(R.dimen.V13dip);
			p.setTextSize(fontSize);
			// Estimates the back button's width as its zone text measured at the V13dip size plus
			// V50dip, then hands that and the screen width to setTextToCenter.
			int buttonWidth = (int) p.measureText(backZoneButton.getText()
					.toString());
			buttonWidth += (int) getResources().getDimension(R.dimen.V50dip);
			CommonMethods commonMethods = new CommonMethods();
			commonMethods.setTextToCenter(context, deviceDetailsHeader,
					item.getName(), widthInPixels, buttonWidth);

			if (item.getImage() != null) {
				try {
					String imagename = item.getImage();
					// The asset name is the item's image value plus ".png", so an image value of
					// "shade" opens "shade.png"; a missing asset throws IOException, which is
					// printed and leaves the icon unchanged.
					InputStream ims = assetManager.open(imagename + ".png");
					Drawable d = Drawable.createFromStream(ims, null);
					ims.close();
					deviceIcon.setImageDrawable(d);

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			status.setText(item.getDeviceStatus() + "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.backZoneButton) {
			// Moves the pager to page index 1 and detaches the inflated layout from this view.
			activity.getPager().setCurrentItem(1);
			removeView(shadesSwitchView);
		} else if (id == R.id.open) {
			// Each command is sent only when the network is reported available, otherwise the
			// click does nothing; open passes 100 and both close and stop pass 0.
			if (deviceController.isNetworkAvailable()) {
				deviceController.sendVeraLuupShadesSwitchRequest(deviceid, "Open", 100);
			}
		} else if (id == R.id.close) {
			if (deviceController.isNetworkAvailable()) {
				deviceController.sendVeraLuupShadesSwitchRequest(deviceid, "Close", 0);
			}
		} else if (id == R.id.stop) {
			if (deviceController.isNetworkAvailable()) {
				deviceController.sendVeraLuupShadesSwitchRequest(deviceid, "Stop", 0);
			}
		}
	}

}
