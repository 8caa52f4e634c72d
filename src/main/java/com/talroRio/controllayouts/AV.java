/*
 * Builds a device control page that lets the user pick one of the command group's allowed commands
 * from a spinner and send it to the device. The constructor inflates the layout, wires the back
 * and apply buttons, and fills two parallel arrays: display labels and raw command strings. The
 * inner adapter and the click handler both index these arrays by the same spinner position.
 * setData must run before a command is sent, because it stores the device id that apply and
 * refreshData use.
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
import com.talroRio.database.Command;
import com.talroRio.database.CommandValue;
import com.talroRio.database.DetailsListItem;
import com.talroRio.database.ModuleCommandGroup;
import com.talroRio.webconnection.DeviceController;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class AV extends BaseLayout implements View.OnClickListener {

	String TAG = "AV";

	String zoneName;

	private ArrayList<String> AllowedCmds;
	private ArrayList<Command> Commands;

	private int deviceid;

	/**
	 * Spinner position last reported by the selection listener; it is 0 until a selection event
	 * arrives, so apply then uses the first entry.
	 */
	private int selectedItem;

	String commands[] = { "Power", "Volume Up", "Volume Down", "F1", "F2",
			"F3", "F4", "F5", "Power Off" };

	PhoneActivity activity;
	ModuleCommandGroup commandGroup;
	Context context;
	View denonAMPSwitchView;
	AssetManager assetManager;

	Button backZoneButton;
	TextView deviceDetailsHeader;
	ImageView deviceIcon;
	TextView status;
	Button apply;
	DeviceController deviceController;

	Spinner commandMode;

	/**
	 * Parallel arrays of equal length: label[i] is shown in spinner row i, and commandValue[i] is
	 * the string sent for that row.
	 */
	String label[];
	String commandValue[];

	public AV(PhoneActivity activity, DetailsListItem detailsListItem,
			ModuleCommandGroup commandGroup, String zoneName) {
		super(activity);

		this.activity = activity;
		this.context = activity;
		this.commandGroup = commandGroup;

		LayoutInflater inflater = activity.getLayoutInflater();
		denonAMPSwitchView = inflater.inflate(
				R.layout.controls_fragment_layout_amp, null);
		addView(denonAMPSwitchView);

		assetManager = context.getAssets();

		backZoneButton = (Button) findViewById(R.id.backZoneButton);
		backZoneButton.setOnClickListener(this);

		deviceDetailsHeader = (TextView) findViewById(R.id.deviceDetailsHeader);
		deviceIcon = (ImageView) findViewById(R.id.deviceIcon);
		status = (TextView) findViewById(R.id.status);
		apply = (Button) findViewById(R.id.apply);
		apply.setOnClickListener(this);

		deviceController = new DeviceController(context);

		// The controller above was built with the activity itself; from here on, context is the
		// application context, which the asset manager and setData's display metrics use.
		context = activity.getApplicationContext();
		assetManager = context.getAssets();

		commandMode = (Spinner) findViewById(R.id.commandMode);
		AllowedCmds = this.commandGroup.getAllowedCmds();
		Commands = this.commandGroup.getCommands();

		try {
			CommandValue command;

			// The length comes from the allowed-command list, and Commands is read at the same
			// indexes, so entry i of both lists describes the same spinner row.
			int length = AllowedCmds.size();

			label = new String[length];
			commandValue = new String[length];

			for (int i = 0; i < length; i++) {
				command = Commands.get(i).getCommandValue();
				label[i] = command.getCommandValueLabel();
				commandValue[i] = AllowedCmds.get(i);
			}

		} catch (Exception e) {

			e.printStackTrace();
		}

		// The adapter reads label directly, so it is attached only after the arrays are filled.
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
	 * Re-reads the stored status of the current device from the database and shows it; deviceid is
	 * set only by setData, so that must have run first.
	 */
	public void refreshData() {
		String deviceStatus = this.activity.application.getDbConnector()
				.getDeviceStatus(this.deviceid);
		this.status.setText(deviceStatus + "");
	}

	/**
	 * Stores the device id and zone name, then fills the back button, header, icon and status; any
	 * exception is printed and leaves the remaining views as they were.
	 */
	public void setData(DetailsListItem detailsListItem, String zoneName) {
		try {
			this.zoneName = zoneName;
			this.deviceid = detailsListItem.getId();

			backZoneButton.setText(zoneName);

			deviceDetailsHeader.setText(detailsListItem.getName());
			DisplayMetrics metrics = context.getResources()
					.getDisplayMetrics();
			int width = metrics.widthPixels;
			Paint p = new Paint();
			p.setTextSize(getResources().getDimension(R.dimen.V13dip));
			// Estimated back-button width: its text measured at the V13dip size plus a V50dip
			// allowance. For example, 80 px of text plus a 100 px allowance gives 180, which is
			// passed with the screen width to center the header.
			int buttonWidth = (int) p.measureText(backZoneButton.getText()
					.toString())
					+ (int) getResources().getDimension(R.dimen.V50dip);
			new CommonMethods().setTextToCenter(context, deviceDetailsHeader,
					detailsListItem.getName(), width, buttonWidth);

			// device image
			if (detailsListItem.getImage() != null) {
				try {
					String image = detailsListItem.getImage();

					// Item images are named without an extension, so .png is appended; an asset
					// that cannot be opened is printed and the old icon stays.
					InputStream ims = assetManager.open(image + ".png");
					Drawable d = Drawable.createFromStream(
							ims, null);
					ims.close();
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
			// Returns the pager to page 1 and detaches the inflated view from this layout.
			this.activity.getPager().setCurrentItem(1);
			removeView(denonAMPSwitchView);
		} else if (id == R.id.apply) {
			if (deviceController.isNetworkAvailable() && selectedItem < commandValue.length) {

				// Sends the raw allowed-command string, not its label. With no network, or no
				// command to pick, the click does nothing.
				deviceController.sendAMPSwitchRequest(deviceid,
						commandValue[selectedItem], "");
			}
		}

	}

	/**
	 * Spinner adapter over label; item and id are just the row position, which the selection
	 * listener stores as the index into commandValue.
	 */
	public class MyAdapter extends BaseAdapter {

		@Override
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
			// A recycled row is reused as is; a new row is inflated only when none is offered, and
			// either way its text is reset to the row's label.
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

}
