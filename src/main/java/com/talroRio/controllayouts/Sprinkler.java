/*
 * Shows a sprinkler device and lets the user build one command from spinners, then send it with an
 * apply button. The first spinner picks the command type; the others pick a program number, an on
 * or off state and a skip direction. Each spinner's listener stores its chosen position in a
 * field. onClick later uses those positions as indexes into the string arrays to build the
 * request. Choosing the third command type swaps the visible parameter row. setData must store the
 * device id before refreshData or apply use it, and four inner adapters present the arrays in the
 * spinners.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.talroRio.PhoneActivity;
import com.talroRio.R;
import com.talroRio.database.DetailsListItem;
import com.talroRio.webconnection.DeviceController;

import java.io.IOException;
import java.io.InputStream;

public class Sprinkler extends BaseLayout implements OnClickListener {

	private int deviceid;
	String zoneName, TAG = "Sprinkler";
	/**
	 * Positions 0, 1 and 2 here match the cases in onClick's switch and the position==2 check in
	 * the command listener, so reordering entries changes which request a row sends.
	 */
	String[] commands = {"Program mode","Valve","Skip"};
	/**
	 * Together with turn, these form the PROGRAM and VALVE parameter "mode|state"; program
	 * position 1 with turn position 0 gives "2|ON".
	 */
	String[] programModes = {"1","2","3","4"};
	String[] turn = {"ON","OFF"};
	/**
	 * Entries here are sent unchanged as the SKIP parameter.
	 */
	String[] skip = {"Forward","Backword"};


	PhoneActivity  activity;
	Context context;
	View sprinklerView;
	AssetManager assetManager;
	Button backZoneButton, apply;

	TextView deviceDetailsHeader, sprinklerStatus;
	ImageView deviceIcon;
	Spinner commandMode,programMode,turnMode,skipMode;
	/**
	 * These start at 0 and change only through the spinner listeners, so they always hold an index
	 * within the matching array.
	 */
	private int selectedCommand,selectedProgramMode,selectedTurnMode,selectedSkipMode;
	LinearLayout commandParamHolder,skipParamHolder;
		
	DeviceController deviceController;

	public Sprinkler(PhoneActivity act,DetailsListItem item, String zon) {
		super(act);

		activity = act;
		context = act;
		LayoutInflater myInflater = activity.getLayoutInflater();
		sprinklerView = myInflater.inflate(R.layout.controls_fragment_layout_sprinkler, null);
		addView(sprinklerView);
		// The application context replaces the activity here, and the asset manager and
		// DeviceController are both built from it.
		context = activity.getApplicationContext();
		assetManager = context.getAssets();
		deviceController = new DeviceController(context);
		
		backZoneButton = (Button) findViewById(R.id.backZoneButton);
		backZoneButton.setOnClickListener(this);
		apply = (Button) findViewById(R.id.apply);
		apply.setOnClickListener(this);
		commandParamHolder=(LinearLayout) findViewById(R.id.commandParamHolder);
		skipParamHolder=(LinearLayout) findViewById(R.id.skipParamHolder);

		// device details header
		deviceDetailsHeader = (TextView) findViewById(R.id.deviceDetailsHeader);
		deviceIcon = (ImageView) findViewById(R.id.deviceIcon);
		
		// Getting device status
		sprinklerStatus = (TextView) findViewById(R.id.sprinklerStatus);
		
		// Getting spinner
		commandMode = (Spinner) findViewById(R.id.commandMode);
		commandMode.setAdapter(new MyAdapter());
		// Position 2 shows only the skip row; any other position shows only the program and state
		// row, so the visible row matches what apply reads.
		commandMode.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectedCommand = position;
				if(position==2){
					commandParamHolder.setVisibility(View.GONE);
					skipParamHolder.setVisibility(View.VISIBLE);
				}else{
					skipParamHolder.setVisibility(View.GONE);
					commandParamHolder.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		programMode = (Spinner) findViewById(R.id.programMode);
		programMode.setAdapter(new MyProgramModeAdapter());
		programMode.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectedProgramMode = position;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		turnMode = (Spinner) findViewById(R.id.turnMode);
		turnMode.setAdapter(new MyTurnModeAdapter());
		turnMode.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectedTurnMode = position;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		skipMode = (Spinner) findViewById(R.id.skipMode);
		skipMode.setAdapter(new MySkipAdapter());
		skipMode.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectedSkipMode = position;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	@Override
	public void refreshData() {
		// Concatenating with "" turns a null stored status into the text "null".
		String deviceStatus = activity.application.getDbConnector().getDeviceStatus(deviceid);
		sprinklerStatus.setText(deviceStatus + "");
	}

	@Override
	public void setData(DetailsListItem item, String zon) {
		zoneName = zon;
		deviceid = item.getId();
		backZoneButton.setText(zoneName);
		deviceDetailsHeader.setText(item.getName());
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int widthInPixels = metrics.widthPixels;
		Paint p = new Paint();
		float fontSize = getResources().getDimension(R.dimen.V13dip);
		p.setTextSize(fontSize);
		// Measures the back button's zone text at the V13dip size and adds V50dip, giving
		// setTextToCenter an estimate of the space the button takes beside the header.
		int buttonWidth = (int) p.measureText(backZoneButton.getText().toString());
		buttonWidth += (int) getResources().getDimension(R.dimen.V50dip);
		CommonMethods commonMethods = new CommonMethods();
		commonMethods.setTextToCenter(context, deviceDetailsHeader,item.getName(), widthInPixels, buttonWidth);
        
		if (item.getImage() != null) {
			try {
				String imagename = item.getImage();
				// Opens the image value plus ".png" from assets; an IOException is printed and
				// leaves the icon unchanged.
				InputStream ims = assetManager.open(imagename + ".png");
				Drawable d = Drawable.createFromStream(ims, null);
				ims.close();
				deviceIcon.setImageDrawable(d);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Shows the status carried by the item; a later refreshData replaces it with the stored
		// status for deviceid.
		sprinklerStatus.setText(item.getDeviceStatus());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.backZoneButton) {
			// Moves the pager to page index 1 and detaches the inflated layout.
			activity.getPager().setCurrentItem(1);
			removeView(sprinklerView);
		} else if (id == R.id.apply) {
			// Nothing is sent when the network is unavailable; with command 1, program position 3
			// and turn position 1, the request is "VALVE" with "4|OFF", and command 2 with skip
			// position 0 sends "SKIP" with "Forward".
			if (deviceController.isNetworkAvailable()) {
				switch (selectedCommand) {
				case 0:
					deviceController.sendSprinklerSwitchRequest(deviceid,"PROGRAM", programModes[selectedProgramMode]+"|"+turn[selectedTurnMode]);
					break;
				case 1:
					deviceController.sendSprinklerSwitchRequest(deviceid,"VALVE",programModes[selectedProgramMode]+"|"+turn[selectedTurnMode]);
					break;
				case 2:
					deviceController.sendSprinklerSwitchRequest(deviceid, "SKIP",skip[selectedSkipMode]);
					break;
				default:
					break;
				}

			}
		}
	}
	/**
	 * getItem and getItemId both return the position, so the listener's position is a direct index
	 * into commands.
	 */
	public class MyAdapter extends BaseAdapter{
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
		public View getView(int position, View v, ViewGroup parent) {
			// A recycled row from the spinner is reused; only when none is given is the shared
			// textview layout inflated, and its text is then set either way.
			if(v==null){
				LayoutInflater myInflater = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
				v = myInflater.inflate(R.layout.textview,null);
			}
			TextView tv=(TextView) v.findViewById(R.id.textView);
			tv.setText(commands[position]);
			return v;
		}
	}
	/**
	 * Follows the same pattern as MyAdapter but over programModes, so positions index that array
	 * directly.
	 */
	public class MyProgramModeAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return programModes.length;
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
		public View getView(int position, View v, ViewGroup parent) {
			if(v==null){
				LayoutInflater myInflater = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
				v = myInflater.inflate(R.layout.textview,null);
			}
			TextView tv=(TextView) v.findViewById(R.id.textView);
			tv.setText(programModes[position]);
			return v;
		}
	}
	/**
	 * Follows the same pattern over turn, with position 0 for ON and 1 for OFF.
	 */
	public class MyTurnModeAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return turn.length;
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
		public View getView(int position, View v, ViewGroup parent) {
			if(v==null){
				LayoutInflater myInflater = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
				v = myInflater.inflate(R.layout.textview,null);
			}
			TextView tv=(TextView) v.findViewById(R.id.textView);
			tv.setText(turn[position]);
			return v;
		}
	}
	/**
	 * Follows the same pattern over skip, whose chosen position feeds the SKIP request.
	 */
	public class MySkipAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return skip.length;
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
		public View getView(int position, View v, ViewGroup parent) {
			if(v==null){
				LayoutInflater myInflater = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
				v = myInflater.inflate(R.layout.textview,null);
			}
			TextView tv=(TextView) v.findViewById(R.id.textView);
			tv.setText(skip[position]);
			return v;
		}
	}
}
