/*
 * Shows one thermostat on the tablet and lets the user change its mode, fan and heat and cool
 * setpoints. The constructor inflates the layout and wires every button to onClick. setData binds
 * a device item and zone name, parses that item's pipe-separated status into a ThermostatStatus
 * and fills the views. refreshData later re-reads the status from the database by the stored
 * device id. refreshData and the setpoint buttons read thermostatStatus, which only setData
 * creates, so setData has to run before them; clicks edit that object and send device requests
 * through DeviceController.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talroRio.AppSettings;
import com.talroRio.R;
import com.talroRio.database.DetailsListItem;
import com.talroRio.structures.ThermostatStatus;
import com.talroRio.tablet.MainActivityTablet;
import com.talroRio.webconnection.DeviceController;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class Thermostat extends BaseLayout implements View.OnClickListener {

	/**
	 * Fills the BaseLayout contract along with setData; both parse a status string and paint the
	 * same views from it.
	 */
	@Override
	public void refreshData() {

		String thermostatStatusText = activity.application.getDbConnector().getDeviceStatus(deviceid);
		setThermostatParameters(thermostatStatusText);

		// A mode other than HEAT, COOL, OFF or AUTO matches no branch, so the previous selection,
		// image and text stay on screen; the fan block below behaves the same way.
		if (thermostatStatus.getHvacMode() != null) {
			if (thermostatStatus.getHvacMode().equalsIgnoreCase("HEAT")) {
				statusMode.setText(R.string.heating);
				deselectAllModeButtons();
				thermostat_control_heat.setSelected(true);
				heatModeImage.setBackgroundResource(R.drawable.thermostat_mode_heat);
			}
			else if (thermostatStatus.getHvacMode().equalsIgnoreCase("COOL")) {
				statusMode.setText(R.string.cooling);
				deselectAllModeButtons();
				thermostat_control_cool.setSelected(true);
				heatModeImage.setBackgroundResource(R.drawable.thermostat_mode_cool);
			}
			else if (thermostatStatus.getHvacMode().equalsIgnoreCase("OFF")) {
				// OFF and AUTO are shown from the raw value in title case, so "OFF" or "off" both
				// become "Off", while HEAT and COOL use string resources.
				statusMode.setText(String.valueOf(Character.toUpperCase(thermostatStatus.getHvacMode().toLowerCase().charAt(0))) + thermostatStatus.getHvacMode().toLowerCase().substring(1));
				deselectAllModeButtons();
				thermostat_control_off.setSelected(true);
				heatModeImage.setBackgroundResource(R.drawable.thermostat_mode_off);
			}
			else if (thermostatStatus.getHvacMode().equalsIgnoreCase("AUTO")) {
				statusMode.setText(String.valueOf(Character.toUpperCase(thermostatStatus.getHvacMode().toLowerCase().charAt(0))) + thermostatStatus.getHvacMode().toLowerCase().substring(1));
				deselectAllModeButtons();
				thermostat_control_auto.setSelected(true);
				heatModeImage.setBackgroundResource(R.drawable.thermostat_mode_auto);
			}
		}

		if (thermostatStatus.getFanMode() != null) {
			if (thermostatStatus.getFanMode().equalsIgnoreCase("AUTO")) {
				deselectAllFanButtons();
				thermostat_fan_control_auto.setSelected(true);
				fanModeImage.setBackgroundResource(R.drawable.thermostat_fan_auto);
			}
			else if (thermostatStatus.getFanMode().equalsIgnoreCase("OFF")) {
				deselectAllFanButtons();
				thermostat_fan_control_off.setSelected(true);
				fanModeImage.setBackgroundResource(R.drawable.thermostat_fan_off);
			}
			else if (thermostatStatus.getFanMode().equalsIgnoreCase("ON")) {
				deselectAllFanButtons();
				thermostat_fan_control_on.setSelected(true);
				fanModeImage.setBackgroundResource(R.drawable.thermostat_fan_on);
			}
		}
		// The shown temperature is the raw text joined with a degree sign and the scale, so
		// temperature "21.5" and scale "C" give "21.5°C"; setpoints are whole numbers, e.g. 20
		// gives "20°C".
		tempStatus.setText(thermostatStatus.getTemperature() + "\u00B0" + thermostatStatus.getScale());
		heatTemp.setText(thermostatStatus.getSph() + "\u00B0" + thermostatStatus.getScale());
		coolTemp.setText(thermostatStatus.getSpc() + "\u00B0"+ thermostatStatus.getScale());

	}


	/**
	 * zoneName keeps the zone passed to setData; flag starts at 1 and setThermostatParameters sets
	 * it to 2 once a full status has been applied.
	 */
	String TAG = "Thermostat",zoneName;
	int flag = 1;
	View thermostatView;
	MainActivityTablet activity;
	DeviceController deviceController;
	AssetManager assetManager;
	Context context;
	/**
	 * Set by setData and used both as the database key in refreshData and as the target of every
	 * request sent from onClick.
	 */
	private int deviceid;
	ImageButton thermostat_control_off, thermostat_control_heat, thermostat_control_cool, thermostat_control_auto,
	thermostat_fan_control_off, thermostat_fan_control_on, thermostat_fan_control_auto;
	Button backZoneButton,upHeat, downHeat, up1Cool, down1Cool;
	ImageView deviceIcon, heatModeImage, fanModeImage;
	TextView deviceDetailsHeader, statusMode, tempStatus, heatTemp, coolTemp;
	/**
	 * Last parsed status plus any local setpoint and mode edits; replaced by a fresh object on
	 * each setData call.
	 */
	ThermostatStatus thermostatStatus;

	/**
	 * Only builds views and listeners; the device item and zone name are bound later through
	 * setData.
	 */
	public Thermostat(MainActivityTablet activity, DetailsListItem deviceListData, String zonename) {
		super(activity);
		this.activity = activity;
		context = activity;
		LayoutInflater thermostatLayoutInflater = activity.getLayoutInflater();
		if(thermostatView == null)
			thermostatView = thermostatLayoutInflater.inflate(R.layout.controls_fragment_layout_tablet_thermostat, null);
		// The layout is inflated without a parent and then added here, and the findViewById
		// lookups below search this layout's children, so they have to come after addView.
		addView(thermostatView);
		requestLayout();

		assetManager  = context.getAssets();
		deviceController = new DeviceController(context);

		backZoneButton = (Button)findViewById(R.id.backZoneButton);
		backZoneButton.setOnClickListener(this);

		CommonMethods commonMethods = new CommonMethods();
		// Passes the back button's parent and a value of 10 for each of the four sides to
		// CommonMethods to set up a touch delegate for the button.
		commonMethods.setTouchDelegate((RelativeLayout)backZoneButton.getParent(), backZoneButton, 10, 10, 10, 10);

		deviceDetailsHeader = (TextView)findViewById(R.id.deviceDetailsHeader);
		deviceIcon  = (ImageView)findViewById(R.id.deviceIcon);
		statusMode = (TextView)findViewById(R.id.statusMode);
		tempStatus = (TextView)findViewById(R.id.tempStatus);
		heatModeImage = (ImageView)findViewById(R.id.heatModeImage);
		fanModeImage = (ImageView)findViewById(R.id.fanModeImage);


		// The heat setpoint arrows use the ids up and down, the cool ones up1 and down1; onClick
		// tells them apart by exactly these ids.
		upHeat = (Button)findViewById(R.id.up);
		upHeat.setOnClickListener(this);
		downHeat = (Button)findViewById(R.id.down);
		downHeat.setOnClickListener(this);
		thermostat_control_off = (ImageButton)findViewById(R.id.thermostat_control_off);
		thermostat_control_off.setOnClickListener(this);
		thermostat_control_heat = (ImageButton)findViewById(R.id.thermostat_control_heat);
		thermostat_control_heat.setOnClickListener(this);
		thermostat_control_cool = (ImageButton)findViewById(R.id.thermostat_control_cool);
		thermostat_control_cool.setOnClickListener(this);
		thermostat_control_auto = (ImageButton)findViewById(R.id.thermostat_control_auto);
		thermostat_control_auto.setOnClickListener(this);
		up1Cool = (Button)findViewById(R.id.up1);
		up1Cool.setOnClickListener(this);
		down1Cool = (Button)findViewById(R.id.down1);
		down1Cool.setOnClickListener(this);
		thermostat_fan_control_off = (ImageButton)findViewById(R.id.thermostat_fan_control_off);
		thermostat_fan_control_off.setOnClickListener(this);
		thermostat_fan_control_on = (ImageButton)findViewById(R.id.thermostat_fan_control_on);
		thermostat_fan_control_on.setOnClickListener(this);
		thermostat_fan_control_auto = (ImageButton)findViewById(R.id.thermostat_fan_control_auto);
		thermostat_fan_control_auto.setOnClickListener(this);

		heatTemp = (TextView)findViewById(R.id.heatTemp);
		coolTemp = (TextView)findViewById(R.id.coolTemp);

	}

	@Override
	public void setData(DetailsListItem deviceListData, String zonename) {

		zoneName = zonename;
		deviceid = deviceListData.getId();
		// A new status object per call keeps values of a previously shown device from surviving
		// when the new status has fewer than nine fields.
		thermostatStatus = new ThermostatStatus();
		backZoneButton.setText(zonename);
		deviceDetailsHeader.setText(deviceListData.getName());
		DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
		int maxheaderlength;
		// The header may use the screen width, less the V250dip dimension in landscape; e.g. 1280
		// px wide minus 375 px leaves 905 px.
		if (activity.isLandScape) {
			maxheaderlength = displaymetrics.widthPixels - (int)getResources().getDimension(R.dimen.V250dip);
		}
		else {
			maxheaderlength = displaymetrics.widthPixels;
		}
		Paint paint = new Paint();
		paint.setTextSize(getResources().getDimension(R.dimen.V13dip));
		// Width taken by the zone button: its text measured at the V13dip size plus V50dip, handed
		// with the maximum to setTextToCenter to place the header.
		int zoneWidth = (int)paint.measureText(backZoneButton.getText().toString())+ (int)getResources().getDimension(R.dimen.V50dip);
		CommonMethods commonMethods = new CommonMethods();
		commonMethods.setTextToCenter(context, deviceDetailsHeader, deviceListData.getName(), maxheaderlength, zoneWidth);
		if(deviceListData.getImage() != null){
			try {
				String imageName = deviceListData.getImage();
				// The icon is read from assets as the item's image name plus ".png"; if opening or
				// reading fails, the trace is printed and the layout's default icon stays.
				InputStream ims = assetManager.open(imageName+".png");
				Drawable drawable = Drawable.createFromStream(ims, null);
				ims.close();
				deviceIcon.setImageDrawable(drawable);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		// This status comes from the list item itself, whereas refreshData reads it from the
		// database.
		String thermostatStatusText = deviceListData.getDeviceStatus();

		setThermostatParameters(thermostatStatusText);

		if (thermostatStatus.getHvacMode() != null) {
			if (thermostatStatus.getHvacMode().equalsIgnoreCase("HEAT")) {
				statusMode.setText(R.string.heating);
				deselectAllModeButtons();
				thermostat_control_heat.setSelected(true);
				heatModeImage.setBackgroundResource(R.drawable.thermostat_mode_heat);
			}
			else if (thermostatStatus.getHvacMode().equalsIgnoreCase("COOL")) {
				statusMode.setText(R.string.cooling);
				deselectAllModeButtons();
				thermostat_control_cool.setSelected(true);
				heatModeImage.setBackgroundResource(R.drawable.thermostat_mode_cool);
			}
			else if (thermostatStatus.getHvacMode().equalsIgnoreCase("OFF")) {
				statusMode.setText(String.valueOf(Character.toUpperCase(thermostatStatus.getHvacMode().toLowerCase().charAt(0))) + thermostatStatus.getHvacMode().toLowerCase().substring(1));
				deselectAllModeButtons();
				thermostat_control_off.setSelected(true);
				heatModeImage.setBackgroundResource(R.drawable.thermostat_mode_off);
			}
			else if (thermostatStatus.getHvacMode().equalsIgnoreCase("AUTO")) {
				statusMode.setText(String.valueOf(Character.toUpperCase(thermostatStatus.getHvacMode().toLowerCase().charAt(0))) + thermostatStatus.getHvacMode().toLowerCase().substring(1));
				deselectAllModeButtons();
				thermostat_control_auto.setSelected(true);
				heatModeImage.setBackgroundResource(R.drawable.thermostat_mode_auto);
			}
		}

		if (thermostatStatus.getFanMode() != null) {
			if (thermostatStatus.getFanMode().equalsIgnoreCase("AUTO")) {
				deselectAllFanButtons();
				thermostat_fan_control_auto.setSelected(true);
				fanModeImage.setBackgroundResource(R.drawable.thermostat_fan_auto);
			}
			else if (thermostatStatus.getFanMode().equalsIgnoreCase("OFF")) {
				deselectAllFanButtons();
				thermostat_fan_control_off.setSelected(true);
				fanModeImage.setBackgroundResource(R.drawable.thermostat_fan_off);
			}
			else if (thermostatStatus.getFanMode().equalsIgnoreCase("ON")) {
				deselectAllFanButtons();
				thermostat_fan_control_on.setSelected(true);
				fanModeImage.setBackgroundResource(R.drawable.thermostat_fan_on);
			}
		}
		// In demo mode the current temperature is a fixed "22°C" whatever the status says;
		// setpoints still come from the parsed status.
		if (AppSettings.isDemoModeOn(context)) {
			tempStatus.setText("22\u00B0C");
		}
		else {
			tempStatus.setText(thermostatStatus.getTemperature() + "\u00B0" + thermostatStatus.getScale());
		}

		heatTemp.setText(thermostatStatus.getSph() + "\u00B0" + thermostatStatus.getScale());
		coolTemp.setText(thermostatStatus.getSpc() + "\u00B0"+ thermostatStatus.getScale());


	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.backZoneButton) {
			// Going back switches the pager to its first page and detaches the inflated thermostat
			// view from this layout.
			activity.getPager().setCurrentItem(0);
			removeView(thermostatView);
		}
		else if (viewId == R.id.up) {
			// Setpoints move one degree per click and are sent as text, so 20 becomes 21 and the
			// request value is "21".
			thermostatStatus.setSph(thermostatStatus.getSph() + 1);
			heatTemp.setText(thermostatStatus.getSph() + "\u00B0" + thermostatStatus.getScale());
			if (deviceController.isNetworkAvailable()) {
				deviceController.sendThermostatSwitchRequest(deviceid, "SetSPH", "" + thermostatStatus.getSph());
			}
		}
		else if (viewId == R.id.down) {
			thermostatStatus.setSph(thermostatStatus.getSph() - 1);
			heatTemp.setText(thermostatStatus.getSph() + "\u00B0" + thermostatStatus.getScale());
			if (deviceController.isNetworkAvailable()) {
				deviceController.sendThermostatSwitchRequest(deviceid, "SetSPH", "" + thermostatStatus.getSph());
			}
		}
		else if (viewId == R.id.thermostat_control_off) {
			// Mode buttons change the image and selection at once, but the status text only
			// changes when a request is actually sent.
			heatModeImage.setBackgroundResource(R.drawable.thermostat_mode_off);
			deselectAllModeButtons();
			thermostat_control_off.setSelected(true);
			if (deviceController.isNetworkAvailable()) {
				deviceController.sendThermostatSwitchRequest(deviceid, "SetMode", "OFF");
				statusMode.setText(R.string.off);
			}
		}
		else if (viewId == R.id.thermostat_control_heat) {
			heatModeImage.setBackgroundResource(R.drawable.thermostat_mode_heat);
			deselectAllModeButtons();
			thermostat_control_heat.setSelected(true);
			if (deviceController.isNetworkAvailable()) {
				deviceController.sendThermostatSwitchRequest(deviceid, "SetMode", "HEAT");
				statusMode.setText(R.string.heating);
			}
		}
		else if (viewId == R.id.thermostat_control_cool) {
			heatModeImage.setBackgroundResource(R.drawable.thermostat_mode_cool);
			deselectAllModeButtons();
			thermostat_control_cool.setSelected(true);
			if (deviceController.isNetworkAvailable()) {
				deviceController.sendThermostatSwitchRequest(deviceid, "SetMode", "COOL");
				statusMode.setText(R.string.cooling);
			}
		}
		else if (viewId == R.id.thermostat_control_auto) {
			heatModeImage.setBackgroundResource(R.drawable.thermostat_mode_auto);
			deselectAllModeButtons();
			thermostat_control_auto.setSelected(true);
			if (deviceController.isNetworkAvailable()) {
				deviceController.sendThermostatSwitchRequest(deviceid, "SetMode", "AUTO");
				statusMode.setText(R.string.auto);
			}
		}
		else if (viewId == R.id.up1) {
			thermostatStatus.setSpc(thermostatStatus.getSpc() + 1);
			coolTemp.setText(thermostatStatus.getSpc() + "\u00B0" + thermostatStatus.getScale());
			if (deviceController.isNetworkAvailable()) {
				deviceController.sendThermostatSwitchRequest(deviceid, "SetSPC", "" + thermostatStatus.getSpc());
			}
		}
		else if (viewId == R.id.down1) {
			thermostatStatus.setSpc(thermostatStatus.getSpc() - 1);
			coolTemp.setText(thermostatStatus.getSpc() + "\u00B0" + thermostatStatus.getScale());
			if (deviceController.isNetworkAvailable()) {
				deviceController.sendThermostatSwitchRequest(deviceid, "SetSPC", "" + thermostatStatus.getSpc());
			}
		}
		else if (viewId == R.id.thermostat_fan_control_off) {
			// Fan buttons have no status text; only the fan image and selected button change.
			fanModeImage.setBackgroundResource(R.drawable.thermostat_fan_off);
			deselectAllFanButtons();
			thermostat_fan_control_off.setSelected(true);
			if (deviceController.isNetworkAvailable()) {
				deviceController.sendThermostatSwitchRequest(deviceid, "SetFAN", "OFF");
			}
		}
		else if (viewId == R.id.thermostat_fan_control_on) {
			fanModeImage.setBackgroundResource(R.drawable.thermostat_fan_on);
			deselectAllFanButtons();
			thermostat_fan_control_on.setSelected(true);
			if (deviceController.isNetworkAvailable()) {
				deviceController.sendThermostatSwitchRequest(deviceid, "SetFAN", "ON");
			}
		}
		else if (viewId == R.id.thermostat_fan_control_auto) {
			fanModeImage.setBackgroundResource(R.drawable.thermostat_fan_auto);
			deselectAllFanButtons();
			thermostat_fan_control_auto.setSelected(true);
			if (deviceController.isNetworkAvailable()) {
				deviceController.sendThermostatSwitchRequest(deviceid, "SetFAN", "AUTO");
			}
		}
	}

	/**
	 * Each button group shows one selected choice, kept by clearing the whole group before the
	 * caller selects its button.
	 */
	private void deselectAllModeButtons () {
		thermostat_control_off.setSelected(false);
		thermostat_control_heat.setSelected(false);
		thermostat_control_cool.setSelected(false);
		thermostat_control_auto.setSelected(false);
	}

	private void deselectAllFanButtons () {
		thermostat_fan_control_off.setSelected(false);
		thermostat_fan_control_on.setSelected(false);
		thermostat_fan_control_auto.setSelected(false);
	}


	// Parses the pipe-separated status: scale, temperature, (unused), sph, spc, hvac mode, fan mode, hvac state, fan state
	public void setThermostatParameters(String thermostatStatusText) {
		// StringTokenizer drops empty tokens, so an empty field between two pipes shifts all later
		// fields one index left and may leave fewer than nine.
		ArrayList<String> paraList = new ArrayList<String>();
		StringTokenizer main = new StringTokenizer(thermostatStatusText, "|");
		while (main.hasMoreElements()) {
			paraList.add(main.nextElement().toString());
		}

		try {

			// With fewer than nine fields nothing is changed; index 2 is never read.
			if (paraList.size() >= 9) {
				thermostatStatus.setScale(paraList.get(0));
				thermostatStatus.setTemperature(paraList.get(1));
				// Setpoints are rounded to whole degrees, so "20.5" gives 21 and "20.4" gives 20;
				// a non-numeric value leaves the previous setpoint in place.
				if (isNumeric(paraList.get(3)))
					thermostatStatus.setSph((int) Math.round(Double.parseDouble(paraList.get(3))));
				if (isNumeric(paraList.get(4)))
					thermostatStatus.setSpc((int) Math.round(Double.parseDouble(paraList.get(4))));
				flag = 2;
				thermostatStatus.setHvacMode(paraList.get(5));
				thermostatStatus.setFanMode(paraList.get(6));
				thermostatStatus.setHvacState(paraList.get(7));
				thermostatStatus.setFanState(paraList.get(8));
			}
		} catch (Exception e) {
			e.printStackTrace(); 
		}
	}	

	/**
	 * Returns true exactly when Double.parseDouble accepts the text, which also covers forms such
	 * as "1e2", "NaN" and text with surrounding spaces; a null argument ends in an exception,
	 * since only NumberFormatException is caught.
	 */
	public static boolean isNumeric(String str)
	{
		boolean numeric;
		try  
		{  	
			Double.parseDouble(str);  	
			numeric = true;
		}  
		catch(NumberFormatException e)  
		{  	
			numeric = false;
		}

		return numeric;
	}

}
