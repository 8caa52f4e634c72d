/*
 * Shows and controls one alarm device. The constructor inflates the layout and wires the buttons.
 * setData and refreshData both feed a status string through parseAlarmStatus and then
 * setAlarmStateAndIcon. The parse step writes the shared fields skip, arm_state, _systemState and
 * _alarmState, and the display step reads them, so the two must run in that order. setData has to
 * run before refreshData or any button press, because it sets deviceid. Until then deviceid keeps
 * its default of 0. Arm, disarm and reset presses either open AlarmPasswordActivity with a command
 * or send the command through DeviceController.
 */
package com.talroRio.tablet.controllayouts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talroRio.AlarmPasswordActivity;
import com.talroRio.AppSettings;
import com.talroRio.Fragments.tablet.adapters.AlarmListAdapterTablet;
import com.talroRio.R;
import com.talroRio.database.DetailsListItem;
import com.talroRio.structures.AlarmStatus;
import com.talroRio.tablet.MainActivityTablet;
import com.talroRio.webconnection.DeviceController;
import com.torrirel.util.CustomVerticleScrollView;
import com.torrirel.util.CustomViewPager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class Alarmsystem extends BaseLayout implements View.OnClickListener
{
	TextView deviceDetailsHeader,status;
	Button backZoneButton,disarm,reset,stay,away;
	CustomVerticleScrollView scrollView;
	ImageView deviceIcon;
	AlarmListAdapterTablet alarmListAdapterTablet;
	ListView alarmList;
	DeviceController deviceController;
	/**
	 * The three status fields hold the single raw characters cut from the status string. Their
	 * mapped AlarmStatus constants live in arm_state, _systemState and _alarmState.
	 */
	String zoneName, systemStatus,alarmStatus, armStatus,zoneStatus;
	String TAG = "Alarmsystem";
	private int deviceid;
	/**
	 * This flag is true when the last status string was shorter than five characters.
	 * setAlarmStateAndIcon then shows the alarm icon and text without reading the mapped states.
	 */
	private boolean skip=false;
	MainActivityTablet activity;
	AssetManager assetManager;
	Context context;
	View alarmSystemView;
	ImageView statusImage;
	/**
	 * These hold AlarmStatus constants assigned by parseAlarmStatus. They stay null until a status
	 * of at least five characters has been parsed.
	 */
	String arm_state,_alarmState,_systemState;	
	public Alarmsystem(MainActivityTablet activity, DetailsListItem detailsListItem,String zoneName)
	{
		super(activity);
		try
		{	
			this.activity=activity;
			this.context=activity;
			LayoutInflater inflater = activity.getLayoutInflater();
			if(alarmSystemView==null)
			{
				alarmSystemView = inflater.inflate(R.layout.controls_fragment_layout_tablet_alarm_system, null);
			}			
			// The inflated view is added before the findViewById calls below, because those calls
			// search this layout's children.
			addView(alarmSystemView);
			scrollView=(CustomVerticleScrollView)findViewById(R.id.scrollView);
			backZoneButton=(Button)findViewById(R.id.backZoneButton);
			backZoneButton.setOnClickListener(this);
			CommonMethods cm=new CommonMethods();
			// The button's parent is cast to RelativeLayout, so the layout file must keep that
			// parent type. Otherwise the cast throws and the catch below skips the rest of the
			// wiring.
			cm.setTouchDelegate((RelativeLayout)backZoneButton.getParent(),backZoneButton,10,10,10,10);
			deviceDetailsHeader=(TextView)findViewById(R.id.deviceDetailsHeader);
			deviceIcon=(ImageView)findViewById(R.id.deviceIcon);
			status=(TextView)findViewById(R.id.status);
			statusImage=(ImageView)findViewById(R.id.statusImage);
			disarm=(Button)findViewById(R.id.disarm);
			disarm.setOnClickListener(this);
			reset=(Button)findViewById(R.id.reset);
			reset.setOnClickListener(this);
			stay=(Button)findViewById(R.id.stay);
			stay.setOnClickListener(this);
			away=(Button)findViewById(R.id.away);
			away.setOnClickListener(this);
			assetManager=context.getAssets();
			deviceController=new DeviceController(context);
			alarmList=(ListView)findViewById(R.id.alarmList);
			// While a finger is down on the list, the outer scroll view stops scrolling so that
			// drags scroll the list instead. Returning false leaves the event for the ListView
			// itself.
			alarmList.setOnTouchListener(new OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event) 
				{
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						scrollView.DisableScroll();
					}
					else if(event.getAction() == MotionEvent.ACTION_UP)
					{
						scrollView.EnableScroll();
					}
					return false;
				}
			});
		}
		catch(Exception e){e.printStackTrace();}
	}	
	@Override
	public void refreshData() 
	{
		// This reads the latest stored status for the deviceid that the last setData call set.
		String temp=activity.application.getDbConnector().getDeviceStatus(deviceid);
		parseAlarmStatus(temp);
		setAlarmStateAndIcon();
	}	
	/**
	 * The string is decoded by position. For example, "xx120" gives arm "1" (ArmedAway), system
	 * "2" (ReadyToArmZoneViolation) and alarm "0" (NoAlarm). Any character without a match maps to
	 * the matching Unknown constant. A null input throws inside the try, and the previous states
	 * are kept.
	 */
	public void parseAlarmStatus(String statusAlarmComplete)
	{
		try
		{
			// A status this short sets skip but leaves the previously parsed states as they were.
			if(statusAlarmComplete.length()<5)
			{
				skip=true;
			}
			else
			{
				// Only the first five characters are decoded here. The comma-separated rest is
				// used for the list in setData.
				skip=false;
				// characters 2, 3 and 4 hold the arm, system and alarm codes
				String statusAlarm=statusAlarmComplete.substring(0,5);	
				armStatus=statusAlarm.substring(2,3);
				systemStatus=statusAlarm.substring(3,4);
				alarmStatus=statusAlarm.substring(4,5);

				//ARM STATUS
				if(armStatus.equals("0"))
					arm_state=AlarmStatus.AS_ArmState_Disarmed;
				else if(armStatus.equals("1"))
					arm_state=AlarmStatus.AS_ArmState_ArmedAway;
				else if(armStatus.equals("2"))
					arm_state=AlarmStatus.AS_ArmState_ArmedStay;
				else if(armStatus.equals("3"))
					arm_state=AlarmStatus.AS_ArmState_ArmedStayInst;
				else if(armStatus.equals("4"))
					arm_state=AlarmStatus.AS_ArmState_ArmedNight;
				else if(armStatus.equals("5"))
					arm_state=AlarmStatus.AS_ArmState_ArmedNightInst;
				else if(armStatus.equals("6"))
					arm_state=AlarmStatus.AS_ArmState_ArmedVacation;
				else if(armStatus.equals("7"))
					arm_state=AlarmStatus.AS_ArmState_ArmedOff;
				else
					arm_state=AlarmStatus.AS_ArmState_Unknown;

				//SYSTEM STATUS
				if(systemStatus.equals("0"))
					_systemState=AlarmStatus.AS_SystemState_NotReady;
				else if(systemStatus.equals("1"))
					_systemState=AlarmStatus.AS_SystemState_ReadyToArm;
				else if(systemStatus.equals("2"))
					_systemState=AlarmStatus.AS_SystemState_ReadyToArmZoneViolation;
				else if(systemStatus.equals("3"))
				{
					_systemState=AlarmStatus.AS_SystemState_ArmedWithTimer;
				}	
				else if(systemStatus.equals("4"))
				{
					_systemState=AlarmStatus.AS_SystemState_ArmedFully;
				}
				else if(systemStatus.equals("5"))
					_systemState=AlarmStatus.AS_SystemState_ArmedWithZoneViolation;
				else if(systemStatus.equals("6"))
					_systemState=AlarmStatus.AS_SystemState_ArmedWithBypass;
				else
					_systemState=AlarmStatus.AS_SystemState_Unknown;	
				
				//ALARM STATE
				if(alarmStatus.equals("0"))
					_alarmState=AlarmStatus.AS_AlarmState_NoAlarm;
				else if(alarmStatus.equals("1"))
					_alarmState=AlarmStatus.AS_AlarmState_EntranceDelay;
				else if(alarmStatus.equals("2"))
					_alarmState=AlarmStatus.AS_AlarmState_AbortedDelay;
				else if(alarmStatus.equals("3"))
					_alarmState=AlarmStatus.AS_AlarmState_FireAlarm;
				else if(alarmStatus.equals("4"))
					_alarmState=AlarmStatus.AS_AlarmState_MedicalAlarm;
				else if(alarmStatus.equals("5"))
					_alarmState=AlarmStatus.AS_AlarmState_PoliceAlarm;
				else if(alarmStatus.equals("6"))
					_alarmState=AlarmStatus.AS_AlarmState_BurglerAlarm;
				else if(alarmStatus.equals(";"))
					_alarmState=AlarmStatus.AS_AlarmState_COxAlarm;
				else if(alarmStatus.equals("<"))
					_alarmState=AlarmStatus.AS_AlarmState_EnergyAlarm;
				else if(alarmStatus.equals("="))
					_alarmState=AlarmStatus.AS_AlarmState_FreezeAlarm;
				else if(alarmStatus.equals(">"))
					_alarmState=AlarmStatus.AS_AlarmState_GasAlarm;
				else if(alarmStatus.equals("?"))
					_alarmState=AlarmStatus.AS_AlarmState_HeatAlarm;
				else if(alarmStatus.equals("@"))
					_alarmState=AlarmStatus.AS_AlarmState_WaterAlarm;
				else if(alarmStatus.equals("A"))
					_alarmState=AlarmStatus.AS_AlarmState_FireSupervisoryAlarm;
				else if(alarmStatus.equals("B"))
					_alarmState=AlarmStatus.AS_AlarmState_VerifyFireAlarm;
				else
					_alarmState=AlarmStatus.AS_AlarmState_Unknown;
			}	
		}
		catch(Exception e){e.printStackTrace();}
	}
	/**
	 * Cases are checked in a fixed order. ArmedWithTimer comes first, then the non-alarm states
	 * (none, entrance delay, aborted delay) decided by system state, then an Unknown alarm, and
	 * everything else shows as an alarm. For example, system "3" with alarm "5" lands in the first
	 * branch and shows arming text, not the alarm.
	 */
	public void setAlarmStateAndIcon()
	{
		try
		{
			if(!skip)
			{
				if (_systemState.equals(AlarmStatus.AS_SystemState_ArmedWithTimer))
				{
					setStatusIcon("SecurityArmed.png");
					// Comparing by reference with == matches here because parseAlarmStatus assigns
					// these exact constant objects to arm_state.
					if (arm_state==AlarmStatus.AS_ArmState_Disarmed)
					{
						status.setText(R.string.arming);
					}
					else if (arm_state==AlarmStatus.AS_ArmState_ArmedAway)
					{
						status.setText(R.string.arming_away);
					}
					else if (arm_state==AlarmStatus.AS_ArmState_ArmedStay)
					{
						status.setText(R.string.arming_stay);
					}
					else
					{
						status.setText(R.string.arming);
					}
				}
				else if (_alarmState.equals(AlarmStatus.AS_AlarmState_NoAlarm) || _alarmState.equals(AlarmStatus.AS_AlarmState_EntranceDelay) || _alarmState.equals(AlarmStatus.AS_AlarmState_AbortedDelay))
				{
					if (_systemState.equals(AlarmStatus.AS_SystemState_NotReady))
					{
						status.setText(R.string.not_ready);
						setStatusIcon("SecurityTrouble.png");
					}
					else if (_systemState.equals(AlarmStatus.AS_SystemState_ReadyToArm) || _systemState.equals(AlarmStatus.AS_SystemState_ReadyToArmZoneViolation))
					{
						status.setText(R.string.ready);
						setStatusIcon("SecurityReady.png");
					}
					else if (_systemState.equals(AlarmStatus.AS_SystemState_ArmedWithTimer) || _systemState.equals(AlarmStatus.AS_SystemState_ArmedFully) || _systemState.equals(AlarmStatus.AS_SystemState_ArmedWithZoneViolation) || _systemState.equals(AlarmStatus.AS_SystemState_ArmedWithBypass))
					{
						setStatusIcon("SecurityArmed.png");
						// In the three armed sub-cases below, an arm state other than away or stay
						// sets only the armed icon. The status text then keeps whatever it showed
						// before.
						if (_systemState.equals(AlarmStatus.AS_SystemState_ArmedFully))
						{
							if (arm_state==AlarmStatus.AS_ArmState_ArmedAway)
							{
								status.setText(R.string.armed_away);
								// ArmedAway replaces the generic armed icon set just above with
								// the away icon.
								setStatusIcon("SecurityArmedAway.png");
							}
							else if (arm_state==AlarmStatus.AS_ArmState_ArmedStay)
							{
								status.setText(R.string.armed_stay);
							}
						}
						else if (_systemState.equals(AlarmStatus.AS_SystemState_ArmedWithZoneViolation))
						{
							if (arm_state==AlarmStatus.AS_ArmState_ArmedAway)
							{
								status.setText(R.string.armed_away);
								setStatusIcon("SecurityArmedAway.png");
							}
							else if (arm_state==AlarmStatus.AS_ArmState_ArmedStay)
							{
								status.setText(R.string.armed_stay);
							}
						}
						else if (_systemState.equals(AlarmStatus.AS_SystemState_ArmedWithBypass))
						{
							if (arm_state==AlarmStatus.AS_ArmState_ArmedAway)
							{
								status.setText(R.string.armed_away);
								setStatusIcon("SecurityArmedAway.png");
							}
							else if (arm_state==AlarmStatus.AS_ArmState_ArmedStay)
							{
								status.setText(R.string.armed_stay);
							}
						}
					}
					else
					{
						setStatusIcon("SecurityUnknown.png");
						status.setText(R.string.unknown);
					}
				}
				else if (_alarmState.equals(AlarmStatus.AS_AlarmState_Unknown))
				{
					status.setText(R.string.unknown);
					setStatusIcon("SecurityUnknown.png");
				}
				else
				{
					setStatusIcon("SecurityAlarm.png");
					status.setText(R.string.alarm);
				}
			}
			else
			{
				// A skipped (too short) status is shown as an alarm.
				setStatusIcon("SecurityAlarm.png");
				status.setText(R.string.alarm);
			}
		}
		catch(Exception e){e.printStackTrace();}
	}
	/**
	 * The image is loaded by asset file name, and try-with-resources closes the stream. A missing
	 * asset is printed and the previous icon stays.
	 */
	public void setStatusIcon(String image)
	{
		try (InputStream ims = assetManager.open(image)) 
		{
			Drawable d=Drawable.createFromStream(ims, null);
			statusImage.setImageDrawable(d);
		}
		catch (IOException ex) 
		{
			ex.printStackTrace();
		}
	}
	/**
	 * This stores deviceid and zone name, fills the header and icon, runs the parse and display
	 * steps, and builds the zone list from the same status string.
	 */
	@Override
	public void setData(DetailsListItem detailsListItem,String zoneName)
	{
		try
		{
			this.zoneName = zoneName;
			deviceid=detailsListItem.getId();
			backZoneButton.setText(zoneName);
			deviceDetailsHeader.setText(detailsListItem.getName());
			DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
			int width = displayMetrics.widthPixels;
			// In landscape, V250dip is taken off the screen width before the header is centred.
			// For example, 1280 px minus a 375 px dimension leaves 905 px.
			if(activity.isLandScape)
			{
				width=width - (int)(getResources().getDimension(R.dimen.V250dip));	
			}
			Paint p = new Paint();             
			p.setTextSize(getResources().getDimension(R.dimen.V13dip));	
			// The back button's width is estimated as the zone name measured at V13dip text size
			// plus V50dip. The header is then centred in the width left beside it.
			int buttonWidth=(int) p.measureText(backZoneButton.getText().toString()) + (int) (getResources().getDimension(R.dimen.V50dip));
			CommonMethods commonMethods=new CommonMethods();
			commonMethods.setTextToCenter(context, deviceDetailsHeader, detailsListItem.getName(), width, buttonWidth);
			if(detailsListItem.getImage()!=null)
			{
				try 
				{
					String image=detailsListItem.getImage();
					// The stored image name gets ".png" added and is opened from assets. A missing
					// file is printed and the default icon is kept.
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
			String temp=detailsListItem.getDeviceStatus();
			parseAlarmStatus(temp);
			setAlarmStateAndIcon();
			// The status is split on commas, and the first, second and last pieces are dropped.
			// For example, "a,b,c,d,e" yields [c, d], and three or fewer pieces yield an empty
			// list. StringUtils.split merges adjacent commas, so empty pieces never appear.
			String statusFull[]=StringUtils.split(temp, ",");
			ArrayList<String> list=new ArrayList<String>();
			for(int i=0;i<statusFull.length;i++)
			{
				if(i!=0&&i!=1&&i!=(statusFull.length-1))
				{
					list.add(statusFull[i]);
				}
			}
			alarmListAdapterTablet=new AlarmListAdapterTablet(activity, list);
			alarmList.setAdapter(alarmListAdapterTablet);
		}
		catch(Exception e){e.printStackTrace();}
	}
	/**
	 * Disarm always asks for the password. Arm commands ask only when no password is stored, and
	 * otherwise send it directly. Commands sent directly are skipped without notice when there is
	 * no network.
	 */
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
			removeView(alarmSystemView);
		}
		else if(id==R.id.disarm)
		{
			Intent intent=new Intent(activity,AlarmPasswordActivity.class);
			intent.putExtra("deviceid", deviceid);
			intent.putExtra("command", "DISARM");
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_anim);
		}
		else if(id==R.id.reset)
		{
			if(deviceController.isNetworkAvailable())
			{
				// Reset goes out with an empty password and then clears the stored one. The
				// confirmation dialog below is shown whether or not the network was available.
				deviceController.sendAlarmSwitchRequest(deviceid, "RESET", "");
				AppSettings.setAlarmPassword(activity, "");
			}
			AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
			String pwdReseted=getResources().getString(R.string.password_reseted);
			alertDialog.setTitle(pwdReseted);
			alertDialog.setMessage(pwdReseted);
			alertDialog.setCancelable(false);
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int id) 
				{
					dialog.dismiss();
				}
			});
			alertDialog.show();
		}
		else if(id==R.id.off)
		{
			// The password screen receives the device and the command, so it can send the command
			// after the user enters the password.
			if(StringUtils.isEmpty(AppSettings.getAlarmPassword(activity)))
			{
				Intent intent=new Intent(activity,AlarmPasswordActivity.class);
				intent.putExtra("deviceid", deviceid);
				intent.putExtra("command", "ARM OFF");
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_anim);
			}			
			else if(deviceController.isNetworkAvailable())
			{
				deviceController.sendAlarmSwitchRequest(deviceid, "ARM OFF", ""+AppSettings.getAlarmPassword(context));
			}
		}
		else if(id==R.id.stay)
		{
			if(StringUtils.isEmpty(AppSettings.getAlarmPassword(activity)))
			{
				Intent intent=new Intent(activity,AlarmPasswordActivity.class);
				intent.putExtra("deviceid", deviceid);
				intent.putExtra("command", "ARM STAY");
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_anim);
			}
			else if(deviceController.isNetworkAvailable())
			{
				deviceController.sendAlarmSwitchRequest(deviceid, "ARM STAY", ""+AppSettings.getAlarmPassword(context));
			}
		}
		else if(id==R.id.away)
		{
			if(StringUtils.isEmpty(AppSettings.getAlarmPassword(activity)))
			{
				Intent intent=new Intent(activity,AlarmPasswordActivity.class);
				intent.putExtra("deviceid", deviceid);
				intent.putExtra("command", "ARM AWAY");
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_anim);
			}			
			else if(deviceController.isNetworkAvailable())
			{
				deviceController.sendAlarmSwitchRequest(deviceid, "ARM AWAY", ""+AppSettings.getAlarmPassword(context));
			}
		}
	}
	/**
	 * This is an inner class, so it needs an Alarmsystem instance to be built. It intercepts a
	 * drag only when the drag is mainly vertical and scrolling is enabled.
	 */
	public class VerticalScrollView extends ScrollView 
	{
		/**
		 * These track the total absolute travel on each axis since the last ACTION_DOWN, plus the
		 * previous touch point. For example, moving from (0,0) to (30,10) gives xDistance 30 and
		 * yDistance 10, so the drag is treated as horizontal.
		 */
		private float xDistance, yDistance, lastX, lastY;
		private boolean scrollEnabled=true;
		public VerticalScrollView(Context context, AttributeSet attrs) 
		{
			super(context, attrs);
		}
		public void DisableScroll()
		{
			scrollEnabled=false;
		}
		public void EnableScroll()
		{
			scrollEnabled=true;
		}
		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) 
		{
			switch (ev.getAction()) 
			{
			case MotionEvent.ACTION_DOWN:
				xDistance = yDistance = 0f;
				lastX =  ev.getX();
				lastY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				final float curX = ev.getX();
				final float curY = ev.getY();
				xDistance += Math.abs(curX - lastX);
				yDistance += Math.abs(curY - lastY);
				lastX = curX;
				lastY = curY;
				// horizontal drags, or drags while scrolling is turned off, are left to the children
				if (xDistance > yDistance || !scrollEnabled)
				{
					return false;
				}
			}
			// ACTION_DOWN and vertical drags fall through to ScrollView's own interception logic.
			return super.onInterceptTouchEvent(ev);
		}
	}
}
