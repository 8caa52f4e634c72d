/*
 * Shows a screen where the user types an alarm password, saves it, and sends an alarm switch
 * request for the device id and command passed in the launching intent's extras. onCreate sets the
 * shared application flag isAlarmActivityShown and sets ALARM_SPINNER_DECIDER to 10. onResume lets
 * only the first resume through; any later resume, such as coming back from the background, resets
 * both values and closes the screen. Input of three or more characters is saved and sent, and
 * shorter input gets an error dialog.
 */
package com.talroRio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.talroRio.webconnection.DeviceController;

public class AlarmPasswordActivity extends Activity implements View.OnClickListener {
	
	EditText password;
	Button save;
	String value;
	/**
	 * Cleared by the first onResume, so that every later onResume closes the screen.
	 */
	public boolean firstOnResumeCall=true;
	boolean isNormal=false,isLarge=false,isXlarge=false;
	private int deviceid;
	DeviceController deviceController;
	String command;
	public TalverelApplication application;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		isXlarge = getResources().getBoolean(R.bool.isxLarge);
		isLarge = getResources().getBoolean(R.bool.isLarge);
        // Phones are locked to portrait, while layouts flagged large or extra large may rotate.
        if (!isLarge && !isXlarge) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		setContentView(R.layout.activity_alarm_password);		
		
		password=(EditText) findViewById(R.id.password);
		save=(Button) findViewById(R.id.save);
		save.setOnClickListener(this);
		deviceController=new DeviceController(getApplicationContext());
		
		Intent intent=getIntent();
		Bundle b=intent.getExtras();
		// With no extras, deviceid stays 0 and command stays null, and both are still passed to
		// sendAlarmSwitchRequest on save.
		if(b!=null)
		{
           deviceid=b.getInt("deviceid");
           command=b.getString("command");
		}
		
		application=(TalverelApplication) getApplication();
		application.isAlarmActivityShown=true;
	    application.ALARM_SPINNER_DECIDER = 10;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onCreate is always followed by an onResume, so this branch runs once per instance, and
		// the else branch handles every return to the screen.
		if(firstOnResumeCall)
		{
			firstOnResumeCall=false;
			application.isAlarmActivityShown=true;
		}
		else
		{
			application.ALARM_SPINNER_DECIDER = 0;
			application.isAlarmActivityShown=false;
			finish();
			overridePendingTransition(R.anim.no_anim,R.anim.slide_out_bottom);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		application.isAlarmActivityShown=false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns true to consume every touch that no view handles.
		return true;
	}

	@Override
	public void onClick(View v) 
	{
		value=password.getText().toString();
		// For example, "ab" (length 2) shows the dialog, while "abc" is saved and sent.
		if(value.length()>=3)
		{
			// The password is stored before the network check, so it is kept even when no request
			// is sent.
			AppSettings.setAlarmPassword(this, value);
			finish();
			overridePendingTransition(R.anim.no_anim,R.anim.slide_out_bottom);
			
			if(deviceController.isNetworkAvailable())
			{
				deviceController.sendAlarmSwitchRequest(deviceid, command,value);
			}
		}
		else
		{
			try
			{
				String incorrectKey=this.getString(R.string.incorrect_key_title);
				String incorrectKeyMsg=this.getString(R.string.incorrect_key_message);
				final AlertDialog alertDialog=new AlertDialog.Builder(this).create();
				alertDialog.setTitle(incorrectKey);
				alertDialog.setMessage(incorrectKeyMsg);
				alertDialog.setCancelable(false);
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int id) 
					{
						dialog.dismiss();
					}
				});
				alertDialog.show();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Closes with the same slide-out-to-bottom animation as a successful save.
		finish();
		overridePendingTransition(R.anim.no_anim,R.anim.slide_out_bottom);
	}

}
