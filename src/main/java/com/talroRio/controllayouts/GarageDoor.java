/*
 * Shows a device's name, icon and stored status, and sends open or close requests for it. The
 * constructor inflates the layout and wires the back, on and off buttons. setData must run before
 * the buttons are used, because it sets deviceid and fills the header, icon and status.
 * refreshData rereads the status for deviceid from the database connector. The on button sends
 * "Open" with 100 and the off button sends "Close" with 0, both only when the network check
 * passes.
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

import java.io.IOException;
import java.io.InputStream;

public class GarageDoor extends BaseLayout implements View.OnClickListener{

	String TAG="GarageHawk";
	private int deviceid;
	Context context;
	View garageHawkSwitchView;
	TextView status,deviceDetailsHeader;
	ImageView deviceIcon;
	Button backZoneButton;
	DeviceController deviceController;
	Button on,off;
	String zoneName;
	AssetManager assetManager;
	PhoneActivity activity;

	public GarageDoor(PhoneActivity activity, DetailsListItem deviceListItemData,String zoneName) {
		super(activity);
		this.activity=activity;
		context=activity;
		LayoutInflater inflater = activity.getLayoutInflater();
		garageHawkSwitchView = inflater.inflate(R.layout.controls_fragment_layout_garagehawk, null);   
		addView(garageHawkSwitchView);
		assetManager = context.getAssets();
		backZoneButton=(Button)this.findViewById(R.id.backZoneButton);
		backZoneButton.setOnClickListener(this);
		deviceController = new DeviceController(context);
		deviceDetailsHeader=(TextView)this.findViewById(R.id.deviceDetailsHeader);
		deviceIcon=(ImageView)this.findViewById(R.id.deviceIcon);
		status=(TextView)this.findViewById(R.id.status);
		on=(Button)this.findViewById(R.id.on);
		on.setOnClickListener(this);
		off=(Button)this.findViewById(R.id.off);
		off.setOnClickListener(this);
		deviceController = new DeviceController(context);
		// From here on, context is the application context; setData reads display metrics through
		// it.
		this.context=activity.getApplicationContext();
		this.assetManager = context.getAssets();

	}



	@Override
	public void refreshData() {
		String deviceStatus=activity.application.getDbConnector().getDeviceStatus(deviceid);
		// deviceid is 0 until setData runs, and a null status shows as the text "null".
		status.setText(""+deviceStatus);
	}

	@Override
	public void setData(DetailsListItem deviceListItemData,String zoneName) {
		try{
			this.zoneName=zoneName;
			this.deviceid=deviceListItemData.getId();
			backZoneButton.setText(zoneName);
			deviceDetailsHeader.setText(deviceListItemData.getName());
			DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
			int screenwidth = dm.widthPixels;

			Paint paint = new Paint();
			paint.setTextSize(this.getResources().getDimension(R.dimen.V13dip));
			int textwidth = (int) paint.measureText(backZoneButton.getText().toString());
			// The header is centred in the space left beside the back button; for example, a 120
			// px button text plus a V50dip of 75 px gives compwidth 195.
			int compwidth = textwidth + (int)this.getResources().getDimension(R.dimen.V50dip);
			CommonMethods cm = new CommonMethods();
			cm.setTextToCenter(context,deviceDetailsHeader, deviceListItemData.getName(),screenwidth, compwidth);
			if(deviceListItemData.getImage() != null)
			{
				try {
					String imagename = deviceListItemData.getImage();
					// The image name is stored without an extension, so ".png" is added; a missing
					// asset throws IOException, which is caught and leaves the icon unchanged.
					InputStream ims = assetManager.open(imagename+".png");
					Drawable d = Drawable.createFromStream(ims, null);
					// The stream is closed only after createFromStream has read it.
					ims.close();
					deviceIcon.setImageDrawable(d);    
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			status.setText(""+deviceListItemData.getDeviceStatus());
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		if(id==R.id.backZoneButton){
			// Returns the pager to page 1 and detaches the inflated view from this layout.
			activity.getPager().setCurrentItem(1);
			this.removeView(garageHawkSwitchView);
		}

		else if (id == R.id.on) {

			if (deviceController.isNetworkAvailable()) {
				// Nothing is sent or shown to the user when the network check fails.
				deviceController.sendGarageHawkSwitchRequest(deviceid, "Open",100);
			}
		}
		else if (id == R.id.off) {

			if (deviceController.isNetworkAvailable()) {
				deviceController.sendGarageHawkSwitchRequest(deviceid, "Close",0);
			}
		}

	}
}
