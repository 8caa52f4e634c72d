/*
 * Shows an energy meter's readings for one device and sends on or off requests for it. The device
 * status is an XML string that setMeterCurrentData parses into currentData. setData and
 * refreshData then copy its fields into the text views, replacing a today value of "0" with a
 * not-available string and rounding billing-cycle figures to at most two decimals. setData takes
 * the status from the list item, while refreshData rereads it from the database for deviceid, so
 * setData must run first.
 */
package com.talroRio.controllayouts;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talroRio.AppSettings;
import com.talroRio.PhoneActivity;
import com.talroRio.R;
import com.talroRio.database.DetailsListItem;
import com.talroRio.structures.MeterCurrentData;
import com.talroRio.webconnection.DeviceController;
import com.talroRio.xml.parsers.MeterXMLParser;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParserException;

public class Energymeter extends BaseLayout implements View.OnClickListener {

	String TAG = "GamesWII";
	private int deviceid;
	Context context;
	View energymeterSwitchView;
	ImageView deviceIcon;
	Button backZoneButton;
	TextView deviceDetailsHeader, energyStatus, dayPeak, monthPeak,
			todayEnergyNA, thisMonth, total, now, today, monthCost;
	Button on, off;
	String zoneName;
	AssetManager assetManager;
	PhoneActivity activity;
	DeviceController deviceController;
	/**
	 * Starts as an empty MeterCurrentData so the getters have an object to read before any parse
	 * succeeds.
	 */
	MeterCurrentData currentData = new MeterCurrentData();

	public Energymeter(PhoneActivity activity,
			DetailsListItem deviceListItemData, String zoneName) {
		super(activity);
		this.activity = activity;
		context = activity;
		LayoutInflater inflater = activity.getLayoutInflater();
		if (energymeterSwitchView == null) {
			energymeterSwitchView = inflater.inflate(
					R.layout.controls_fragment_layout_games_wii, null);
			// The inflated view is also stored in the activity's hashMap under "games", replacing
			// any earlier entry.
			activity.hashMap.put("games", energymeterSwitchView);
		}

		else {
			energymeterSwitchView = activity.hashMap.get("games");
		}

		addView(energymeterSwitchView);
		assetManager = context.getAssets();
		deviceController = new DeviceController(context);
		deviceIcon = (ImageView) this.findViewById(R.id.deviceIcon);
		backZoneButton = (Button) this.findViewById(R.id.backZoneButton);
		backZoneButton.setOnClickListener(this);
		deviceDetailsHeader = (TextView) this
				.findViewById(R.id.deviceDetailsHeader);
		// From here on, context is the application context, which the demo-mode check and the
		// session flag use.
		this.context = activity.getApplicationContext();
        energyStatus = (TextView) this.findViewById(R.id.energyStatus);
		dayPeak = (TextView) this.findViewById(R.id.dayPeak);
		monthPeak = (TextView) this.findViewById(R.id.monthPeak);
		todayEnergyNA = (TextView) this.findViewById(R.id.todayEnergy);
		thisMonth = (TextView) this.findViewById(R.id.thisMonth);
		total = (TextView) this.findViewById(R.id.total);
		now = (TextView) this.findViewById(R.id.now);
		today = (TextView) this.findViewById(R.id.today);
		monthCost = (TextView) this.findViewById(R.id.monthCost);
		on = (Button) this.findViewById(R.id.on);
		on.setOnClickListener(this);
		off = (Button) this.findViewById(R.id.off);
		off.setOnClickListener(this);
	}

	@Override
	public void refreshData() {

		try {
			String deviceStatus = this.activity.application.getDbConnector()
					.getDeviceStatus(deviceid);
		
		
			setMeterCurrentData(deviceStatus);
				
			// In demo mode the current flow rate shows "0", whatever was parsed.
			if (!AppSettings.isDemoModeOn(context)) {
				energyStatus.setText(currentData.getFlowRateNow());
			} else {
				energyStatus.setText("0");
			}
		 dayPeak.setText(currentData.getFlowRatePeakToday());
		 monthPeak.setText(currentData.getFlowRatePeakThisBillingCycle());
		
		 // The reading is shown; only a reading of exactly "0" shows the not-available text.
		 todayEnergyNA.setText(currentData.getUsageToday());
		 if(currentData.getUsageToday().equals("0")){
		 todayEnergyNA.setText(activity.getString(R.string.em_na));
		 }
		 // Double.parseDouble throws on a null or non-numeric value; the catch below then skips
		 // the total, price and cost fields, which keep their previous text.
		 double val = Double.parseDouble(currentData.getUsageThisBillingCycle());
		 thisMonth.setText(""+(roundTo2Decimals(val)));
		
		 total.setText(currentData.getUsageTotal());
		 now.setText(currentData.getPriceNow());
		 today.setText(currentData.getCostToday());
		 if(currentData.getCostToday().equals("0")){
		 today.setText(activity.getString(R.string.em_na));
		 }
		 val =
		 Double.parseDouble(currentData.getCostThisBillingCycle());
		 monthCost.setText(""+(roundTo2Decimals(val)));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Rounds to at most two decimal places; a fixed locale keeps the '.' separator parseable
	double roundTo2Decimals(double val) {
		// For example, 3.14159 formats to "3.14" and parses back to 3.14, while 5.0 formats to "5"
		// and is then shown as "5.0"; the pattern has no grouping, so 1234.567 becomes "1234.57".
		DecimalFormat df2 = new DecimalFormat("###.##", new DecimalFormatSymbols(Locale.US));
		return Double.valueOf(df2.format(val));
	}

	@Override
	public void setData(DetailsListItem deviceListItemData, String zoneName) {

		this.zoneName = zoneName;
		this.deviceid = deviceListItemData.getId();
		backZoneButton.setText(zoneName);
		deviceDetailsHeader.setText(deviceListItemData.getName());
		DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
		int screenwidth = dm.widthPixels;

		Paint paint = new Paint();
		paint.setTextSize(this.getResources().getDimension(R.dimen.V13dip));
		int textwidth = (int) paint.measureText(backZoneButton.getText()
				.toString());
		int compwidth = textwidth
				+ (int) this.getResources().getDimension(R.dimen.V50dip);
		CommonMethods cm = new CommonMethods();
		cm.setTextToCenter(context, deviceDetailsHeader,
				deviceListItemData.getName(), screenwidth, compwidth);
		// Unlike refreshData, this method has no catch around the parsing below, so a non-numeric
		// billing-cycle value makes NumberFormatException leave setData.
		setMeterCurrentData(deviceListItemData.getDeviceStatus());

			// No demo-mode check here, so the parsed flow rate is always shown.
			energyStatus.setText(currentData.getFlowRateNow());

		 dayPeak.setText(currentData.getFlowRatePeakToday());
		 monthPeak.setText(currentData.getFlowRatePeakThisBillingCycle());
		
		 todayEnergyNA.setText(currentData.getUsageToday());
		 if(currentData.getUsageToday().equals("0")){
		 todayEnergyNA.setText(activity.getString(R.string.em_na));
		 }
		 double val = Double.parseDouble(currentData.getUsageThisBillingCycle());
		 thisMonth.setText(""+(roundTo2Decimals(val)));
		
		 total.setText(currentData.getUsageTotal());
		 now.setText(currentData.getPriceNow());
		 today.setText(currentData.getCostToday());
		 if(currentData.getCostToday().equals("0")){
		 today.setText(activity.getString(R.string.em_na));
		 }
		 val =
		 Double.parseDouble(currentData.getCostThisBillingCycle());
		 monthCost.setText(""+(roundTo2Decimals(val)));

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.backZoneButton) {
			activity.getPager().setCurrentItem(1);
			// Returns the pager to page 1 and detaches the inflated view from this layout.
			this.removeView(energymeterSwitchView);
		}

		else if (id == R.id.on) {
			if (deviceController.isNetworkAvailable()) {
				// Turning on sends the level 100, and turning off sends 0; nothing is sent or
				// shown when the network check fails.
				deviceController.sendEnergyMeterRequest(deviceid, "ON", 100);
			}
		}

		else if (id == R.id.off) {
			if (deviceController.isNetworkAvailable()) {
				deviceController.sendEnergyMeterRequest(deviceid, "OFF", 0);
			}
		}

	}

	public void setMeterCurrentData(String deviceStatus) {
		try {
			MeterXMLParser parser = new MeterXMLParser();
			// currentData is replaced only if parse returns, so when it throws, the views are
			// refilled with the earlier readings.
			currentData = parser.parse(deviceStatus);

		} catch (XmlPullParserException e) {
			e.printStackTrace();
			// A parse or read failure marks the session as not valid through AppSettings.
			AppSettings.setSessionValid(context, false);

		} catch (IOException e) {
			e.printStackTrace();
			AppSettings.setSessionValid(context, false);
		}
	}

}
