/*
 * Builds a tablet control panel for one sprinkler device. The constructor inflates the layout,
 * wires the back and apply buttons, and fills four spinners from fixed string arrays; each
 * spinner's listener stores the chosen position in an int field. setData binds a device (id, name,
 * icon, status), and until it runs deviceid stays 0. On apply, the stored command position picks a
 * PROGRAM, VALVE or SKIP request, whose parameter is built from the other stored positions and
 * sent through DeviceController. refreshData re-reads the status text from the database for the
 * bound id.
 */
package com.talroRio.tablet.controllayouts;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.talroRio.R;
import com.talroRio.database.DetailsListItem;
import com.talroRio.tablet.MainActivityTablet;
import com.talroRio.webconnection.DeviceController;

import java.io.IOException;
import java.io.InputStream;

public class Sprinkler extends BaseLayout implements View.OnClickListener {

	String TAG = "Sprinkler";
	MainActivityTablet activity;
	Context context;
	View sprinklerView;
	DeviceController deviceController;
	AssetManager assetManager;
	Button backZoneButton, apply;
	TextView deviceDetailsHeader,sprinklerStatus;
	ImageView deviceIcon;
	/**
	 * Order matters: position 2 ("Skip") is the one the command listener and onClick treat as the
	 * skip command, and 0 and 1 map to PROGRAM and VALVE.
	 */
	String[] commands = {"Program mode","Valve","Skip"};
	String[] programs = {"1","2","3","4"};
	String[] turn = {"ON","OFF"};
	String[] skip = {"Forward","Backword"};
	Spinner commandMode,programMode,turnMode,skipMode;
	LinearLayout commandParamHolder,skipParamHolder;
	String zoneName;
	/**
	 * These selection indexes start at 0 until a spinner reports a choice. They index commands, programs,
	 * turn and skip directly, so each array must stay in the same order as its adapter.
	 */
	private int deviceid,selectedCommand,selectedProgramMode,selectedSkipMode,selectedTurnMode;

	public Sprinkler(MainActivityTablet activity,DetailsListItem detailsListItem,String zoneName) {
		super(activity);
		this.activity = activity;
		context = activity;
		LayoutInflater inflater = activity.getLayoutInflater();
		sprinklerView = inflater.inflate(R.layout.controls_fragment_layout_tablet_sprinkler, null);
		addView(sprinklerView);
		// From here on context is the application context, used for assets, DeviceController and
		// display metrics; the adapters still inflate through activity.
		context = activity.getApplicationContext();
		assetManager = context.getAssets();
		deviceController = new DeviceController(context);
		backZoneButton  = (Button)findViewById(R.id.backZoneButton);
		backZoneButton.setOnClickListener(this);
		// The cast requires backZoneButton's direct parent in the inflated layout to be a
		// RelativeLayout, or construction fails with a ClassCastException.
		new CommonMethods().setTouchDelegate((RelativeLayout) backZoneButton.getParent(), backZoneButton, 10, 10, 10, 10);
		apply = (Button)findViewById(R.id.apply);
		apply.setOnClickListener(this);
		commandParamHolder = (LinearLayout)findViewById(R.id.commandParamHolder);
		skipParamHolder = (LinearLayout)findViewById(R.id.skipParamHolder);
		deviceDetailsHeader = (TextView)findViewById(R.id.deviceDetailsHeader);
		deviceIcon = (ImageView)findViewById(R.id.deviceIcon);
		sprinklerStatus = (TextView)findViewById(R.id.sprinklerStatus);
		commandMode = (Spinner)findViewById(R.id.commandMode);
		commandMode.setAdapter(new MyAdapter());
		commandMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Positions 0 and 1 share the program and turn panel, and their values feed the
				// same parameter string in onClick.
				selectedCommand = position;
				// the "Skip" command uses its own parameter panel
				if(position==2) {
					commandParamHolder.setVisibility(View.GONE);
					skipParamHolder.setVisibility(View.VISIBLE);
				}else {
					skipParamHolder.setVisibility(View.GONE);
					commandParamHolder.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		programMode = (Spinner)findViewById(R.id.programMode);
		programMode.setAdapter(new MyProgramModeAdapter());
		programMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectedProgramMode = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		turnMode = (Spinner)findViewById(R.id.turnMode);
		turnMode.setAdapter(new MyTurnModeAdapter());
		turnMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectedTurnMode = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		skipMode = (Spinner)findViewById(R.id.skipMode);
		skipMode.setAdapter(new MySkipAdapter());
		skipMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectedSkipMode = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	/**
	 * Backs commandMode. getItem returns the boxed position rather than the label, so the labels
	 * are read from commands by index.
	 */
	public class MyAdapter extends BaseAdapter {

		/**
		 * @return a number - the number of views in the list
		 */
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
			// A recycled row view is reused as is and only its text is replaced; a new one is
			// inflated from the textview layout with no parent.
			if(v==null) {
				LayoutInflater inflater = (LayoutInflater)activity.
						getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.textview, null);
			}
			TextView tv = (TextView)v.findViewById(R.id.textView);
			tv.setText(commands[position]);
			return v;
		}
	}
	/**
	 * Same pattern as MyAdapter, over programs, for programMode.
	 */
	public class MyProgramModeAdapter extends BaseAdapter {

		/**
		 * @return a number - the number of views in the list
		 */
		@Override
		public int getCount() {
			return programs.length;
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
			if(v==null) {
				LayoutInflater inflater = (LayoutInflater)activity.
						getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.textview, null);
			}
			TextView tv = (TextView)v.findViewById(R.id.textView);
			tv.setText(programs[position]);
			return v;
		}
	}
	/**
	 * Same pattern over turn, for turnMode; position 0 is "ON", 1 is "OFF".
	 */
	public class MyTurnModeAdapter extends BaseAdapter {

		/**
		 * @return a number - the number of views in the list
		 */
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
			if(v==null) {
				LayoutInflater inflater = (LayoutInflater)activity.
						getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.textview, null);
			}
			TextView tv = (TextView)v.findViewById(R.id.textView);
			tv.setText(turn[position]);
			return v;
		}
	}
	/**
	 * Same pattern over skip, for skipMode.
	 */
	public class MySkipAdapter extends BaseAdapter {

		/**
		 * @return a number - the number of views in the list
		 */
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
			if(v==null) {
				LayoutInflater inflater = (LayoutInflater)activity.
						getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.textview, null);
			}
			TextView tv = (TextView)v.findViewById(R.id.textView);
			tv.setText(skip[position]);
			return v;
		}
	}
	@Override
	public void refreshData() {
		// Reads the status for the id stored by setData, so before setData this queries id 0.
		String msg = activity.application.getDbConnector().getDeviceStatus(deviceid);
		// String.valueOf turns a null status into the text "null" instead of throwing.
		sprinklerStatus.setText(String.valueOf(msg));
	}
	@Override
	public void setData(DetailsListItem detailsListItem,String zoneName) {
		this.zoneName = zoneName;
		// deviceid is what refreshData and every apply request use, so setData must precede them.
		deviceid = detailsListItem.getId();
		backZoneButton.setText(zoneName);
		deviceDetailsHeader.setText(detailsListItem.getName());
		DisplayMetrics outMetrics = context.getResources().getDisplayMetrics();
		int width;
		// The width passed for centering the header is the screen width, minus the V250dip
		// dimension in landscape.
		if(activity.isLandScape) {
			width = outMetrics.widthPixels - (int)getResources().getDimension(R.dimen.V250dip);
		}else {
			width = outMetrics.widthPixels;
		}
		Paint paint = new Paint();
		paint.setTextSize(getResources().getDimension(R.dimen.V13dip));
		// buttonSize is the zone name's width measured at V13dip text size plus V50dip; with a 120
		// px measurement and a 75 px V50dip it is 195.
		int buttonSize = (int)paint.measureText(backZoneButton.getText().toString()) + 
				(int)getResources().getDimension(R.dimen.V50dip);
		new CommonMethods().setTextToCenter(context, deviceDetailsHeader, detailsListItem.getName(), width,buttonSize);
		// The icon is loaded only when an image name is set, from the asset named image + ".png";
		// an IOException is printed and the previous icon stays.
		if(detailsListItem.getImage()!=null) {
			try {
				String image = detailsListItem.getImage();
				InputStream ims = assetManager.open(image+".png");
				Drawable d = Drawable.createFromStream(ims, null);
				// The stream is closed once decoded, since the Drawable no longer needs it.
				ims.close();
				deviceIcon.setImageDrawable(d);
			}catch(IOException e) {
				e.printStackTrace();
			}
		}
		sprinklerStatus.setText(detailsListItem.getDeviceStatus());
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.backZoneButton) {
			// Returns the pager to page 0, then detaches the inflated sprinkler view from this
			// layout.
			activity.getPager().setCurrentItem(0);
			removeView(sprinklerView);
		}else if(id == R.id.apply) {
			// With no network nothing is sent and the user gets no feedback.
			if(deviceController.isNetworkAvailable()) {
				// A selectedCommand outside 0–2 matches no case and sends nothing.
				switch(selectedCommand) {
				case 0:
					// The parameter joins program label and turn label with "|"; program position
					// 2 and turn position 1 give "3|OFF".
					deviceController.sendSprinklerSwitchRequest(deviceid, "PROGRAM", programs[selectedProgramMode]+"|"+turn[selectedTurnMode]);
					break;
				case 1:
					// VALVE reuses the programs labels and the turn choice, so its parameter has
					// the same shape as PROGRAM's.
					deviceController.sendSprinklerSwitchRequest(deviceid, "VALVE", programs[selectedProgramMode]+"|"+turn[selectedTurnMode]);
					break;
				case 2:
					// Sends the skip label itself, "Forward" or "Backword", spelled exactly as in
					// the skip array.
					deviceController.sendSprinklerSwitchRequest(deviceid, "SKIP", skip[selectedSkipMode]);
					break;
				}
			}
		}
	}
}
