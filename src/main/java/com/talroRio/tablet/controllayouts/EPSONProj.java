/*
 * Shows a tablet detail panel for a device whose commands are picked from a spinner and sent with
 * an Apply button. The constructor inflates the layout, wires the back and Apply buttons and fills
 * the spinner from the commands array through MyAdapter; the spinner listener keeps the chosen
 * position in selectedItem. setData sets the device id, header, icon and status, refreshData
 * rereads the status from the database, and onClick turns selectedItem into a request through
 * DeviceController.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.talroRio.R;
import com.talroRio.database.DetailsListItem;
import com.talroRio.tablet.MainActivityTablet;
import com.talroRio.webconnection.DeviceController;
import com.torrirel.util.CustomViewPager;

import java.io.IOException;
import java.io.InputStream;

public class EPSONProj extends BaseLayout implements OnClickListener {
	String TAG = "EPSONProj";
	String[] commands = { "Power", "F1", "F2", "F3", "Power Off" };
	MainActivityTablet activity;
	Context context;
	View epsonProjSwitchView;
	AssetManager assetManager;
	Button backZoneButton;
	TextView deviceDetailsHeader;
	ImageView deviceIcon;
	TextView status;
	Spinner commandMode;
	Button apply;
	String zoneName;
	private int deviceid;
	DeviceController deviceController;
	/**
	 * Last selected spinner position; as an int field it starts at 0, so Apply before any
	 * selection sends the first command.
	 */
	private int selectedItem;

	public EPSONProj(MainActivityTablet activity, DetailsListItem detailsListItem, String zoneName) {
		super(activity);
		this.activity = activity;
		this.context = activity;
		LayoutInflater inflater = activity.getLayoutInflater();
		epsonProjSwitchView = inflater.inflate(R.layout.controls_fragment_layout_tablet_door_lock, null);
		addView(epsonProjSwitchView);
		this.assetManager = context.getAssets();
		backZoneButton = (Button) findViewById(R.id.backZoneButton);
		backZoneButton.setOnClickListener(this);
		new CommonMethods().setTouchDelegate((RelativeLayout) backZoneButton.getParent(), backZoneButton, 10, 10, 10, 10);
		deviceDetailsHeader = (TextView) findViewById(R.id.deviceDetailsHeader);
		deviceIcon = (ImageView) findViewById(R.id.deviceIcon);
		status = (TextView) findViewById(R.id.status);
		apply = (Button) findViewById(R.id.apply);
		apply.setOnClickListener(this);
		deviceController = new DeviceController(context);
		// The controller above keeps the activity context; from here on, context and assetManager
		// refer to the application context.
		context = activity.getApplicationContext();
		assetManager = context.getAssets();
		commandMode = (Spinner) findViewById(R.id.commandMode);
		commandMode.setAdapter(new MyAdapter());
		commandMode.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long arg3) {
				selectedItem = position;
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	public void refreshData() {
		String deviceStatus = activity.application.getDbConnector().getDeviceStatus(deviceid);
		status.setText(deviceStatus + "");
	}

	/**
	 * Adapter with one row per entry in commands, labelled with that entry; getItem returns the
	 * position itself rather than the label.
	 */
	public class MyAdapter extends BaseAdapter {
		public int getCount() {
			return commands.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// A recycled row is reused and only its text is replaced; BaseAdapter's default
				// dropdown rows also come from this method.
				v = inflater.inflate(R.layout.textview, null);
			}
			TextView tv = (TextView) v.findViewById(R.id.textView);
			tv.setText(commands[position]);
			return v;
		}
	}

	public void setData(DetailsListItem detailsListItem, String zoneName) {
		try {
			this.zoneName = zoneName;
			this.deviceid = detailsListItem.getId();
			backZoneButton.setText(zoneName);
			deviceDetailsHeader.setText(detailsListItem.getName());
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			int windowWidth;
			if (activity.isLandScape) {
				// In landscape, V250dip is taken off the screen width before the header is
				// centered: 1280 px wide with V250dip at 375 px leaves 905.
				windowWidth = metrics.widthPixels - (int) getResources().getDimension(R.dimen.V250dip);
			} else {
				windowWidth = metrics.widthPixels;
			}
			Paint textPaint = new Paint();
			textPaint.setTextSize(getResources().getDimension(R.dimen.V13dip));
			// The back label's width at V13dip text size plus V50dip, passed with the window width
			// to setTextToCenter.
			int maxTextWidth = (int) textPaint.measureText(backZoneButton.getText().toString()) + (int) getResources().getDimension(R.dimen.V50dip);
			new CommonMethods().setTextToCenter(context, deviceDetailsHeader, detailsListItem.getName(), windowWidth, maxTextWidth);
			if (detailsListItem.getImage() != null) {
				InputStream istream;
				Drawable d;
				try {
					String imageName = detailsListItem.getImage();
					// The icon is the named .png in the app assets; if it can't be opened, the
					// error is logged and the icon is left as it was.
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
			removeView(epsonProjSwitchView);
		} else if (id == R.id.apply) {
			if (deviceController.isNetworkAvailable()) {
				// Each case maps a spinner index to a command string, and an index with no case
				// sends nothing, so a new entry in commands needs a case here. Position 4 sends
				// "PowerOff", without the space shown in its label.
				switch (selectedItem) {
				case 0:
					deviceController.sendAMPSwitchRequest(deviceid, "Power", "");
					break;
				case 1:
					deviceController.sendAMPSwitchRequest(deviceid, "F1", "");
					break;
				case 2:
					deviceController.sendAMPSwitchRequest(deviceid, "F2", "");
					break;
				case 3:
					deviceController.sendAMPSwitchRequest(deviceid, "F3", "");
					break;
				case 4:
					deviceController.sendAMPSwitchRequest(deviceid, "PowerOff", "");
					break;
				}
			}
		}
	}
}
