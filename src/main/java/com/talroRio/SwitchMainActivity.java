/*
 * Routes app start-up by screen-size resource flags and API level. It starts the tablet main
 * screen on large or xlarge screens running Honeycomb or later, and the phone screen otherwise. In
 * both cases it finishes itself, so it does not stay on the back stack.
 */
package com.talroRio;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;

import com.talroRio.tablet.MainActivityTablet;

public class SwitchMainActivity extends Activity {
	boolean isNormal=false;
	boolean isLarge=false;
	boolean isXlarge=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_switchmain);
		
		isNormal=getResources().getBoolean(R.bool.isNormal);
		isXlarge=getResources().getBoolean(R.bool.isxLarge);
		isLarge=getResources().getBoolean(R.bool.isLarge);

		// A large screen running an API level below Honeycomb still gets the phone screen.
		if((isLarge || isXlarge)&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ){
				Intent MainScreenTablet = new Intent(SwitchMainActivity.this,MainActivityTablet.class);
				startActivity(MainScreenTablet);
				finish();
		}else{
				Intent MainScreenPhone = new Intent(SwitchMainActivity.this,PhoneActivity.class);
				startActivity(MainScreenPhone);
				finish();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu1) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.splashscreen, menu1);
		return true;
		}

	/**
	 * The empty body ignores the back key while routing.
	 */
	@Override
    public void onBackPressed() {
    }
}
