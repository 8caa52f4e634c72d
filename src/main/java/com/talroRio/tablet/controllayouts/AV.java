/*
 * Builds a tablet control panel for one device: it inflates the amp layout, fills a spinner with
 * command labels from the module command group, and sends the chosen command for the device when
 * Apply is pressed. The constructor wires the views and builds the parallel arrays label and
 * commandValue. setData then supplies the device id, name, icon and status, and refreshData
 * re-reads the status from the database for that id. The spinner listener stores the chosen
 * position in selectedItem, which onClick uses to index commandValue.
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
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.talroRio.R;
import com.talroRio.database.Command;
import com.talroRio.database.CommandValue;
import com.talroRio.database.DetailsListItem;
import com.talroRio.database.ModuleCommandGroup;
import com.talroRio.tablet.MainActivityTablet;
import com.talroRio.webconnection.DeviceController;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class AV extends BaseLayout implements View.OnClickListener {

	MainActivityTablet activity;
	Context context;
	View denonAMPSwitchView;
	Button backZoneButton, apply;
	TextView deviceDetailsHeader, status;
	ImageView deviceIcon;
	AssetManager assetManager;
	DeviceController deviceController;
	String zoneName;
	/**
	 * Stays 0 until setData runs; refreshData and the Apply request both use it.
	 */
	private int deviceid;
	ModuleCommandGroup commandGroup;
	String TAG="AV";
	String[] commands = { "Power", "Volume Up", "Volume Down", "F1", "F2",
			"F3", "F4", "F5", "Power Off" };
	/**
	 * Starts at 0 and follows the spinner listener, so Apply sends row 0 until another row is
	 * picked.
	 */
	private int selectedItem;

	private ArrayList<String> AllowedCmds;

	private ArrayList<Command> Commands;
	Spinner commandMode;

	/**
	 * Filled in the constructor as parallel arrays: slot i holds the row label shown in the
	 * spinner and the allowed command string sent for that row.
	 */
	String[] label, commandValue;

	public AV(MainActivityTablet activity, DetailsListItem detailsListItem,
			ModuleCommandGroup cgl, String zoneName) {
		super(activity);

		this.activity = activity;
		context = activity;
		this.commandGroup = cgl;
		LayoutInflater inflater = activity.getLayoutInflater();
		denonAMPSwitchView = inflater.inflate(
				R.layout.controls_fragment_layout_tablet_amp, null);
		addView(denonAMPSwitchView);

		assetManager = context.getAssets();

		backZoneButton = (Button) findViewById(R.id.backZoneButton);
		backZoneButton.setOnClickListener(this);

		// Increase button's touch area
		CommonMethods commonMethods = new CommonMethods();
		commonMethods.setTouchDelegate((RelativeLayout) backZoneButton
				.getParent(), backZoneButton, 10, 10, 10, 10);

		deviceDetailsHeader = (TextView) findViewById(R.id.deviceDetailsHeader);

		deviceIcon = (ImageView) findViewById(R.id.deviceIcon);

		status = (TextView) findViewById(R.id.status);
		apply = (Button) findViewById(R.id.apply);
		apply.setOnClickListener(this);

		deviceController = new DeviceController(context);

		// The DeviceController already holds the activity context; from here on, context and
		// assetManager refer to the application context, which setData uses for display metrics
		// and asset images.
		context = activity.getApplicationContext();
		assetManager = context.getAssets();

		commandMode = (Spinner) findViewById(R.id.commandMode);

		// getting allowed command list
		AllowedCmds = this.commandGroup.getAllowedCmds();

		// getting command list
		Commands = this.commandGroup.getCommands();

		// Entries are paired by index, so row i takes its label from Commands[i] and its value
		// from AllowedCmds[i]. An exception stops the loop and is printed, leaving later slots
		// null.
		try {
			int length = AllowedCmds.size();

			label = new String[length];
			commandValue = new String[length];

			for (int i = 0; i < length; i++) {

				CommandValue commandObj = Commands.get(i).getCommandValue();

				label[i] = commandObj.getCommandValueLabel();
				commandValue[i] = AllowedCmds.get(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Setting Adapter
		commandMode.setAdapter(new MyAdapter());

		commandMode
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						selectedItem = position;

					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

	}

	/**
	 * Feeds the spinner from label, so the row count is label.length and each row's position
	 * matches its commandValue slot.
	 */
	public class MyAdapter extends BaseAdapter {
		public int getCount() {

			return label.length;
		}

		public Object getItem(int position) {

			return position;
		}

		public long getItemId(int position) {

			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;

			// A recycled row view is reused as is; only a new one is inflated, and the text is set
			// in both cases.
			if (v == null) {

				LayoutInflater inflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				v = inflater.inflate(R.layout.textview, null);

			}

			TextView tv = (TextView) v.findViewById(R.id.textView);

			tv.setText(label[position]);

			return v;
		}
	}

	public void refreshData() {

		// Uses the id from the last setData call, so it should run after setData.
		String deviceStatus = activity.application.getDbConnector()
				.getDeviceStatus(deviceid);
		status.setText(deviceStatus + "");
	}

	public void setData(DetailsListItem detailsList, String zoneName) {
		try {
			this.zoneName = zoneName;
			deviceid = detailsList.getId();

			backZoneButton.setText(zoneName);
			deviceDetailsHeader.setText(detailsList.getName());

			DisplayMetrics displaymetrics = context.getResources()
					.getDisplayMetrics();
			int textViewWidth;

			// In landscape the header width is the screen width minus V250dip; for example, 1280
			// px minus a V250dip of 375 px gives 905 px. In portrait the full width is used.
			if (activity.isLandScape)
				textViewWidth = displaymetrics.widthPixels
						- (int) getResources().getDimension(
								R.dimen.V250dip);
			else
				textViewWidth = displaymetrics.widthPixels;

			Paint textPaint = new Paint();
			textPaint.setTextSize(getResources().getDimension(
					R.dimen.V13dip));
			// The zone name's width at V13dip text size plus V50dip gives the left inset passed
			// with the header width to setTextToCenter.
			int leftEqualWidth = (int) textPaint.measureText(backZoneButton
					.getText().toString())
					+ (int) getResources().getDimension(
							R.dimen.V50dip);

			CommonMethods commonMethods = new CommonMethods();
			commonMethods.setTextToCenter(context, deviceDetailsHeader,
					detailsList.getName(), textViewWidth, leftEqualWidth);

			if (detailsList.getImage() != null)
				try {

					String ims = detailsList.getImage();
					// The image name gets ".png" appended and is read from assets. On an
					// IOException the icon keeps its previous drawable, and a null image skips
					// this step.
					InputStream istream = assetManager.open(ims + ".png");
					Drawable d = Drawable.createFromStream(istream, null);
					istream.close();
					deviceIcon.setImageDrawable(d);

				} catch (IOException ex) {
					ex.printStackTrace();

				}

			// Appending "" turns a null status into the text "null".
			status.setText(detailsList.getDeviceStatus() + "");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void onClick(View v) {

		int id = v.getId();

		if (id == R.id.backZoneButton) {

			activity.getPager().setCurrentItem(0);
			// Detaches the inflated panel from this layout after the pager goes back to its first
			// page.
			removeView(denonAMPSwitchView);

		} else if (id == R.id.apply) {

			// With no network, or no command to pick, the click does nothing; the request is
			// neither sent nor queued.
			if (deviceController.isNetworkAvailable() && selectedItem < commandValue.length)
				deviceController.sendAMPSwitchRequest(deviceid,
						commandValue[selectedItem], "");

		}

	}


}
