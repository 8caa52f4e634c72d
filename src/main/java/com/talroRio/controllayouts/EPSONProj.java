/*
 * Builds a detail panel that lets the user pick one of five commands from a spinner and send the
 * chosen one for a single device. The constructor inflates the layout and wires the back button,
 * the apply button and the spinner, whose listener keeps the chosen position in selectedItem.
 * setData must run before apply is used, because it sets deviceid and also fills the header, icon
 * and status. refreshData rereads the stored status for deviceid, and onClick turns selectedItem
 * into a command name sent through DeviceController only when the network check passes.
 */
package com.talroRio.controllayouts;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talroRio.PhoneActivity;
import com.talroRio.R;
import com.talroRio.database.DetailsListItem;
import com.talroRio.webconnection.DeviceController;

import java.io.IOException;
import java.io.InputStream;

public class EPSONProj extends BaseLayout implements View.OnClickListener{

	String TAG="EPSONProj";
	private int deviceid;
	Context context;
	View epsonProjSwitchView;
	TextView status,deviceDetailsHeader;
	ImageView deviceIcon;
	Button backZoneButton,apply;
	DeviceController deviceController;
	String zoneName;
	AssetManager assetManager;
	PhoneActivity activity;
	Spinner commandMode;
	/**
	 * Starts at 0, so it matches the first entry of commands until the spinner reports another
	 * position.
	 */
	private int selectedItem;
	/**
	 * The adapter shows these labels by index, and onClick maps the same index to the string it
	 * sends; a new entry needs a matching case there, or apply sends nothing for it.
	 */
	String[] commands={"Power","F1","F2","F3","Power Off"};

	public EPSONProj(PhoneActivity activity, DetailsListItem deviceListItemData,String zoneName) {
		super(activity);
		this.activity=activity;
		context=activity;
		LayoutInflater inflater = activity.getLayoutInflater();
		epsonProjSwitchView = inflater.inflate(R.layout.controls_fragment_layout_door_lock, null);   
		addView(epsonProjSwitchView);
		assetManager = context.getAssets();
		backZoneButton=(Button)this.findViewById(R.id.backZoneButton);
		backZoneButton.setOnClickListener(this);
		deviceDetailsHeader=(TextView)this.findViewById(R.id.deviceDetailsHeader);
		deviceIcon=(ImageView)this.findViewById(R.id.deviceIcon);
		status=(TextView)this.findViewById(R.id.status);
		apply=(Button)this.findViewById(R.id.apply);
		apply.setOnClickListener(this);
		deviceController = new DeviceController(context);
		// From here on, context is the application context; setData reads display metrics through
		// it.
		this.context=activity.getApplicationContext();
		this.assetManager = context.getAssets();
		commandMode=(Spinner)this.findViewById(R.id.commandMode);
		commandMode.setAdapter(new MyAdapter());
		commandMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				selectedItem=position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}




	@Override
	public void refreshData() {
		// deviceid stays 0 until setData has run.
		String deviceStatus=activity.application.getDbConnector().getDeviceStatus(deviceid);
		// String concatenation turns a null status into the text "null" instead of throwing.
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
			cm.setTextToCenter(context,deviceDetailsHeader, deviceListItemData.getName(),screenwidth,compwidth);
			if(deviceListItemData.getImage() != null)
			{
				try {
					String imagename = deviceListItemData.getImage();
					// The stored image name has no extension, so "projector" opens the asset
					// "projector.png"; a missing asset throws IOException, which is caught and
					// leaves the icon unchanged.
					InputStream ims = assetManager.open(imagename+".png");
					Drawable d = Drawable.createFromStream(ims, null);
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
			this.removeView(epsonProjSwitchView);
		}

		else if (id == R.id.apply) {

			if (deviceController.isNetworkAvailable()) {
				// A position outside 0 to 4 sends nothing, and nothing is shown when the network
				// check fails.
				switch(selectedItem){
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
					// The spinner label is "Power Off", but the string sent is "PowerOff".
					deviceController.sendAMPSwitchRequest(deviceid, "PowerOff", "");
					break;
					
					
					
				}
			
			}
		}
	}
/**
 * Uses the position itself as both the item and its id; getView reuses convertView and inflates
 * the textview layout only when none is passed in.
 */
public	class MyAdapter extends BaseAdapter
{

	@Override
	public int getCount() {
		return commands.length;
	}

	@Override
	public Object getItem(int position) {
			return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv;
		View v=convertView;
		if(v==null)
		{
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.textview, null);
		}
		tv=(TextView)v.findViewById(R.id.textView);
		tv.setText(commands[position]);

		return v;
	}
	
}
}
