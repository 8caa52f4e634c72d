/*
 * Shows and controls one blind device. The constructor inflates the layout and wires the open,
 * close, stop and back buttons. setData fills the header, icon and raw status text from a
 * DetailsListItem. refreshData rereads the status string for the same deviceid from the database
 * connector. Each command button sends a shades request through DeviceController, but only while
 * the network is available. Otherwise the press does nothing.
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

public class Blind extends BaseLayout implements View.OnClickListener
{
	TextView deviceDetailsHeader,status;
	Button backZoneButton,open,close,stop;
	String TAG="VeraLuupSHADES";
	ImageView deviceIcon;
	String zoneName;
	DeviceController deviceController;
	MainActivityTablet activity;
	Context context;
	View blindSwitchView;
	AssetManager assetManager;	
	private int deviceid;
	public Blind(MainActivityTablet activity, DetailsListItem detailsListItem,String zoneName)
	{
		super(activity);
		this.activity=activity;
		this.context=activity;
		LayoutInflater inflater = activity.getLayoutInflater();
		blindSwitchView = inflater.inflate(R.layout.controls_fragment_layout_tablet_blind_ocs, null);	
		// The inflated view is added before the findViewById calls, because those calls search
		// this layout's children.
		addView(blindSwitchView);
		assetManager=context.getAssets();
		backZoneButton=(Button)findViewById(R.id.backZoneButton);
		backZoneButton.setOnClickListener(this);
		CommonMethods cm=new CommonMethods();
		cm.setTouchDelegate((RelativeLayout)backZoneButton.getParent(),backZoneButton,10,10,10,10);
		deviceController=new DeviceController(context);
		deviceDetailsHeader=(TextView)findViewById(R.id.deviceDetailsHeader);
		deviceIcon=(ImageView)findViewById(R.id.deviceIcon);
		status=(TextView)findViewById(R.id.status);
		open=(Button)findViewById(R.id.open);
		open.setOnClickListener(this);
		close=(Button)findViewById(R.id.close);
		close.setOnClickListener(this);
		stop=(Button)findViewById(R.id.stop);
		stop.setOnClickListener(this);
		deviceController=new DeviceController(context);
		// From here on, context is the application context. setData reads display metrics and
		// assets, and centres the header, through it.
		context=activity.getApplicationContext();
		assetManager=context.getAssets();
	}
	@Override
	public void refreshData() 
	{
		String string=activity.application.getDbConnector().getDeviceStatus(deviceid);
		// Concatenating with "" makes a null status display as the text "null" instead of
		// throwing.
		status.setText(""+string);
	}
	@Override
	public void setData(DetailsListItem detailsListItem,String zoneName)
	{
		try
		{
			this.zoneName=zoneName;
			deviceid=detailsListItem.getId();
			backZoneButton.setText(zoneName);
			deviceDetailsHeader.setText(detailsListItem.getName());
			DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
			int width = displayMetrics.widthPixels;
			// In landscape, V250dip is taken off the screen width before the header is centred
			// next to the back button.
			if(activity.isLandScape)
			{
				width=width - (int)(getResources().getDimension(R.dimen.V250dip));	
			}
			Paint p = new Paint();             
			p.setTextSize(getResources().getDimension(R.dimen.V13dip));	
			// The button's width is estimated as the zone name measured at V13dip text size plus
			// V50dip.
			int buttonWidth=(int) p.measureText(backZoneButton.getText().toString()) + (int) (getResources().getDimension(R.dimen.V50dip));
			CommonMethods commonMethods=new CommonMethods();
			commonMethods.setTextToCenter(context, deviceDetailsHeader, detailsListItem.getName(), width, buttonWidth);
			if(detailsListItem.getImage()!=null)
			{
				try 
				{
					String image=detailsListItem.getImage();
					// The stored image name gets ".png" added and is opened from assets. A missing
					// file is printed and the default icon stays.
					InputStream ims = assetManager.open(image+".png");
					Drawable d=Drawable.createFromStream(ims, null);
					ims.close();
					deviceIcon.setImageDrawable(d);
				}
				catch (IOException ex) 
				{
					ex.printStackTrace();
				}			
			}
			status.setText(""+detailsListItem.getDeviceStatus());
		}
		catch(Exception e){e.printStackTrace();}
	}
	@Override
	public void onClick(View v) 
	{
		int id=v.getId();
		if(id==R.id.backZoneButton)
		{	
			CustomViewPager pager=activity.getPager();
			pager.setCurrentItem(0);
			// The back button shows pager page 0 and detaches the inflated content from this
			// layout.
			removeView(blindSwitchView);
		}
		else if(id==R.id.open)
		{
			if(deviceController.isNetworkAvailable())
			{
				// Open passes 100 as the third argument, while Close and Stop both pass 0.
				deviceController.sendVeraLuupShadesSwitchRequest(deviceid, "Open", 100);
			}
		}
		else if(id==R.id.close)
		{
			if(deviceController.isNetworkAvailable())
			{
				deviceController.sendVeraLuupShadesSwitchRequest(deviceid, "Close", 0);
			}
		}
		else if(id==R.id.stop)
		{
			if(deviceController.isNetworkAvailable())
			{
				deviceController.sendVeraLuupShadesSwitchRequest(deviceid, "Stop", 0);
			}
		}		
	}
}
