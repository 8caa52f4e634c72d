/*
 * Builds a tablet detail panel for a door lock: the constructor inflates the layout and wires the
 * back, Lock and Unlock buttons to this listener, setData fills in the zone name, device title,
 * asset icon and status, and refreshData rereads the status from the database. setData must run
 * before refreshData or a button press, because the device id that both use starts at 0. Lock and
 * Unlock go through DeviceController only when it reports a network, and the back button returns
 * the pager to its first page.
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

public class DoorLock extends BaseLayout implements OnClickListener {
	String TAG = "DoorLock";
	String[] commands = { "Lock", "Unlock" };
	MainActivityTablet activity;
	Context context;
	View doorLockSwitchView;
	AssetManager assetManager;
	Button backZoneButton;
	TextView deviceDetailsHeader;
	ImageView deviceIcon;
	TextView status;
	Button lock;
	Button unlock;
	String zoneName;
	private int deviceid;
	DeviceController deviceController;

	public DoorLock(MainActivityTablet activity, DetailsListItem detailsListItem, String zoneName) {
		super(activity);
		this.activity = activity;
		this.context = activity;
		LayoutInflater inflater = activity.getLayoutInflater();
		doorLockSwitchView = inflater.inflate(R.layout.controls_fragment_layout_tablet_door_lock, null);
		addView(doorLockSwitchView);
		this.assetManager = context.getAssets();
		backZoneButton = (Button) findViewById(R.id.backZoneButton);
		backZoneButton.setOnClickListener(this);
		// Widens the back button's touch area by 10 on each side, so the button must sit directly
		// inside a RelativeLayout for this cast to hold.
		new CommonMethods().setTouchDelegate((RelativeLayout) backZoneButton.getParent(), backZoneButton, 10, 10, 10, 10);
		deviceDetailsHeader = (TextView) findViewById(R.id.deviceDetailsHeader);
		deviceIcon = (ImageView) findViewById(R.id.deviceIcon);
		status = (TextView) findViewById(R.id.status);
		lock = (Button) findViewById(R.id.lock);
		lock.setOnClickListener(this);
		unlock = (Button) findViewById(R.id.unlock);
		unlock.setOnClickListener(this);
		// The controller gets the activity context; the next two lines switch context and
		// assetManager to the application context, which setData uses later.
		deviceController = new DeviceController(context);
		context = activity.getApplicationContext();
		assetManager = context.getAssets();
	}

	public void refreshData() {
		// Reads the stored status for the id set in setData; appending "" shows a null status as
		// the text null.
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
			int windowWidth = metrics.widthPixels;
			Paint textPaint = new Paint();
			textPaint.setTextSize(getResources().getDimension(R.dimen.V13dip));
			// Room taken by the back label, which is its width at V13dip text size plus V50dip: a
			// label measuring 80 px with V50dip at 75 px gives 155. The full screen width is used
			// here even in landscape.
			int maxTextWidth = (int) textPaint.measureText(backZoneButton.getText().toString()) + (int) getResources().getDimension(R.dimen.V50dip);
			new CommonMethods().setTextToCenter(context, deviceDetailsHeader, detailsListItem.getName(), windowWidth, maxTextWidth);
			if (detailsListItem.getImage() != null) {
				InputStream istream;
				Drawable d;
				try {
					String imageName = detailsListItem.getImage();
					// The icon is the image name plus .png, read from the app assets; a file that
					// can't be opened is logged and the old icon stays.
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
			removeView(doorLockSwitchView);
		} else if (id == R.id.lock) {
			if (deviceController.isNetworkAvailable()) {
				// Lock and unlock both send 0 as the value; without a network the click does
				// nothing.
				deviceController.sendVeraLuupShadesSwitchRequest(deviceid, "Lock", 0);
			}
		} else if (id == R.id.unlock) {
			if (deviceController.isNetworkAvailable()) {
				deviceController.sendVeraLuupShadesSwitchRequest(deviceid, "Unlock", 0);
			}
		}
	}
}
