/*
 * Shows a dimmer's detail screen where a seek bar from 0 to 255 stands for a 0 to 100 percent
 * level, with a bulb image whose alpha follows the bar. setData and refreshData turn a stored
 * percentage into bar progress. Releasing the bar turns progress back into a percentage that is
 * sent to the device and stored in the database. The on and off buttons jump straight to 100 and 0
 * percent. setData sets the device id that every request uses, so it has to run before refreshData
 * or any control is used.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talroRio.TalverelApplication;
import com.talroRio.PhoneActivity;
import com.talroRio.R;
import com.talroRio.database.DetailsListItem;
import com.talroRio.webconnection.DeviceController;

import java.io.IOException;
import java.io.InputStream;

public class MultilevelSwitch extends BaseLayout implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {

	String TAG = "MultilevelSwitch";
	View multilevelSwitchView;
	PhoneActivity activity;
	Context context;
	TalverelApplication application;
	Button on;
	Button off;
	int oldValue;
	SeekBar seekBar;
	AssetManager assetManager;
	DeviceController deviceController;
	ImageView deviceIcon;
	Button backZoneButton;
	TextView deviceDetailsHeader;
	private int deviceid;
	String zoneName;
	TextView status;
	ImageView bulbOn;

	public MultilevelSwitch(PhoneActivity activity,
			DetailsListItem detailsListItem, String zoneName) {
		super(activity);
		this.activity = activity;
		this.context = activity;
		application = (TalverelApplication) activity.getApplication();
		LayoutInflater inflater = activity.getLayoutInflater();

		multilevelSwitchView = inflater.inflate(
				R.layout.controls_fragment_layout_multilevel, null);
		addView(multilevelSwitchView);
		assetManager = context.getAssets();
		deviceIcon = (ImageView) findViewById(R.id.deviceIcon);
		status = (TextView) findViewById(R.id.status);
		bulbOn = (ImageView) findViewById(R.id.bulbOn);
		backZoneButton = (Button) findViewById(R.id.backZoneButton);
		backZoneButton.setOnClickListener(this);
		on = (Button) findViewById(R.id.on);
		on.setOnClickListener(this);
		off = (Button) findViewById(R.id.off);
		off.setOnClickListener(this);
		deviceDetailsHeader = (TextView) findViewById(R.id.deviceDetailsHeader);
		seekBar = (SeekBar) findViewById(R.id.seekBar1);
		seekBar.setOnSeekBarChangeListener(this);
		deviceController = new DeviceController(context);
		// The controller is built while context still holds the activity; context and the asset
		// manager are then switched to the application context.
		context = activity.getApplicationContext();
		assetManager = context.getAssets();
	}

	@Override
	public void refreshData() {
		// Skipped while the application's isRefresh flag is set, leaving the screen as it is.
		if (!application.isRefresh) {
			String deviceStatus = activity.application.getDbConnector()
					.getDeviceStatus(deviceid);
			if (isNumeric(deviceStatus)) {
				status.setText(
						new StringBuilder().append(deviceStatus).append("%")
								.toString());
				// Scales percent to the bar range, rounding up, e.g. 50 gives ceil(127.5) = 128
				// and 100 gives 255.
				int progress = Integer.parseInt(deviceStatus);
				int seekBarProgress = (int) Math
						.ceil((progress * 255.0) / 100);
				setDimmerProgress(seekBarProgress);
			} else {
				// Any non-numeric status is shown as 0% with the bar and bulb at zero.
				status.setText("0%");
				setDimmerProgress(0);
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void setData(DetailsListItem detailsListItem, String zoneName) {
		this.zoneName = zoneName;
		deviceid = detailsListItem.getId();
		backZoneButton.setText(zoneName);
		deviceDetailsHeader.setText(detailsListItem.getName());
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		Paint p = new Paint();
		p.setTextSize(getResources().getDimension(R.dimen.V13dip));
		int buttonWidth = (int) p.measureText(backZoneButton.getText()
				.toString())
				+ (int) getResources().getDimension(R.dimen.V50dip);
		CommonMethods common = new CommonMethods();
		common.setTextToCenter(context, deviceDetailsHeader,
				detailsListItem.getName(), width, buttonWidth);

		if (detailsListItem.getImage() != null) {
			try {
				String image = detailsListItem.getImage();
				InputStream ims = assetManager.open(image + ".png");
				Drawable d = Drawable.createFromStream(ims, null);
				ims.close();
				deviceIcon.setImageDrawable(d);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		} else {
			// Without an item image the Ceiling Light asset is used as the icon.
			try {
				InputStream ims = assetManager.open("Ceiling Light.png");
				Drawable d = Drawable.createFromStream(ims, null);
				ims.close();
				deviceIcon.setImageDrawable(d);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		if (isNumeric(detailsListItem.getDeviceStatus())) {
			status.setText(new StringBuilder()
					.append(detailsListItem.getDeviceStatus()).append("%")
					.toString());
			int progress = Integer.parseInt(detailsListItem.getDeviceStatus());
			int seekBarProgress = (int) Math
					.ceil((progress * 255.0) / 100);
			setDimmerProgress(seekBarProgress);
		} else {
			status.setText("0%");
			setDimmerProgress(0);
		}

	}

	/**
	 * Parses like Generic.isNumeric, but a null argument's NullPointerException is caught by the
	 * second handler, printed, and false is returned.
	 */
	public static boolean isNumeric(String str) {
		boolean result = false;
		try {
			Double.parseDouble(str);
			result = true;
		} catch (NumberFormatException nfe) {
			result = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.backZoneButton) {
			activity.getPager().setCurrentItem(1);
			removeView(multilevelSwitchView);
		} else if (id == R.id.on) {
			// The whole action, including bar and label, is skipped when no network is available;
			// the device gets level 100 and the database the text "100".
			if (deviceController.isNetworkAvailable()) {
				seekBar.setProgress(255);
				status.setText(new StringBuilder().append("100").append("%")
						.toString());
				setBulbAlpha(255);
				deviceController
						.sendMultilevelSwitchRequest(deviceid, "ON", 100);
				application.getDbConnector().updateDevice(deviceid,
						String.valueOf(100));
			}
		} else if (id == R.id.off) {
			if (deviceController.isNetworkAvailable()) {
				seekBar.setProgress(0);
				status.setText(new StringBuilder().append("0").append("%")
						.toString());
				setBulbAlpha(0);
				deviceController.sendMultilevelSwitchRequest(deviceid, "OFF", 0);
				application.getDbConnector().updateDevice(deviceid,
						String.valueOf(0));
			}
		}
	}

	/**
	 * Keeps the bar and bulb brightness in step; callers pass a value already in the 0 to 255
	 * range.
	 */
	public void setDimmerProgress(int newValue) {
		seekBar.setProgress(newValue);
		setBulbAlpha(newValue);
	}

	public int getDimmerProgress() {
		return seekBar.getProgress();
	}

	public void setBulbAlpha(int level) {
		// ImageView alpha uses the same 0 to 255 scale as the bar, so 0 hides the lit bulb and 255
		// shows it fully.
		bulbOn.setAlpha(level);
	}

	/**
	 * Does nothing while dragging; the level is applied only when the touch ends.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

		oldValue = seekBar.getProgress();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

		// Converts back to percent, rounding up, e.g. progress 128 gives ceil(50.196) = 51 and 255
		// gives 100.
		int progress = seekBar.getProgress();
		setBulbAlpha(progress);
		int progressValueInPercent = (int) Math
				.ceil(((progress / 255.0) * 100));
		// The request and database write happen only with a network, but the label below updates
		// to the new percentage either way.
		if (deviceController.isNetworkAvailable() && application != null) {
			deviceController.sendMultilevelSwitchRequest(deviceid, "ON",
					progressValueInPercent);
			application.getDbConnector().updateDevice(deviceid,
					String.valueOf(progressValueInPercent));
		}
		status.setText(new StringBuilder().append(progressValueInPercent)
				.append("%").toString());

	}

}
