/*
 * Drives a door lock control panel. setData fills the title, icon and status from a device record
 * and stores its id, and the lock and unlock buttons send that id with a Lock or Unlock command
 * through DeviceController. refreshData later reloads the status text from the database by the
 * same id, and the back button returns the pager to page 1 and removes the panel's view.
 */
package com.talroRio.controllayouts;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talroRio.PhoneActivity;
import com.talroRio.R;
import com.talroRio.database.DetailsListItem;
import com.talroRio.webconnection.DeviceController;
import com.torrirel.util.CustomViewPager;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class works as the controller panel for the Door Lock device.
 * 
 */
public class DoorLock extends BaseLayout implements View.OnClickListener {
	PhoneActivity activity;
	Context context;
	DeviceController deviceController;

	AssetManager assetManager;

	View doorLockSwitchView;
	Button backZoneButton;
	TextView deviceDetailsHeader;
	TextView status;
	Button lock;
	Button unlock;
	ImageView deviceIcon;

	String zoneName;
	private int deviceid;
	String TAG = "DoorLock";
	String[] commands = { "Lock", "Unlock" };

	public DoorLock(PhoneActivity activity, final DetailsListItem device,
			String zoneText) {
		super(activity);
		this.activity = activity;
		this.context = activity;

		LayoutInflater inflater = activity.getLayoutInflater();
		doorLockSwitchView = inflater.inflate(
				R.layout.controls_fragment_layout_door_lock, null);

		addView(doorLockSwitchView);
		assetManager = context.getAssets();
		backZoneButton = (Button) findViewById(R.id.backZoneButton);
		backZoneButton.setOnClickListener(this);
		deviceDetailsHeader = ((TextView) findViewById(R.id.deviceDetailsHeader));
		deviceIcon = (ImageView) findViewById(R.id.deviceIcon);
		status = (TextView) findViewById(R.id.status);

		lock = (Button) findViewById(R.id.lock);
		lock.setOnClickListener(this);

		unlock = (Button) findViewById(R.id.unlock);
		unlock.setOnClickListener(this);
		deviceController = new DeviceController(context);

		// From here context is the application context, and setData reads display metrics and
		// assets through it.
		this.context = activity.getApplicationContext();
		assetManager = context.getAssets();
	}
	
	@Override
	public void refreshData()
	{
		String deviceStatus = activity.application.getDbConnector().getDeviceStatus(deviceid);
		
		// The stored status is shown as it is; String.valueOf turns a null status into the text
		// null.
		status.setText(new StringBuilder(String.valueOf(deviceStatus)).toString());

	}

	@Override
	public void setData(final DetailsListItem device, String zone_text) {
		// The whole fill sits in one try, so a failure part-way is only logged and the fields
		// after it keep their old values.
		try {
			zoneName = zone_text;
			deviceid = device.getId();
			backZoneButton.setText(zoneName);
			deviceDetailsHeader.setText((device.getName()));

			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			int width = metrics.widthPixels;
			Paint p = new Paint();
			p.setTextSize(getResources().getDimension(R.dimen.V13dip));
			int widthOfTextInPixels = (int) p.measureText(backZoneButton
					.getText().toString());
			// Same centring as the camera panel: the left limit is the back label's width at
			// V13dip plus V50dip, passed to CommonMethods.setTextToCenter with the screen width.
			int totalwidth = widthOfTextInPixels
					+ (int) getResources().getDimension(R.dimen.V50dip);
			CommonMethods commonMethods = new CommonMethods();
			commonMethods.setTextToCenter(context, deviceDetailsHeader,
					device.getName(), width, totalwidth);

			if (device.getImage() != null) {
				try {
					String image = device.getImage();
					InputStream ims = assetManager.open(image + ".png");
					Drawable d = Drawable.createFromStream(ims, null);
					ims.close();
					deviceIcon.setImageDrawable(d);

				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}

			status.setText(new StringBuilder(String.valueOf(device.getDeviceStatus()))
					.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Click listener for all the buttons present in the door lock panel.
	 * 
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Going back moves the pager to page 1 and removes the inflated view from this layout.
		if (id == R.id.backZoneButton) {
			CustomViewPager pager = activity.getPager();
			pager.setCurrentItem(1);
			removeView(doorLockSwitchView);
		} else if (id == R.id.lock) {
			// Lock and unlock both go through sendVeraLuupShadesSwitchRequest with a 0 argument;
			// without network the tap sends nothing and shows nothing.
			if (deviceController.isNetworkAvailable()) {
				deviceController.sendVeraLuupShadesSwitchRequest(deviceid,
						"Lock", 0);
			}

		} else if (id == R.id.unlock) {
			if (deviceController.isNetworkAvailable()) {
				deviceController.sendVeraLuupShadesSwitchRequest(deviceid,
						"Unlock", 0);
			}
		}
	}

}
