/*
 * Shows a security-panel device: it decodes the device's status string into arm, system and alarm
 * states, picks a status text and icon from them, and sends arm, disarm and reset commands.
 * setData and refreshData both pass a status string through parseAlarmStatus and then
 * setAlarmStateAndIcon. Those two methods share the decoded fields and the skip flag, so they must
 * be called in that order. Disarm always goes through the password screen. Stay and away send at
 * once with the saved password when one exists, and otherwise open that screen.
 */
package com.talroRio.controllayouts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talroRio.AlarmPasswordActivity;
import com.talroRio.AppSettings;
import com.talroRio.PhoneActivity;
import com.talroRio.R;
import com.talroRio.database.DetailsListItem;
import com.talroRio.structures.AlarmStatus;
import com.talroRio.webconnection.DeviceController;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang3.StringUtils;

public class Alarmsystem extends BaseLayout implements View.OnClickListener {

	String TAG = "Alarmsystem";

	/**
	 * Single-character codes cut from the status string by parseAlarmStatus; the state fields
	 * below hold the AlarmStatus constants decoded from them.
	 */
	String armStatus;
	String zoneStatus;
	String systemStatus;
	String alarmStatus;

	String _systemState;
	String _alarmState;
	String arm_state;

	String zoneName;
	private int deviceid;
	/**
	 * Set when the last status string was shorter than five characters; setAlarmStateAndIcon then
	 * shows the alarm icon and text instead of the decoded states.
	 */
	private boolean skip = false;

	PhoneActivity activity;
	Context context;
	View alarmSystemView;
	AssetManager assetManager;

	Button backZoneButton;
	TextView deviceDetailsHeader;
	ImageView deviceIcon;
	TextView status;
	ImageView statusImage;
	Button disarm;
	Button reset;
	Button stay;
	Button away;
	DeviceController deviceController;

	public Alarmsystem(PhoneActivity activity, DetailsListItem detailsListItem,
						String zoneName) {
		super(activity);
		try
		{
			this.activity = activity;
			this.context = activity;

			LayoutInflater inflater = activity.getLayoutInflater();

			if (alarmSystemView == null)
			{
				alarmSystemView = inflater.inflate(R.layout.controls_fragment_layout_alarm_system, null);
				// The inflated view is also stored in the activity's shared map under the key
				// alarm.
				activity.hashMap.put("alarm", alarmSystemView);
			} else
				alarmSystemView = activity.hashMap.get("alarm");
			addView(alarmSystemView);

			backZoneButton = (Button) findViewById(R.id.backZoneButton);
			backZoneButton.setOnClickListener(this);

			deviceDetailsHeader = (TextView) findViewById(R.id.deviceDetailsHeader);
			deviceIcon = (ImageView) findViewById(R.id.deviceIcon);
			status = (TextView) findViewById(R.id.status);
			statusImage = (ImageView) findViewById(R.id.statusImage);

			disarm = (Button) findViewById(R.id.disarm);
			disarm.setOnClickListener(this);

			reset = (Button) findViewById(R.id.reset);
			reset.setOnClickListener(this);

			stay = (Button) findViewById(R.id.stay);
			stay.setOnClickListener(this);

			away = (Button) findViewById(R.id.away);
			away.setOnClickListener(this);

			assetManager = context.getAssets();

			// The controller gets the activity as its context; the same context supplies the asset
			// manager used for every icon.
			deviceController = new DeviceController(context);


		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void refreshData() {
		// Reads the current device's status from the database; deviceid is set only by setData, so
		// this relies on setData having run.
		parseAlarmStatus(this.activity.application.getDbConnector().getDeviceStatus(
				this.deviceid));
		setAlarmStateAndIcon();
	}

	/**
	 * Decodes the status string by position: characters 0 and 1 are not read, 2 is the arm code, 3
	 * the system code and 4 the alarm code, and anything after index 4 is ignored. For example,
	 * 00241 gives ArmedStay, ArmedFully and EntranceDelay. A string shorter than five characters
	 * only sets skip and keeps the earlier decoded states. A null string throws inside the try,
	 * the exception is printed, and skip keeps its old value.
	 */
	public void parseAlarmStatus(String statusAlarmComplete) {
		try
		{
			if (statusAlarmComplete.length() < 5) {
				skip = true;
		 	}else{
				skip = false;
				// The first 5 characters hold the three codes.
				String statusAlarm = statusAlarmComplete.substring(0, 5);

				armStatus = statusAlarm.substring(2, 3);
		        systemStatus = statusAlarm.substring(3, 4);
		        alarmStatus = statusAlarm.substring(4, 5);

				// Arm codes 0 to 7 each map to one arm state; any other character gives the
				// unknown arm state.
				if (armStatus.equals("0")) {
					arm_state = AlarmStatus.AS_ArmState_Disarmed;
				}else if (armStatus.equals("1")) {
					arm_state = AlarmStatus.AS_ArmState_ArmedAway;
				}else if (armStatus.equals("2")) {
					arm_state = AlarmStatus.AS_ArmState_ArmedStay;
				}else if (armStatus.equals("3")) {
					arm_state = AlarmStatus.AS_ArmState_ArmedStayInst;
				}else if (armStatus.equals("4")) {
					arm_state = AlarmStatus.AS_ArmState_ArmedNight;
				}else if (armStatus.equals("5")) {
					arm_state = AlarmStatus.AS_ArmState_ArmedNightInst;
				}else if (armStatus.equals("6")) {
					arm_state = AlarmStatus.AS_ArmState_ArmedVacation;
				}else if (armStatus.equals("7")) {
					arm_state = AlarmStatus.AS_ArmState_ArmedOff;
				} else {
					arm_state = AlarmStatus.AS_ArmState_Unknown;
				}


				// System codes 0 to 6 each map to one system state; any other character gives the
				// unknown system state.
				if (systemStatus.equals("0")) {
					_systemState = AlarmStatus.AS_SystemState_NotReady;
			 	}else if (systemStatus.equals("1")) {
					_systemState = AlarmStatus.AS_SystemState_ReadyToArm;
			 	}else if (systemStatus.equals("2")) {
					_systemState = AlarmStatus.AS_SystemState_ReadyToArmZoneViolation;
				}else if (systemStatus.equals("3")) {
					_systemState = AlarmStatus.AS_SystemState_ArmedWithTimer;
			 	}else if (systemStatus.equals("4")) {
					_systemState = AlarmStatus.AS_SystemState_ArmedFully;
			 	}else if (systemStatus.equals("5")) {
					_systemState = AlarmStatus.AS_SystemState_ArmedWithZoneViolation;
			 	}else if (systemStatus.equals("6")) {
					_systemState = AlarmStatus.AS_SystemState_ArmedWithBypass;
			 	} else {
					_systemState = AlarmStatus.AS_SystemState_Unknown;
			 	}

				// Alarm codes are compared as literal single characters, the digits 0 to 6 first
				// and then a run of punctuation and letters, each mapped to one alarm state.
				if (alarmStatus.equals("0")) {
					_alarmState = AlarmStatus.AS_AlarmState_NoAlarm;
        		}else if (alarmStatus.equals("1")) {
					_alarmState = AlarmStatus.AS_AlarmState_EntranceDelay;
		        }else if (alarmStatus.equals("2")) {
					_alarmState = AlarmStatus.AS_AlarmState_AbortedDelay;
		        }else if (alarmStatus.equals("3")) {
					_alarmState = AlarmStatus.AS_AlarmState_FireAlarm;
		        }else if (alarmStatus.equals("4")) {
					_alarmState = AlarmStatus.AS_AlarmState_MedicalAlarm;
		        }else if (alarmStatus.equals("5")) {
					_alarmState = AlarmStatus.AS_AlarmState_PoliceAlarm;
		        }else if (alarmStatus.equals("6")) {
					_alarmState = AlarmStatus.AS_AlarmState_BurglerAlarm;
		       	}else if (alarmStatus.equals(";")) {
					_alarmState = AlarmStatus.AS_AlarmState_COxAlarm;
		       	}else if (alarmStatus.equals("<")) {
					_alarmState = AlarmStatus.AS_AlarmState_EnergyAlarm;
		       	}else if (alarmStatus.equals("=")) {
					_alarmState = AlarmStatus.AS_AlarmState_FreezeAlarm;
		       	}else if (alarmStatus.equals(">")) {
					_alarmState = AlarmStatus.AS_AlarmState_GasAlarm;
		       	}else if (alarmStatus.equals("?")) {
					_alarmState = AlarmStatus.AS_AlarmState_HeatAlarm;
		       	}else if (alarmStatus.equals("@")) {
					_alarmState = AlarmStatus.AS_AlarmState_WaterAlarm;
		       	}else if (alarmStatus.equals("A")) {
					_alarmState = AlarmStatus.AS_AlarmState_FireSupervisoryAlarm;
		       	}else if (alarmStatus.equals("B")) {
					_alarmState = AlarmStatus.AS_AlarmState_VerifyFireAlarm;
		       	} else {
					_alarmState = AlarmStatus.AS_SystemState_Unknown;
			    }

		    }

		}  catch (Exception e) {
        	e.printStackTrace();
       	}
	}


	/**
	 * Chooses the text and icon in priority order: a skipped status, then the armed-with-timer
	 * system state, then any alarm other than no alarm, entrance delay or aborted delay, then not
	 * ready, ready, the armed states, and finally unknown. Continuing the 00241 example, entrance
	 * delay does not count as an alarm, so ArmedFully with ArmedStay shows armed_stay with
	 * SecurityArmed.png.
	 */
	public void setAlarmStateAndIcon() {
		try
		{
			if (skip==false)
			{
				if (_systemState.equals(AlarmStatus.AS_SystemState_ArmedWithTimer))
				{
					setStatusIcon("SecurityArmed.png");

					// arm_state is only ever assigned an AlarmStatus constant, so comparing
					// references matches the decoded value; any other arm state falls back to the
					// generic arming text.
					if (arm_state == AlarmStatus.AS_ArmState_Disarmed)
						status.setText(R.string.arming);
					else if (arm_state == AlarmStatus.AS_ArmState_ArmedAway)
						status.setText(R.string.arming_away);
					else if (arm_state == AlarmStatus.AS_ArmState_ArmedStay)
						status.setText(R.string.arming_stay);
					else
						status.setText(R.string.arming);

				}else if (!(_alarmState.equals(AlarmStatus.AS_AlarmState_NoAlarm)
						|| _alarmState.equals(AlarmStatus.AS_AlarmState_EntranceDelay)
						|| _alarmState.equals(AlarmStatus.AS_AlarmState_AbortedDelay))) {

					if (_alarmState.equals(AlarmStatus.AS_AlarmState_Unknown))
					{
						setStatusIcon("SecurityUnknown.png");
						status.setText(R.string.unknown);
					}
					else
					{
						setStatusIcon("SecurityAlarm.png");
						status.setText(R.string.alarm);
				   	}

				}else if (_systemState.equals(AlarmStatus.AS_SystemState_NotReady)) {

					setStatusIcon("SecurityTrouble.png");
					status.setText(R.string.not_ready);

			 	}else if (_systemState.equals(AlarmStatus.AS_SystemState_ReadyToArm)
						|| _systemState.equals(AlarmStatus.AS_SystemState_ReadyToArmZoneViolation)) {

					setStatusIcon("SecurityReady.png");
					status.setText(R.string.ready);

			 	}else if (_systemState.equals(AlarmStatus.AS_SystemState_ArmedWithTimer)
						|| _systemState.equals(AlarmStatus.AS_SystemState_ArmedFully)
						|| _systemState.equals(AlarmStatus.AS_SystemState_ArmedWithZoneViolation)
						|| _systemState.equals(AlarmStatus.AS_SystemState_ArmedWithBypass))
				{
					setStatusIcon("SecurityArmed.png");
					if (_systemState.equals(AlarmStatus.AS_SystemState_ArmedWithTimer))
					{
						if (arm_state==AlarmStatus.AS_ArmState_Disarmed)
							status.setText(R.string.arming);
						else if (arm_state == AlarmStatus.AS_ArmState_ArmedAway)
							status.setText(R.string.arming_away);
						else if (arm_state == AlarmStatus.AS_ArmState_ArmedStay)
							status.setText(R.string.arming_stay);
					}
					else if (_systemState.equals(AlarmStatus.AS_SystemState_ArmedFully))
					{
						// Only the away arm state switches to the away icon; a stay arm state
						// keeps SecurityArmed.png, and any other arm state leaves the previous
						// text. The next two branches follow the same rule.
						if (arm_state == AlarmStatus.AS_ArmState_ArmedAway)
						{
							status.setText(R.string.armed_away);
							setStatusIcon("SecurityArmedAway.png");
						}
						else if (arm_state == AlarmStatus.AS_ArmState_ArmedStay)
						{
							status.setText(R.string.armed_stay);
						}
					}
					else if (_systemState.equals(AlarmStatus.AS_SystemState_ArmedWithZoneViolation))
					{
						if (arm_state == AlarmStatus.AS_ArmState_ArmedAway)
						{
							status.setText(R.string.armed_away);
							setStatusIcon("SecurityArmedAway.png");
						}
						else if (arm_state == AlarmStatus.AS_ArmState_ArmedStay)
						{
							status.setText(R.string.armed_stay);
						}
					}
					else if (_systemState.equals(AlarmStatus.AS_SystemState_ArmedWithBypass))
					{
						if (arm_state == AlarmStatus.AS_ArmState_ArmedAway)
						{
							status.setText(R.string.armed_away);
							setStatusIcon("SecurityArmedAway.png");
						}
						else if (arm_state == AlarmStatus.AS_ArmState_ArmedStay)
						{
							status.setText(R.string.armed_stay);
						}
					}
				}else{
					setStatusIcon("SecurityUnknown.png");
					status.setText(R.string.unknown);
				}
			}else{
				// A status string too short to decode is shown as an alarm.
				setStatusIcon("SecurityAlarm.png");
				status.setText(R.string.alarm);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Loads a named asset, extension included, into the status image; try-with-resources closes
	 * the stream, and an asset that cannot be opened is printed and leaves the old image.
	 */
	public void setStatusIcon(String image)
	{
		try (InputStream ims = assetManager.open(image))
		{
			Drawable d = Drawable.createFromStream(
					ims, null);
			statusImage.setImageDrawable(d);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Stores the device id and zone name, lays out the header and icon, then decodes the item's
	 * status the same way refreshData does.
	 */
	public void setData(DetailsListItem detailsListItem, String zoneName) {

		this.zoneName = zoneName;
		this.deviceid = detailsListItem.getId();

		backZoneButton.setText(zoneName);

		deviceDetailsHeader.setText(detailsListItem.getName());

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
	    int width = metrics.widthPixels;

	    Paint p = new Paint();
	    p.setTextSize(getResources().getDimension(R.dimen.V13dip));

	    // Back-button width estimate: its text width at the V13dip size plus a V50dip allowance,
	    // used with the screen width to center the header name.
	    int buttonWidth= (int) p.measureText(backZoneButton.getText().toString())+(int)getResources().getDimension(R.dimen.V50dip);

		new CommonMethods().setTextToCenter(context,deviceDetailsHeader, detailsListItem.getName(), width,buttonWidth );
		//device image
		if (detailsListItem.getImage() != null)
		{
			try
			{
				String image = detailsListItem.getImage();

				// Item images are named without an extension here, unlike the names passed to
				// setStatusIcon.
				InputStream ims = assetManager.open(image + ".png");
				Drawable d = Drawable.createFromStream(
						ims, null);
				ims.close();
				deviceIcon.setImageDrawable(d);

			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		parseAlarmStatus(detailsListItem.getDeviceStatus());
		setAlarmStateAndIcon();
	}

	public void onClick(View v) {

		int id = v.getId();
		if (id == R.id.backZoneButton) {
			activity.getPager().setCurrentItem(1);
			removeView(alarmSystemView);

		} else if (id == R.id.disarm) {
			// Disarm never uses the saved password; the password screen receives the device id and
			// the command name to send.
			Intent intent = new Intent(activity,
					com.talroRio.AlarmPasswordActivity.class);
			intent.putExtra("deviceid", deviceid);
			intent.putExtra("command", "DISARM");
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.slide_in_bottom,
					R.anim.no_anim);

		} else if (id == R.id.reset) {
			// When the network is up, RESET is sent with an empty password and the saved password
			// is cleared, so the next stay or away press opens the password screen.
			if (deviceController.isNetworkAvailable()) {

				deviceController.sendAlarmSwitchRequest(deviceid, "RESET", "");
				AppSettings
						.setAlarmPassword(activity, "");
			}
			// The confirmation dialog appears whether or not the request was sent.
			AlertDialog alertDialog = new AlertDialog.Builder(
					activity).create();
			String pwdReseted = getResources().getString(
					R.string.password_reseted);
			alertDialog.setTitle(pwdReseted);
			alertDialog.setMessage(pwdReseted);
			alertDialog.setCancelable(false);

			alertDialog.setButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int id) {
							dialog.dismiss();
						}
					});
			alertDialog.show();

		} else if (id == R.id.off) {
			// Same flow as stay and away, using the command ARM OFF.
			if (StringUtils.isEmpty(AppSettings
					.getAlarmPassword(activity))) {

				Intent intent1 = new Intent(activity,
						com.talroRio.AlarmPasswordActivity.class);
				intent1.putExtra("deviceid", deviceid);
				intent1.putExtra("command", "ARM OFF");
				activity.startActivity(intent1);
				activity.overridePendingTransition(
						R.anim.slide_in_bottom, R.anim.no_anim);
			} else {
				if (deviceController.isNetworkAvailable()) {

					deviceController.sendAlarmSwitchRequest(
							deviceid,
							"ARM OFF",
							""
									+ AppSettings
											.getAlarmPassword(activity));
				}
			}

		} else if (id == R.id.stay) {
			// With no saved password, the password screen is opened with the command; otherwise
			// ARM STAY is sent at once with the saved password, and nothing is sent when the
			// network is down.
			if (StringUtils.isEmpty(AppSettings
					.getAlarmPassword(activity))) {

				Intent intent2 = new Intent(activity,
						com.talroRio.AlarmPasswordActivity.class);
				intent2.putExtra("deviceid", deviceid);
				intent2.putExtra("command", "ARM STAY");
				activity.startActivity(intent2);
				activity.overridePendingTransition(
						R.anim.slide_in_bottom, R.anim.no_anim);
			} else {
				if (deviceController.isNetworkAvailable()) {

					deviceController.sendAlarmSwitchRequest(
							deviceid,
							"ARM STAY",
							""
									+ AppSettings
											.getAlarmPassword(context));
				}
			}

		} else if (id == R.id.away) {
			// Same flow as stay, sending ARM AWAY.
			if (StringUtils.isEmpty(AppSettings
					.getAlarmPassword(activity))) {

				Intent intent3 = new Intent(activity,
						com.talroRio.AlarmPasswordActivity.class);
				intent3.putExtra("deviceid", deviceid);
				intent3.putExtra("command", "ARM AWAY");
				activity.startActivity(intent3);
				activity.overridePendingTransition(
						R.anim.slide_in_bottom, R.anim.no_anim);
			} else {
				if (deviceController.isNetworkAvailable()) {

					deviceController.sendAlarmSwitchRequest(
							deviceid,
							"ARM AWAY",
							""
									+ AppSettings
											.getAlarmPassword(context));
				}
			}
		}

	}

}
