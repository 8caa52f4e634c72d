/*
 * Shows a detail panel for a shade device with Open, Close and Stop buttons. setData stores the
 * device id and fills the back button, the centred header, the icon and the status. Each button
 * then sends its command through DeviceController when a network is available. refreshData rereads
 * the status from the database for the id that setData stored. The back button returns the pager
 * to page 0 and removes the inflated layout.
 */
package com.talroRio.tablet.controllayouts;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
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

public class SHADES extends BaseLayout implements View.OnClickListener {

	String TAG = "VeraLuupSHADES";
	MainActivityTablet activity;
	Context context;
	TextView status, deviceDetailsHeader;
	ImageView deviceIcon;
	Button backZoneButton, open, close, stop;
	private int deviceid;
	String zoneName;
	View shadesSwitchView;
	AssetManager assetManager;

	DeviceController deviceController;

	public SHADES(MainActivityTablet activity, DetailsListItem detailsListItem,	String zoneName) {
		super(activity);
		this.activity = activity;
		this.context = activity;
		LayoutInflater inflater = this.activity.getLayoutInflater();
		shadesSwitchView = inflater.inflate(R.layout.controls_fragment_layout_tablet_veraluup_shades, null);
		this.addView(shadesSwitchView);
		assetManager = this.context.getAssets();

		// The back, open, close and stop buttons all report to this class's onClick, where the
		// view id decides the action.
		backZoneButton = (Button) this.findViewById(R.id.backZoneButton);
		backZoneButton.setOnClickListener(this);

		CommonMethods commonMethods = new CommonMethods();
		// Enlarges the back button's touch area by 10 on each side; its parent must be a
		// RelativeLayout or the cast throws.
		commonMethods.setTouchDelegate((RelativeLayout) backZoneButton.getParent(),backZoneButton, 10, 10, 10, 10);
		
		deviceController = new DeviceController(this.context);
		deviceDetailsHeader = (TextView) this.findViewById(R.id.deviceDetailsHeader);
		deviceIcon = (ImageView) this.findViewById(R.id.deviceIcon);
		status = (TextView) this.findViewById(R.id.status);

		open = (Button) this.findViewById(R.id.open);
		open.setOnClickListener(this);
		close = (Button) this.findViewById(R.id.close);
		close.setOnClickListener(this);
		stop = (Button) this.findViewById(R.id.stop);
		stop.setOnClickListener(this);

		deviceController = new DeviceController(this.context);
		// From here on, context is the application context, so setData reads display metrics and
		// assets through it rather than through the activity.
		context = activity.getApplicationContext();
		assetManager = context.getAssets();
	}

	@Override
	public void refreshData() {
		// Before setData runs, deviceid is the int default 0.
		String string = activity.application.getDbConnector().getDeviceStatus(deviceid);
		status.setText("" + string);
	}

	@Override
	public void setData(DetailsListItem detailsListItem, String zoneName) {
		try {
			this.zoneName = zoneName;
			this.deviceid = detailsListItem.getId();
			backZoneButton.setText(zoneName);
			deviceDetailsHeader.setText(detailsListItem.getName());
			// Example: on a 1280-pixel landscape screen where V250dip is 400 pixels, the header is
			// centred in 880 pixels beside a back button sized from its text plus V50dip.
			DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
			int visibleArea = displaymetrics.widthPixels;
			if (activity.isLandScape) {
				visibleArea = displaymetrics.widthPixels - (int) (getResources().getDimension(R.dimen.V250dip));
			}
			Paint paint = new Paint();
			paint.setTextSize(getResources().getDimension(R.dimen.V13dip));
			int lengthofBackbuttonText = (int) paint.measureText(backZoneButton.getText().toString());
			int backButtonWidth = lengthofBackbuttonText + (int) (getResources().getDimension(R.dimen.V50dip));
			CommonMethods commonMethods = new CommonMethods();
			commonMethods.setTextToCenter(context, deviceDetailsHeader,detailsListItem.getName(), visibleArea, backButtonWidth);
			// An image name with no matching .png asset throws IOException, which is printed and
			// leaves the icon unchanged.
			if (detailsListItem.getImage() != null) {
				try {
					String imageName = detailsListItem.getImage();
					InputStream ims = assetManager.open(imageName + ".png");
					Drawable d = Drawable.createFromStream(ims,null);
					ims.close();
					deviceIcon.setImageDrawable(d);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			status.setText(detailsListItem.getDeviceStatus() + "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		// Open sends the value 100 while Close and Stop send 0. Without a network a tap sends
		// nothing and gives no feedback.
		int itemId = view.getId();
		if (itemId == R.id.backZoneButton) {
			CustomViewPager pager = activity.getPager();
			pager.setCurrentItem(0);
			removeView(shadesSwitchView);
		} else if (itemId == R.id.open) {
			if (deviceController.isNetworkAvailable()) {
				deviceController.sendVeraLuupShadesSwitchRequest(deviceid, "Open", 100);
			}
		} else if (itemId == R.id.close) {
			if (deviceController.isNetworkAvailable()) {
				deviceController.sendVeraLuupShadesSwitchRequest(deviceid, "Close", 0);
			}
		} else if (itemId == R.id.stop) {
			if (deviceController.isNetworkAvailable()) {
				deviceController.sendVeraLuupShadesSwitchRequest(deviceid, "Stop", 0);
			}
		}
	}
}
