/*
 * Shows and controls one thermostat device. The constructor inflates the layout and makes this
 * object the click listener for every button. setData binds a list item: header, icon and initial
 * status. refreshData later re-reads the stored status for the same device id.
 * setThermostatParameters splits the pipe-separated status string into the shared
 * ThermostatStatus, and both display paths render from it. onClick changes setpoints and modes
 * locally, then sends the change through DeviceController when the network is available. setData
 * must run before refreshData or onClick, because it sets deviceid and creates thermostatStatus.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.talroRio.AppSettings;
import com.talroRio.PhoneActivity;
import com.talroRio.R;
import com.talroRio.database.DetailsListItem;
import com.talroRio.structures.ThermostatStatus;
import com.talroRio.webconnection.DeviceController;
import com.torrirel.util.CustomViewPager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * onClick handles every wired button and picks the action by comparing the clicked view's id.
 */
public class Thermostat extends BaseLayout implements View.OnClickListener {

	String TAG = "Thermostat";
	
	PhoneActivity activity;
	Context context;
	View thermostatView;
	AssetManager assetManager;
	DeviceController deviceController;

	Button backZoneButton;
	TextView deviceDetailsHeader;
	ImageView deviceIcon;
	TextView statusMode, tempStatus;
	TextView heatTemp, coolTemp;
	ImageView heatModeImage;
	ImageView fanModeImage;


	/** heat & cool **/
	Button up, down, up1, down1;
	ImageButton thermostat_control_off;
	ImageButton thermostat_control_heat;
	ImageButton thermostat_control_cool;
	ImageButton thermostat_control_auto;

	/** fan **/
	ImageButton thermostat_fan_control_off;
	ImageButton thermostat_fan_control_on;
	ImageButton thermostat_fan_control_auto;

	TextView heat, cool;

	/**
	 * Set by setData. Used both as the key for the stored status lookup in refreshData and as the
	 * target of every request sent from onClick.
	 */
	private int deviceid;
	String zoneName;

	/**
	 * Created fresh in setData. It holds the parsed status plus the setpoint changes made by the
	 * up and down buttons, so the next refreshData or setData overwrites those local changes.
	 */
	ThermostatStatus thermostatStatus;


	/**
	 * Starts at 1 and becomes 2 once setThermostatParameters has read a status string with at
	 * least nine fields.
	 */
	int flag = 1;

	public Thermostat(PhoneActivity activity, DetailsListItem detailsListItem, String zoneName) {
		super(activity);
		this.activity = activity;
		context = activity.getApplicationContext();

		LayoutInflater mInflater = activity.getLayoutInflater();
		if (thermostatView == null) {
			thermostatView = mInflater
					.inflate(R.layout.controls_fragment_layout_thermostat, null);
			// The inflated layout is registered in the activity's shared map under the key
			// "thermostat".
			activity.hashMap.put("thermostat", thermostatView);
		} else {
			thermostatView = activity.hashMap.get("thermostat");
		}
		this.addView(thermostatView);
		this.requestLayout();

		assetManager = context.getAssets();
		deviceController = new DeviceController(context);

		backZoneButton = (Button) findViewById(R.id.backZoneButton);
		backZoneButton.setOnClickListener(this);
		deviceDetailsHeader = (TextView) findViewById(R.id.deviceDetailsHeader);
		deviceIcon = (ImageView) findViewById(R.id.deviceIcon);
		statusMode = (TextView) findViewById(R.id.statusMode);
		tempStatus = (TextView) findViewById(R.id.tempStatus);
		heatModeImage = (ImageView) findViewById(R.id.heatModeImage);
		fanModeImage = (ImageView) findViewById(R.id.fanModeImage);

		/** heat & cool **/
		up = (Button) findViewById(R.id.up);
		up.setOnClickListener(this);
		down = (Button) findViewById(R.id.down);
		down.setOnClickListener(this);
		thermostat_control_off = (ImageButton) findViewById(R.id.thermostat_control_off);
		thermostat_control_off.setOnClickListener(this);
		thermostat_control_heat = (ImageButton) findViewById(R.id.thermostat_control_heat);
		thermostat_control_heat.setOnClickListener(this);
		thermostat_control_cool = (ImageButton) findViewById(R.id.thermostat_control_cool);
		thermostat_control_cool.setOnClickListener(this);
		thermostat_control_auto = (ImageButton) findViewById(R.id.thermostat_control_auto);
		thermostat_control_auto.setOnClickListener(this);
		up1 = (Button) findViewById(R.id.up1);
		up1.setOnClickListener(this);
		down1 = (Button) findViewById(R.id.down1);
		down1.setOnClickListener(this);

		/** fan **/
		thermostat_fan_control_off = (ImageButton) findViewById(R.id.thermostat_fan_control_off);
		thermostat_fan_control_off.setOnClickListener(this);
		thermostat_fan_control_on = (ImageButton) findViewById(R.id.thermostat_fan_control_on);
		thermostat_fan_control_on.setOnClickListener(this);
		thermostat_fan_control_auto = (ImageButton) findViewById(R.id.thermostat_fan_control_auto);
		thermostat_fan_control_auto.setOnClickListener(this);

		heatTemp = (TextView) findViewById(R.id.heatTemp);
		coolTemp = (TextView) findViewById(R.id.coolTemp);
	}

	@Override
	public void refreshData() {
		// Reads the latest stored status for the device id set by setData; until setData runs,
		// deviceid is still its default of 0.
		String deviceStatus = activity.application.getDbConnector().getDeviceStatus(deviceid);
		// Any exception while parsing or rendering is printed and swallowed, so the views keep
		// whatever they showed before.
		try {
			setThermostatParameters(deviceStatus);
			if(thermostatStatus!=null){
				if(thermostatStatus.getHvacMode()!=null){
					if(thermostatStatus.getHvacMode().equalsIgnoreCase("HEAT")){
						statusMode.setText(R.string.heating);
						deselectAllModeButtons();
						thermostat_control_heat.setSelected(true);
						heatModeImage.setBackgroundResource(R.drawable.thermostat_mode_heat);
					} else if(thermostatStatus.getHvacMode().equalsIgnoreCase("COOL")){
						statusMode.setText(R.string.cooling);
						deselectAllModeButtons();
						thermostat_control_cool.setSelected(true);
						heatModeImage.setBackgroundResource(R.drawable.thermostat_mode_cool);
					} else if(thermostatStatus.getHvacMode().equalsIgnoreCase("OFF")){
						// OFF and AUTO are shown by capitalising the mode string itself, so "OFF"
						// becomes "Off". HEAT and COOL use string resources instead. An
						// unrecognised mode leaves the text, buttons and image unchanged.
						statusMode.setText(Character.toUpperCase(thermostatStatus.getHvacMode().toLowerCase().charAt(0)) + thermostatStatus.getHvacMode().toLowerCase().substring(1));
						deselectAllModeButtons();
						thermostat_control_off.setSelected(true);
						heatModeImage.setBackgroundResource(R.drawable.thermostat_mode_off);
					} else if(thermostatStatus.getHvacMode().equalsIgnoreCase("AUTO")){
						statusMode.setText(Character.toUpperCase(thermostatStatus.getHvacMode().toLowerCase().charAt(0)) + thermostatStatus.getHvacMode().toLowerCase().substring(1));
						deselectAllModeButtons();
						thermostat_control_auto.setSelected(true);
						heatModeImage.setBackgroundResource(R.drawable.thermostat_mode_auto);
					}
				}
				if(thermostatStatus.getFanMode()!=null){
					if(thermostatStatus.getFanMode().equalsIgnoreCase("AUTO")){
						deselectAllFanButtons();
						thermostat_fan_control_auto.setSelected(true);
						fanModeImage.setBackgroundResource(R.drawable.thermostat_fan_auto);
					} else if(thermostatStatus.getFanMode().equalsIgnoreCase("OFF")){
						deselectAllFanButtons();
						thermostat_fan_control_off.setSelected(true);
						fanModeImage.setBackgroundResource(R.drawable.thermostat_fan_off);
					} else if(thermostatStatus.getFanMode().equalsIgnoreCase("ON")){
						deselectAllFanButtons();
						thermostat_fan_control_on.setSelected(true);
						fanModeImage.setBackgroundResource(R.drawable.thermostat_fan_on);
					} 
				}
			}
			// A missing temperature, or the literal text "null", is stored as "0" and shown as,
			// for example, "0°F". A value of "72" with scale "F" shows as "72°F".
			if (null!=thermostatStatus.getTemperature() && !thermostatStatus.getTemperature().equals("null")) {
				tempStatus.setText(thermostatStatus.getTemperature() + '\u00B0' + thermostatStatus.getScale());
			} else {
				thermostatStatus.setTemperature("0");
				tempStatus.setText(thermostatStatus.getTemperature() + '\u00B0' + thermostatStatus.getScale());
			}
			// Setpoints are ints, so a parsed 68 with scale F shows as "68°F".
			heatTemp.setText(String.valueOf(thermostatStatus.getSph()) + '\u00B0' + thermostatStatus.getScale());
			coolTemp.setText(String.valueOf(thermostatStatus.getSpc()) + '\u00B0' + thermostatStatus.getScale());			
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void setData(DetailsListItem detailsListItem, String zoneName) {
		this.zoneName = zoneName;
		this.deviceid=detailsListItem.getId();
		backZoneButton.setText(zoneName);
		deviceDetailsHeader.setText(detailsListItem.getName());
		// A new status object replaces any earlier one. If the incoming string has fewer than nine
		// fields, nothing is filled in and the new object's own defaults are displayed.
		thermostatStatus = new ThermostatStatus();
		// center the header text in the space left beside the back button
		DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
		int width = displaymetrics.widthPixels;
		Paint p = new Paint();
		p.setTextSize(getResources().getDimension(R.dimen.V13dip));
		// The back button width is estimated as the label's measured text width at the V13dip text
		// size plus a fixed V50dip allowance, and is passed along with the screen width.
		int buttonWidth = (int) p.measureText(backZoneButton.getText().toString()) + (int)getResources().getDimension(R.dimen.V50dip);

		new CommonMethods().setTextToCenter(context ,deviceDetailsHeader, detailsListItem.getName(), width, buttonWidth);

		// The icon is loaded from assets as the item's image name plus ".png". If that file can't
		// be opened, the error is printed and the icon is left as it was.
		if (null != detailsListItem.getImage()) {
			try {
				String image = detailsListItem.getImage();
				InputStream ims = assetManager.open(image + ".png");
				Drawable icon = Drawable.createFromStream(ims, null);
				ims.close();
				deviceIcon.setImageDrawable(icon);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// The same mode, fan and temperature rendering as refreshData, but driven by the status
		// string carried on the list item rather than one read from the database.
		setThermostatParameters(detailsListItem.getDeviceStatus());
		if(thermostatStatus!=null){
			if(thermostatStatus.getHvacMode()!=null){
				if(thermostatStatus.getHvacMode().equalsIgnoreCase("HEAT")){
					statusMode.setText(R.string.heating);
					deselectAllModeButtons();
					thermostat_control_heat.setSelected(true);
					heatModeImage.setBackgroundResource(R.drawable.thermostat_mode_heat);
				} else if(thermostatStatus.getHvacMode().equalsIgnoreCase("COOL")){
					statusMode.setText(R.string.cooling);
					deselectAllModeButtons();
					thermostat_control_cool.setSelected(true);
					heatModeImage.setBackgroundResource(R.drawable.thermostat_mode_cool);
				} else if(thermostatStatus.getHvacMode().equalsIgnoreCase("OFF")){
					statusMode.setText(Character.toUpperCase(thermostatStatus.getHvacMode().toLowerCase().charAt(0)) + thermostatStatus.getHvacMode().toLowerCase().substring(1));
					deselectAllModeButtons();
					thermostat_control_off.setSelected(true);
					heatModeImage.setBackgroundResource(R.drawable.thermostat_mode_off);
				} else if(thermostatStatus.getHvacMode().equalsIgnoreCase("AUTO")){
					statusMode.setText(Character.toUpperCase(thermostatStatus.getHvacMode().toLowerCase().charAt(0)) + thermostatStatus.getHvacMode().toLowerCase().substring(1));
					deselectAllModeButtons();
					thermostat_control_auto.setSelected(true);
					heatModeImage.setBackgroundResource(R.drawable.thermostat_mode_auto);
				}
			}
			if(thermostatStatus.getFanMode()!=null){
				if(thermostatStatus.getFanMode().equalsIgnoreCase("AUTO")){
					deselectAllFanButtons();
					thermostat_fan_control_auto.setSelected(true);
					fanModeImage.setBackgroundResource(R.drawable.thermostat_fan_auto);
				} else if(thermostatStatus.getFanMode().equalsIgnoreCase("OFF")){
					deselectAllFanButtons();
					thermostat_fan_control_off.setSelected(true);
					fanModeImage.setBackgroundResource(R.drawable.thermostat_fan_off);
				} else if(thermostatStatus.getFanMode().equalsIgnoreCase("ON")){
					deselectAllFanButtons();
					thermostat_fan_control_on.setSelected(true);
					fanModeImage.setBackgroundResource(R.drawable.thermostat_fan_on);
				} 
			}
		}
		// In demo mode the current temperature is always shown as "0°C", whatever scale was
		// parsed, while the two setpoints below still use the parsed scale.
		if (!AppSettings.isDemoModeOn(context)) 
		{
			if (thermostatStatus.getTemperature()!=null && !thermostatStatus.getTemperature().equals("null")) 
			{
				tempStatus.setText(thermostatStatus.getTemperature()+ '\u00B0' + thermostatStatus.getScale());
			} 
			else 
			{
				thermostatStatus.setTemperature("0");
				tempStatus.setText(thermostatStatus.getTemperature()+ '\u00B0' + thermostatStatus.getScale());
			}
		}
		else
		{
			tempStatus.setText("0\u00B0C");
		}
		heatTemp.setText(String.valueOf(thermostatStatus.getSph()) + '\u00B0'+ thermostatStatus.getScale());
		coolTemp.setText(String.valueOf(thermostatStatus.getSpc()) + '\u00B0'+ thermostatStatus.getScale());
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Going back switches the pager to page 1 and detaches the inflated layout from this
		// container.
		if (id == R.id.backZoneButton) {
			CustomViewPager pager = activity.getPager();
			pager.setCurrentItem(1);
			removeView(thermostatView);

			/** heat up down */
		} else if (id == R.id.up) {
			// Setpoints move by one degree with no bounds check. The display updates even when
			// offline, but only a connected device gets the request, sent as the new value in
			// decimal, e.g. 68 becomes "69".
			thermostatStatus.setSph(thermostatStatus.getSph()+1);
			heatTemp.setText(String.valueOf(thermostatStatus.getSph()) + '\u00B0'+ thermostatStatus.getScale());
			if(deviceController.isNetworkAvailable()){
				deviceController.sendThermostatSwitchRequest(deviceid, "SetSPH", ""+thermostatStatus.getSph());
			}
		} else if (id == R.id.down) {
			thermostatStatus.setSph(thermostatStatus.getSph()-1);
			heatTemp.setText(String.valueOf(thermostatStatus.getSph()) + '\u00B0' + thermostatStatus.getScale());
			if(deviceController.isNetworkAvailable()){
				deviceController.sendThermostatSwitchRequest(deviceid, "SetSPH", ""+thermostatStatus.getSph());
			}

			/**mode off heat cool auto**/
		} else if (id == R.id.thermostat_control_off) {
			// The mode image and button selection change whether or not the network is up. The
			// status text only changes when the request is actually sent.
			heatModeImage.setBackgroundResource(R.drawable.thermostat_mode_off);
			deselectAllModeButtons();
			thermostat_control_off.setSelected(true);
			if(deviceController.isNetworkAvailable()){
				deviceController.sendThermostatSwitchRequest(deviceid, "SetMode", "OFF");
				statusMode.setText(R.string.off);
			}
		} else if (id == R.id.thermostat_control_heat) {
			heatModeImage.setBackgroundResource(R.drawable.thermostat_mode_heat);
			deselectAllModeButtons();
			thermostat_control_heat.setSelected(true);
			if(deviceController.isNetworkAvailable()){
				deviceController.sendThermostatSwitchRequest(deviceid, "SetMode", "HEAT");
				statusMode.setText(R.string.heating);
			}
		} else if (id == R.id.thermostat_control_cool) {
			heatModeImage.setBackgroundResource(R.drawable.thermostat_mode_cool);
			deselectAllModeButtons();
			thermostat_control_cool.setSelected(true);
			if(deviceController.isNetworkAvailable()){
				deviceController.sendThermostatSwitchRequest(deviceid, "SetMode", "COOL");
				statusMode.setText(R.string.cooling);
			}
		} else if (id == R.id.thermostat_control_auto) {
			heatModeImage.setBackgroundResource(R.drawable.thermostat_mode_auto);
			deselectAllModeButtons();
			thermostat_control_auto.setSelected(true);
			if(deviceController.isNetworkAvailable()){
				deviceController.sendThermostatSwitchRequest(deviceid, "SetMode", "AUTO");
				statusMode.setText(R.string.auto);
			}

			/** cool up down */
		} else if (id == R.id.up1) {
			// The cool setpoint follows the same rules as the heat one, using SetSPC and spc
			// instead.
			thermostatStatus.setSpc(thermostatStatus.getSpc()+1);
			coolTemp.setText(String.valueOf(thermostatStatus.getSpc()) + '\u00B0' + thermostatStatus.getScale());
			if(deviceController.isNetworkAvailable()){
				deviceController.sendThermostatSwitchRequest(deviceid, "SetSPC", ""+thermostatStatus.getSpc());
			}
		} else if (id == R.id.down1) {
			thermostatStatus.setSpc(thermostatStatus.getSpc()-1);
			coolTemp.setText(String.valueOf(thermostatStatus.getSpc()) + '\u00B0' + thermostatStatus.getScale());
			if(deviceController.isNetworkAvailable()){
				deviceController.sendThermostatSwitchRequest(deviceid, "SetSPC", ""+thermostatStatus.getSpc());
			}

			/** fan off/on/auto */
		} else if (id == R.id.thermostat_fan_control_off) {
			// Fan buttons update the image and selection, and send SetFAN only when the network is
			// available. No status text is shown for the fan.
			fanModeImage.setBackgroundResource(R.drawable.thermostat_fan_off);
			deselectAllFanButtons();
			thermostat_fan_control_off.setSelected(true);
			if(deviceController.isNetworkAvailable()){
				deviceController.sendThermostatSwitchRequest(deviceid, "SetFAN", "OFF");
			}
		} else if (id == R.id.thermostat_fan_control_on) {
			fanModeImage.setBackgroundResource(R.drawable.thermostat_fan_on);
			deselectAllFanButtons();
			thermostat_fan_control_on.setSelected(true);
			if(deviceController.isNetworkAvailable()){
				deviceController.sendThermostatSwitchRequest(deviceid, "SetFAN", "ON");
			}
		} else if (id == R.id.thermostat_fan_control_auto) {
			fanModeImage.setBackgroundResource(R.drawable.thermostat_fan_auto);
			deselectAllFanButtons();
			thermostat_fan_control_auto.setSelected(true);
			if(deviceController.isNetworkAvailable()){
				deviceController.sendThermostatSwitchRequest(deviceid, "SetFAN", "AUTO");
			}
		}
	}
	/**
	 * Clearing all four mode buttons before selecting one keeps exactly one mode button
	 * highlighted.
	 */
	private void deselectAllModeButtons() {
		thermostat_control_off.setSelected(false);
		thermostat_control_heat.setSelected(false);
		thermostat_control_cool.setSelected(false);
		thermostat_control_auto.setSelected(false);
	}
	/**
	 * The same single-selection rule for the three fan buttons.
	 */
	private void deselectAllFanButtons() {
		thermostat_fan_control_off.setSelected(false);
		thermostat_fan_control_on.setSelected(false);
		thermostat_fan_control_auto.setSelected(false);
	}
	/**
	 * Splits the status string on '|' and fills thermostatStatus by position, for example
	 * "F|72|x|68|76|HEAT|AUTO|Idle|Off" gives scale F, temperature 72, sph 68, spc 76, hvac mode
	 * HEAT and fan mode AUTO. Field 2 is never read. deviceStatus must be non-null, and thermostatStatus
	 * must already exist, which setData guarantees.
	 */
	public void setThermostatParameters(String deviceStatus) {
		ArrayList<String> fields = new ArrayList<String>();
		// StringTokenizer drops empty fields between consecutive '|' characters, so "F||x|68|..."
		// yields one token fewer and every later field shifts one position left.
		StringTokenizer stringTokenizer = new StringTokenizer(deviceStatus, "|");
		while (stringTokenizer.hasMoreElements()) {
			Object nextToken = stringTokenizer.nextElement();
			fields.add(nextToken.toString());
		}
		try {
			// A string with fewer than nine tokens changes nothing. Tokens beyond the ninth are
			// ignored.
			if (fields.size() >= 9){
				thermostatStatus.setScale(fields.get(0));
				thermostatStatus.setTemperature(fields.get(1));
				// A non-numeric setpoint field keeps the previous sph. Numeric values are rounded
				// half up, so "68.5" becomes 69 and "67.4" becomes 67.
				if(isNumeric(fields.get(3))){
					thermostatStatus.setSph((int) Math.round(Double.parseDouble(fields.get(3))));
				}
				if(isNumeric(fields.get(4))){
					thermostatStatus.setSpc((int) Math.round(Double.parseDouble(fields.get(4))));
				}
				flag = 2;
				// Modes and states are stored as raw strings; the case-insensitive matching
				// happens only when they are displayed.
				thermostatStatus.setHvacMode(fields.get(5));
				thermostatStatus.setFanMode(fields.get(6));
				thermostatStatus.setHvacState(fields.get(7));
				thermostatStatus.setFanState(fields.get(8));
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns true for anything Double.parseDouble accepts, including forms such as "68.5", "1e2"
	 * and text with surrounding spaces.
	 */
	public static boolean isNumeric(String str) {
		try {
			Double.parseDouble(str);
		} catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}
}
