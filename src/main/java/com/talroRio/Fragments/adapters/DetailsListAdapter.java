/*
 * Builds each row of a zone's details list from DetailsListItem entries, choosing a header, a
 * device row, a macro row or an empty-zone message by the item's flag and dummy markers. For
 * device rows it loads the DeviceModule, from the demo or the regular database depending on
 * AppSettings demo mode, and formats the raw status string by the module's class: a percentage for
 * switches, temperature plus scale for thermostats, parsed XML for energy meters. Alarm statuses
 * go through parseAlarmStatus into shared fields, which setAlarmState then reads to write
 * deviceStatus. The view fields are reassigned on every getView call, so they only ever point at
 * the row being bound right now.
 */
package com.talroRio.Fragments.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talroRio.AppSettings;
import com.talroRio.PhoneActivity;
import com.talroRio.R;
import com.talroRio.database.DetailsListItem;
import com.talroRio.database.DeviceModule;
import com.talroRio.database.ModuleCommandGroup;
import com.talroRio.structures.AlarmStatus;
import com.talroRio.structures.MeterCurrentData;
import com.talroRio.structures.ThermostatStatus;
import com.talroRio.xml.parsers.MeterXMLParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.apache.commons.lang3.StringUtils;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class is used for creating the values for the DetailsListItem.
 * Each list item includes the type of list item (if its a header, a device or a macro), the icon of
 * the device, its name and its status.
 */
public class DetailsListAdapter extends BaseAdapter {

	/* Variables for alarm state */
	String zoneStatus, systemStatus, alarmStatus, armStatus, _systemState, _alarmState, arm_state;
	/**
	 * Set by parseAlarmStatus and read by setAlarmState; true means the last alarm status was
	 * shorter than five characters and was not decoded.
	 */
	private boolean skip = false;
	/**
	 * These view references hold no per-row state: getView overwrites them with the views of
	 * whichever row it is binding.
	 */
	ImageView arrowHeaderIcon, deviceIcon;
	TextView devicesTitleBar, deviceStatus, deviceName, noDetails;
	RelativeLayout relativeDetailsListHeader, relativeDevicesList, relativeDetailsEmpty;
	private PhoneActivity activity;
	ArrayList<DetailsListItem> detailsList;
	/**
	 * Starts as an empty module so getDMClass can be called before any lookup. When an item has no
	 * module name, the field keeps the module loaded for the previous device row.
	 */
	DeviceModule deviceModule = new DeviceModule();
	ModuleCommandGroup moduleCommandGroup = new ModuleCommandGroup();
	AssetManager assetManager;
	String zoneName;

	/**
	 * The context is cast to PhoneActivity, so any other Activity type throws ClassCastException
	 * here. The AssetManager serves the row icons, and zoneName is appended to the empty-list
	 * messages.
	 */
	public DetailsListAdapter(Activity context, ArrayList<DetailsListItem> detailsList, String zoneName) {
		activity = (PhoneActivity) context;
		this.detailsList = detailsList;
		assetManager = context.getAssets();
		this.zoneName = zoneName;
	}

	@Override
	public int getCount() {
		return detailsList.size();
	}

	@Override
	public Object getItem(int position) {
		return detailsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the index of the first element equal to the one at position, so equal entries
		// share one id.
		return detailsList.indexOf(getItem(position));
	}

	/**
	 * Checks if a list item is enabled.
	 *
	 * @param position the position of the element in the list.
	 * @return true if the item is enabled.
	 */
	@Override
	public boolean isEnabled(int position) {
		// Delegates to BaseAdapter, which reports every row as enabled, headers and empty messages
		// included.
		return super.isEnabled(position);
	}

	/**
	 * Checks if a string value is numeric.
	 *
	 * @param str a string value.
	 * @return true if the string is numeric.
	 */
	public static boolean isNumeric(String str) {
		// Accepts anything Double.parseDouble accepts. For example, "45" and "37.5" give true,
		// while "abc" gives false through the caught NumberFormatException.
		try {
			Double.parseDouble(str);
		} catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}

	/**
	 * This method is implemented for customizing each DetailsListItem view.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Initialize variables
		DetailsListItem detailsListItem = (DetailsListItem) getItem(position);
		try {
			// Inflate the convertView
			LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A recycled row is reused as is, so every branch below must reset whatever an earlier
			// binding may have changed. New rows are inflated without a parent.
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.details_fragment_list_item_phone, null);

			// Dummy items stand for a zone with no devices or no macros and go to the
			// empty-message branch at the bottom.
			if (!detailsListItem.isDummyDevice() && !detailsListItem.isDummyMacro()) {
				// Flags: 0 devices header, 1 device, 2 macros header, 3 macro
				if (detailsListItem.getFlag() != 0 && detailsListItem.getFlag() != 2) {
					// Flag 1 is a device row; any other flag that is not 0 or 2 is treated as a
					// macro only when it equals 3.
					if (detailsListItem.getFlag() == 1) {
						if (convertView != null) {
							// Show the device row
							convertView.findViewById(R.id.relativeDetailsListHeader).setVisibility(View.GONE);
							convertView.findViewById(R.id.relativeDevicesList).setVisibility(View.VISIBLE);
							convertView.findViewById(R.id.relativeDetailsEmpty).setVisibility(View.GONE);
							
							// Set UI variables
							deviceStatus = (TextView) convertView.findViewById(R.id.deviceStatus);
							deviceName = (TextView) convertView.findViewById(R.id.deviceName);
							arrowHeaderIcon = (ImageView) convertView.findViewById(R.id.arrowHeaderIcon);
							// Made visible again because the IP camera branch hides the arrow when
							// a camera is unavailable, and the view may be reused.
							arrowHeaderIcon.setVisibility(View.VISIBLE);
							deviceIcon = (ImageView) convertView.findViewById(R.id.deviceIcon);
							
							// Set item data
							if (!StringUtils.isEmpty(detailsListItem.getImage())) {
								try {
									String image = detailsListItem.getImage();
									// The asset name is the item's image name plus ".png", e.g.
									// "Light" opens "Light.png". If opening fails, the exception
									// is printed and the icon keeps whatever drawable the view
									// already had.
									InputStream ims = assetManager.open(image + ".png");
									Drawable d = Drawable.createFromStream(ims, null);
									ims.close();
									deviceIcon.setImageDrawable(d);
								} catch (IOException ex) {
									ex.printStackTrace();
								}
							}
							else {
								deviceIcon.setImageResource(R.drawable.ic_launcher);
							}
							deviceName.setText(detailsListItem.getName());
						}
						
						if (!StringUtils.isEmpty(detailsListItem.getModule())) {
							// Demo mode reads the module from the demo table; either way the
							// lookup key is the item's module string.
							if (!AppSettings.isDemoModeOn(activity))
								deviceModule = activity.application.getDbConnector().getDeviceModule(detailsListItem.getModule());
							else
								deviceModule = activity.application.getDbConnector().getDemoDeviceModule(detailsListItem.getModule());
						}

						// equalsIgnoreCase is null-safe, so a module with no class matches none of
						// these names and falls through to the plain status text at the end.
						if (StringUtils.equalsIgnoreCase(deviceModule.getDMClass(), "GENERIC")){
							// Set the status of the generic device
							deviceStatus.setText(detailsListItem.getDeviceStatus());
						}
						else if(StringUtils.equalsIgnoreCase(deviceModule.getDMClass(), "MLVLSWITCH")) {
							// Set the status of the MlvlSwitch device
							if (isNumeric(detailsListItem.getDeviceStatus())) {
								// Only an exact "0" means off and an exact "-1" means unknown; any
								// other number gets a percent sign, e.g. "45" shows "45%" and
								// "0.0" shows "0.0%". Non-numeric text shows off.
								if (detailsListItem.getDeviceStatus().equals("0"))
									deviceStatus.setText(R.string.off);
								else if(detailsListItem.getDeviceStatus().equals("-1"))
									deviceStatus.setText(R.string.unknown);
								else
									deviceStatus.setText(detailsListItem.getDeviceStatus() + "%");
							}
							else
								deviceStatus.setText(R.string.off);
						}
						else if(StringUtils.equalsIgnoreCase(deviceModule.getDMClass(), "BINSWITCH")) {
							// Set the status of the BinSwitch device
							if (isNumeric(detailsListItem.getDeviceStatus())) {
								// Same numeric mapping as the multilevel switch. A non-numeric
								// status sets no text here.
								if (detailsListItem.getDeviceStatus().equals("0"))
									deviceStatus.setText(R.string.off);
								else if(detailsListItem.getDeviceStatus().equals("-1"))
									deviceStatus.setText(R.string.unknown);
								else
									deviceStatus.setText(detailsListItem.getDeviceStatus() + "%");
							}
						}
						else if (StringUtils.equalsIgnoreCase(deviceModule.getDMClass(), "ALARMSYS")) {
							// Set the status of the Alarm
							// parseAlarmStatus and setAlarmState share the alarm fields and the
							// deviceStatus field. They must run in this order, right after this
							// row's views are bound, or the text lands on another row.
							parseAlarmStatus(detailsListItem.getDeviceStatus());
							setAlarmState();
						}
						else if(StringUtils.equalsIgnoreCase(deviceModule.getDMClass(), "THERMOSTAT")) {
							// Set the status of the thermostat device
							String temp;
							ThermostatStatus thermostatStatus = new ThermostatStatus();
							try {
								temp = detailsListItem.getDeviceStatus();
								ArrayList<String> arrayList = new ArrayList<String>();
								// The status is split on "|" into scale and temperature, e.g.
								// "F|72" shows "72°F". StringTokenizer drops empty tokens, so
								// "|72" yields one token and falls to the "0°C" defaults.
								StringTokenizer stringTokenizer = new StringTokenizer(temp, "|");
								while (stringTokenizer.hasMoreElements())
									arrayList.add(stringTokenizer.nextElement().toString());

								if (arrayList != null) {
									if (arrayList.size() > 1) {
										if (arrayList.get(0) != null) {
											// An empty scale or a scale of "0" becomes Celsius.
											if (!arrayList.get(0).equals("") && !arrayList.get(0).equals("0"))
												thermostatStatus.setScale(arrayList.get(0));
											else
												thermostatStatus.setScale("C");
										}
										else
											thermostatStatus.setScale("C");
										// The literal text "null" in the temperature slot is shown
										// as 0.
										if (arrayList != null && arrayList.get(1) != null && !arrayList.get(1).equals("null"))
											thermostatStatus.setTemperature(arrayList.get(1));
										else
											thermostatStatus.setTemperature("0");
									}
									else {
										thermostatStatus.setScale("C");
										thermostatStatus.setTemperature("0");
									}
								}
							}
							catch (Exception e){
								e.printStackTrace();
							}
							
							// In demo mode the parsed values are ignored and the row always reads
							// "0°C".
							if (!AppSettings.isDemoModeOn(activity.getApplicationContext()))
								deviceStatus.setText(thermostatStatus.getTemperature() + '\u00b0' + thermostatStatus.getScale());
							else
								deviceStatus.setText("0\u00b0C");
						}
						else if(StringUtils.equalsIgnoreCase(deviceModule.getDMClass(), "ENERGYMETER")) {
							MeterCurrentData meterCurrentData = new MeterCurrentData();
							try {
								// The status string is parsed as meter XML. On a parse or read
								// failure the session is marked invalid, and the flow rate of the
								// empty MeterCurrentData created above is shown instead.
								meterCurrentData = new MeterXMLParser().parse(detailsListItem.getDeviceStatus());
							}
							catch (XmlPullParserException e) {
								e.printStackTrace();
								AppSettings.setSessionValid(activity, false);
							} catch (IOException e) {
								e.printStackTrace();
								AppSettings.setSessionValid(activity, false);
							}

							// Set the status of the Energy Meter device
							deviceStatus.setText(meterCurrentData.getFlowRateNow());
						}
						else if(StringUtils.equalsIgnoreCase(deviceModule.getDMClass(), "IPCAMERA")) {
							// Substrings are checked in order and the first match wins, so a
							// status containing "STREAMING" shows streaming whatever else it
							// contains.
							if (!AppSettings.isDemoModeOn(activity.getApplicationContext())) {
								// Set the status of the IPCamera device
								if (detailsListItem.getDeviceStatus().contains("STREAMING"))
									deviceStatus.setText(R.string.streaming);
								else if (detailsListItem.getDeviceStatus().contains("RECORDING"))
									deviceStatus.setText(R.string.recording);
								else if (detailsListItem.getDeviceStatus().contains("STREAMING") && detailsListItem.getDeviceStatus().contains("RECORDING"))
									deviceStatus.setText(R.string.streaming);
								else if (detailsListItem.getDeviceStatus().contains("IDLE"))
									deviceStatus.setText(R.string.idle);
								else {
									// An unrecognised camera status shows unavailable and hides
									// the arrow for this row.
									deviceStatus.setText(R.string.unavailable);
									arrowHeaderIcon.setVisibility(View.INVISIBLE);
								}
							}
							else
								deviceStatus.setText(R.string.idle);
						}
						else {
							// Set the status of the rest devices
							deviceStatus.setText(detailsListItem.getDeviceStatus());
						}

					}
					else if (detailsListItem.getFlag() == 3) {
						// Show the macro row
						if (convertView != null) {
							// Macro rows reuse the device row layout; only the icon name, the
							// status source and the texts differ.
							convertView.findViewById(R.id.relativeDetailsListHeader).setVisibility(View.GONE);
							convertView.findViewById(R.id.relativeDevicesList).setVisibility(View.VISIBLE);
							convertView.findViewById(R.id.relativeDetailsEmpty).setVisibility(View.GONE);
							
							// Set UI variables
							deviceStatus = (TextView) convertView.findViewById(R.id.deviceStatus);
							deviceName = (TextView) convertView.findViewById(R.id.deviceName);
							arrowHeaderIcon = (ImageView) convertView.findViewById(R.id.arrowHeaderIcon);
							arrowHeaderIcon.setVisibility(View.VISIBLE);
							deviceIcon = (ImageView) convertView.findViewById(R.id.deviceIcon);
							
							// Set item data
							if (!StringUtils.isEmpty(detailsListItem.getImage())) {
								try {
									String image = detailsListItem.getImage();
									// Macro icons carry a "Macro " prefix, e.g. image "Scene"
									// opens "Macro Scene.png".
									InputStream ims = assetManager.open("Macro " + image + ".png");
									Drawable d = Drawable.createFromStream(ims, null);
									ims.close();
									deviceIcon.setImageDrawable(d);
								} catch (IOException ex) {
									ex.printStackTrace();
								}
							}
							else {
								deviceIcon.setImageResource(R.drawable.ic_launcher);
							}
							deviceName.setText(detailsListItem.getName());

							// Checked by substring in this order. A macro status matching none of
							// the four sets no text.
							if (detailsListItem.getMacroStatus().contains("READY"))
								deviceStatus.setText(R.string.ready);
							else if(detailsListItem.getMacroStatus().contains("STOPPED"))
								deviceStatus.setText(R.string.stopped);
							else if(detailsListItem.getMacroStatus().contains("RUNNING"))
								deviceStatus.setText(R.string.running);
							else if(detailsListItem.getMacroStatus().contains("PAUSED"))
								deviceStatus.setText(R.string.paused);
						}
					}
				}
				else if (convertView != null) {
					// Show the devices or macros header
					convertView.findViewById(R.id.relativeDetailsListHeader).setVisibility(View.VISIBLE);
					// Reached for flags 0 and 2, the section headers.
					convertView.findViewById(R.id.relativeDevicesList).setVisibility(View.GONE);
					convertView.findViewById(R.id.relativeDetailsEmpty).setVisibility(View.GONE);

					// Set the UI variable
					devicesTitleBar = (TextView) convertView.findViewById(R.id.devicesTitleBar);

					// Flag 0 titles the devices section; flag 2 titles the macros section.
					if (detailsListItem.getFlag() == 0)
						devicesTitleBar.setText(R.string.devices);
					else
						devicesTitleBar.setText(R.string.macros);
				}
			}
			else if (detailsListItem.isDummyDevice() || detailsListItem.isDummyMacro()) {
				if (convertView != null) {
					// Show the empty device or macro message
					convertView.findViewById(R.id.relativeDetailsListHeader).setVisibility(View.GONE);
					convertView.findViewById(R.id.relativeDevicesList).setVisibility(View.GONE);
					convertView.findViewById(R.id.relativeDetailsEmpty).setVisibility(View.VISIBLE);

					// Set the UI variable
					noDetails = (TextView) convertView.findViewById(R.id.noDetails);

					// Both strings are fetched, then the chosen one is joined directly to the zone
					// name with no separator added, e.g. the no-devices text followed by
					// "Kitchen".
					String noMacros = activity.getResources().getString(R.string.no_macros);
					String noDevices = activity.getResources().getString(R.string.no_devices);

					if (detailsListItem.isDummyDevice())
						noDetails.setText(noDevices + zoneName);
					else if (detailsListItem.isDummyMacro())
						noDetails.setText(noMacros + zoneName);
				}
			}
		}
		catch (Exception e){
			// Any failure while binding is printed, and the view is returned in whatever state it
			// reached.
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Change the first letter of a string to capital.
	 *
	 * @param string the string.
	 * @return a string with the first letter to capital letter.
	 */
	public String getFirstLetterCapital(String string){
		// Upper-cases only the first character, e.g. "zone" becomes "Zone". An empty string throws
		// StringIndexOutOfBoundsException because substring(0,1) needs one character.
		return string.substring(0,1).toUpperCase() + string.substring(1);
	}

	/**
	 * Used to parse an alarm status.
	 *
	 * @param statusAlarmComplete the complete alarm status.
	 */
	public void parseAlarmStatus(String statusAlarmComplete){
		// A null status throws inside the try and is only printed, so skip and the state fields
		// keep their values from the previous call.
		try {
			// A status shorter than 5 characters is not decoded; it sets skip, and setAlarmState
			// then shows the generic alarm text. A longer one clears it again.
			if (statusAlarmComplete.length() < 5)
				skip = true;
			else {
				skip = false;
				// Only the first five characters are read. Characters at index 2, 3 and 4 are the
				// arm, system and alarm codes, and indexes 0 and 1 are ignored. For example,
				// "00140" gives arm 1 (armed away), system 4 (armed fully) and alarm 0 (no alarm),
				// which setAlarmState shows as armed away.
				String statusAlarm = statusAlarmComplete.substring(0, 5);
				armStatus = statusAlarm.substring(2, 3);
				systemStatus = statusAlarm.substring(3, 4);
				alarmStatus = statusAlarm.substring(4, 5);

				/* Arm states */
				if (armStatus.equals("0"))
					arm_state = AlarmStatus.AS_ArmState_Disarmed;
				else if (armStatus.equals("1"))
					arm_state = AlarmStatus.AS_ArmState_ArmedAway;
				else if (armStatus.equals("2"))
					arm_state = AlarmStatus.AS_ArmState_ArmedStay;
				else if (armStatus.equals("3"))
					arm_state = AlarmStatus.AS_ArmState_ArmedStayInst;
				else if (armStatus.equals("4"))
					arm_state = AlarmStatus.AS_ArmState_ArmedNight;
				else if (armStatus.equals("5"))
					arm_state = AlarmStatus.AS_ArmState_ArmedNightInst;
				else if (armStatus.equals("6"))
					arm_state = AlarmStatus.AS_ArmState_ArmedVacation;
				else if (armStatus.equals("7"))
					arm_state = AlarmStatus.AS_ArmState_ArmedOff;
				else
					arm_state = AlarmStatus.AS_ArmState_Unknown;

				/* System states */
				if (systemStatus.equals("0"))
					_systemState = AlarmStatus.AS_SystemState_NotReady;
				else if (systemStatus.equals("1"))
					_systemState = AlarmStatus.AS_SystemState_ReadyToArm;
				else if (systemStatus.equals("2"))
					_systemState = AlarmStatus.AS_SystemState_ReadyToArmZoneViolation;
				else if (systemStatus.equals("3"))
					_systemState = AlarmStatus.AS_SystemState_ArmedWithTimer;
				else if (systemStatus.equals("4"))
					_systemState = AlarmStatus.AS_SystemState_ArmedFully;
				else if (systemStatus.equals("5"))
					_systemState = AlarmStatus.AS_SystemState_ArmedWithZoneViolation;
				else if (systemStatus.equals("6"))
					_systemState = AlarmStatus.AS_SystemState_ArmedWithBypass;
				else
					_systemState = AlarmStatus.AS_SystemState_Unknown;

				/* Alarm states */
				if (alarmStatus.equals("0"))
					_alarmState = AlarmStatus.AS_AlarmState_NoAlarm;
				else if (alarmStatus.equals("1"))
					_alarmState = AlarmStatus.AS_AlarmState_EntranceDelay;
				else if (alarmStatus.equals("2"))
					_alarmState = AlarmStatus.AS_AlarmState_AbortedDelay;
				else if (alarmStatus.equals("3"))
					_alarmState = AlarmStatus.AS_AlarmState_FireAlarm;
				else if (alarmStatus.equals("4"))
					_alarmState = AlarmStatus.AS_AlarmState_MedicalAlarm;
				else if (alarmStatus.equals("5"))
					_alarmState = AlarmStatus.AS_AlarmState_PoliceAlarm;
				else if (alarmStatus.equals("6"))
					_alarmState = AlarmStatus.AS_AlarmState_BurglerAlarm;
				else if (alarmStatus.equals(";"))
					_alarmState = AlarmStatus.AS_AlarmState_COxAlarm;
				else if (alarmStatus.equals("<"))
					_alarmState = AlarmStatus.AS_AlarmState_EnergyAlarm;
				else if (alarmStatus.equals("="))
					_alarmState = AlarmStatus.AS_AlarmState_FreezeAlarm;
				else if (alarmStatus.equals(">"))
					_alarmState = AlarmStatus.AS_AlarmState_GasAlarm;
				else if (alarmStatus.equals("?"))
					_alarmState = AlarmStatus.AS_AlarmState_HeatAlarm;
				else if (alarmStatus.equals("@"))
					_alarmState = AlarmStatus.AS_AlarmState_WaterAlarm;
				else if (alarmStatus.equals("A"))
					_alarmState = AlarmStatus.AS_AlarmState_FireSupervisoryAlarm;
				else if (alarmStatus.equals("B"))
					_alarmState = AlarmStatus.AS_AlarmState_VerifyFireAlarm;
				else
					_alarmState = AlarmStatus.AS_SystemState_Unknown;
			}
		}
		catch (Exception e) {
			// Any parse failure is printed, leaving the fields as far as they were assigned.
			e.printStackTrace();
		}
	}

	/**
	 * Used to set the status of the alarm.
	 */
	public void setAlarmState(){
		try {
			// An undecoded status shows the generic alarm text instead of a state.
			if (!skip) {
				if (_systemState.equals(AlarmStatus.AS_SystemState_ArmedWithTimer)) {
					// arm_state is compared by reference; this matches because parseAlarmStatus
					// assigns the AlarmStatus constants themselves.
					if (arm_state == AlarmStatus.AS_ArmState_Disarmed)
						deviceStatus.setText(R.string.arming);
					else if (arm_state == AlarmStatus.AS_ArmState_ArmedAway)
						deviceStatus.setText(R.string.arming_away);
					else if (arm_state == AlarmStatus.AS_ArmState_ArmedStay)
						deviceStatus.setText(R.string.arming_stay);
					else
						deviceStatus.setText(R.string.arming);
				} else {
					// Arming states are shown only when there is no alarm or just an entry or
					// aborted delay. An active alarm of any kind shows the alarm text, and an
					// unknown alarm code shows unknown.
					if (_alarmState.equals(AlarmStatus.AS_AlarmState_NoAlarm) || _alarmState.equals(AlarmStatus.AS_AlarmState_EntranceDelay) || _alarmState.equals(AlarmStatus.AS_AlarmState_AbortedDelay)) {
						if (_systemState.equals(AlarmStatus.AS_SystemState_NotReady)) {
							deviceStatus.setText(R.string.not_ready);
						} else if (_systemState.equals(AlarmStatus.AS_SystemState_ReadyToArm)
								|| _systemState.equals(AlarmStatus.AS_SystemState_ReadyToArmZoneViolation)) {
							// In a ready state, an away or stay arm code still shows as armed; any
							// other code shows ready.
							if (arm_state == AlarmStatus.AS_ArmState_ArmedAway)
								deviceStatus.setText(R.string.armed_away);
							else if (arm_state == AlarmStatus.AS_ArmState_ArmedStay)
								deviceStatus.setText(R.string.armed_stay);
							else
								deviceStatus.setText(R.string.ready);
						} else if (_systemState.equals(AlarmStatus.AS_SystemState_ArmedWithTimer)
								|| _systemState.equals(AlarmStatus.AS_SystemState_ArmedFully)
								|| _systemState.equals(AlarmStatus.AS_SystemState_ArmedWithZoneViolation)
								|| _systemState.equals(AlarmStatus.AS_SystemState_ArmedWithBypass)) {
							if (_systemState.equals(AlarmStatus.AS_SystemState_ArmedWithTimer)) {
								if (arm_state == AlarmStatus.AS_ArmState_Disarmed)
									deviceStatus.setText(R.string.arming);
								else if (arm_state == AlarmStatus.AS_ArmState_ArmedAway)
									deviceStatus.setText(R.string.arming_away);
								else if (arm_state == AlarmStatus.AS_ArmState_ArmedStay)
									deviceStatus.setText(R.string.arming_stay);
							} else if (_systemState.equals(AlarmStatus.AS_SystemState_ArmedFully)) {
								// When fully armed, only away and stay produce text; other arm
								// codes leave the text unchanged.
								if (arm_state == AlarmStatus.AS_ArmState_ArmedAway)
									deviceStatus.setText(R.string.armed_away);
								else if (arm_state == AlarmStatus.AS_ArmState_ArmedStay)
									deviceStatus.setText(R.string.armed_stay);
							} else if (_systemState.equals(AlarmStatus.AS_SystemState_ArmedWithZoneViolation)) {
								// These force-armed and bypass labels are literal English strings
								// rather than string resources.
								if (arm_state == AlarmStatus.AS_ArmState_ArmedAway)
									deviceStatus.setText("Force Armed Away");
								else if (arm_state == AlarmStatus.AS_ArmState_ArmedStay)
									deviceStatus.setText("Force Armed Stay");
							} else if (_systemState.equals(AlarmStatus.AS_SystemState_ArmedWithBypass)) {
								if (arm_state == AlarmStatus.AS_ArmState_ArmedAway)
									deviceStatus.setText("Armed Away Bypass");
								else if (arm_state == AlarmStatus.AS_ArmState_ArmedStay)
									deviceStatus.setText("Armed Stay Bypass");
							}
						} else {
							// A system code outside 0 to 6 maps to the unknown system state and
							// lands here.
							deviceStatus.setText(R.string.unknown);
						}
					}
					else if (_alarmState.equals(AlarmStatus.AS_AlarmState_Unknown)) {
						deviceStatus.setText(R.string.unknown);
					}
					else
						deviceStatus.setText(R.string.alarm);
				}
			}
			else
				deviceStatus.setText(R.string.alarm);
		}
		catch (Exception e) {
			// Failures, such as a null state field when no status was ever decoded, are only
			// printed.
			e.printStackTrace();
		}
	}
}
