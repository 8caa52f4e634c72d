/*
 * Shows a tablet detail panel for an energy meter whose stored device status is XML:
 * setMeterCurrentData parses it into currentData, and the readings, usage and cost figures are
 * then copied into their text views. setData does this from the list item and also lays out the
 * header, while refreshData repeats it from the database status for the stored device id.
 * Billing-cycle usage and cost are parsed as doubles and shown rounded to two decimals, and the On
 * and Off buttons send meter requests through DeviceController when a network is available.
 */
package com.talroRio.tablet.controllayouts;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talroRio.AppSettings;
import com.talroRio.R;
import com.talroRio.database.DetailsListItem;
import com.talroRio.structures.MeterCurrentData;
import com.talroRio.tablet.MainActivityTablet;
import com.talroRio.webconnection.DeviceController;
import com.talroRio.xml.parsers.MeterXMLParser;
import com.torrirel.util.CustomViewPager;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParserException;

public class Energymeter extends BaseLayout implements OnClickListener {
	String TAG = "GamesWII";
	MainActivityTablet activity;
	Context context;
	View energymeterSwitchView;
	AssetManager assetManager;
	DeviceController deviceController;
	private int deviceid;
	ImageView deviceIcon;
	Button backZoneButton;
	Button on, off;
	TextView deviceDetailsHeader;
	String zoneName;
	TextView energyStatus;
	TextView dayPeak;
	TextView monthPeak;
	TextView todayEnergyNA;
	TextView thisMonth;
	TextView total;
	TextView now;
	TextView today;
	TextView monthCost;
	/**
	 * Starts as an empty MeterCurrentData and is replaced by each successful parse; a failed parse
	 * keeps the previous values.
	 */
	MeterCurrentData currentData = new MeterCurrentData();

	public Energymeter(MainActivityTablet activity, DetailsListItem detailsListItem, String zoneName) {
		super(activity);
		this.activity = activity;
		this.context = activity;
		LayoutInflater inflater = activity.getLayoutInflater();
		if (energymeterSwitchView == null) {
			energymeterSwitchView = inflater.inflate(R.layout.controls_fragment_layout_tablet_games_wii, null);
		}
		addView(energymeterSwitchView);
		this.assetManager = context.getAssets();
		this.deviceController = new DeviceController(this.context);
		deviceIcon = (ImageView) findViewById(R.id.deviceIcon);
		backZoneButton = (Button) findViewById(R.id.backZoneButton);
		backZoneButton.setOnClickListener(this);
		new CommonMethods().setTouchDelegate((RelativeLayout) backZoneButton.getParent(), backZoneButton, 10, 10, 10, 10);
		deviceDetailsHeader = (TextView) findViewById(R.id.deviceDetailsHeader);
		// Only the controller above gets the activity; later uses of context, such as the
		// demo-mode check and the session flag, get the application context.
		this.context = activity.getApplicationContext();
		energyStatus = (TextView) findViewById(R.id.energyStatus);
		dayPeak = (TextView) findViewById(R.id.dayPeak);
		monthPeak = (TextView) findViewById(R.id.monthPeak);
		todayEnergyNA = (TextView) findViewById(R.id.todayEnergy);
		thisMonth = (TextView) findViewById(R.id.thisMonth);
		total = (TextView) findViewById(R.id.total);
		now = (TextView) findViewById(R.id.now);
		today = (TextView) findViewById(R.id.today);
		monthCost = (TextView) findViewById(R.id.monthCost);
		on = (Button) findViewById(R.id.on);
		on.setOnClickListener(this);
		off = (Button) findViewById(R.id.off);
		off.setOnClickListener(this);
	}

	public void refreshData() {
		// Any parse, number-format or null failure is logged here, and views already updated keep
		// their new text.
		try {
			String deviceStatus = activity.application.getDbConnector().getDeviceStatus(deviceid);
			setMeterCurrentData(deviceStatus);
			energyStatus.setText(currentData.getFlowRateNow());
			dayPeak.setText(currentData.getFlowRatePeakToday());
			monthPeak.setText(currentData.getFlowRatePeakThisBillingCycle());
			// Today's usage is shown, and replaced by em_na only when it is exactly "0"; a value
			// like "0.0" does not match.
			todayEnergyNA.setText(currentData.getUsageToday());
			if (currentData.getUsageToday().equals(("0"))) {
				todayEnergyNA.setText(activity.getString(R.string.em_na));
			}
			double thisBillValue = Double.parseDouble(currentData.getUsageThisBillingCycle());
			thisMonth.setText(roundTo2Decimals(thisBillValue) + "");
			total.setText(currentData.getUsageTotal());
			now.setText(currentData.getPriceNow());
			today.setText(currentData.getCostToday());
			// Today's cost gets the same exact "0" test, so a value like "0.00" is shown as it is.
			if (currentData.getCostToday().equals(("0"))) {
				today.setText(activity.getString(R.string.em_na));
			}
			double monthlyCost = Double.parseDouble(currentData.getCostThisBillingCycle());
			monthCost.setText(roundTo2Decimals(monthlyCost) + "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rounds to at most two decimals and converts back to double, so 3.456 becomes 3.46 and 12.0
	 * is formatted as "12" but shown as 12.0.
	 */
	double roundTo2Decimals(double val) {
		// Fixed symbols so the formatted text can be parsed back as a double in any locale
		DecimalFormat df2 = new DecimalFormat("###.##", new DecimalFormatSymbols(Locale.US));
		return Double.valueOf(df2.format(val));
	}

	/**
	 * Unlike refreshData, this method has no try block, so a missing or non-numeric billing-cycle
	 * value makes Double.parseDouble throw to the caller.
	 */
	public void setData(DetailsListItem detailsListItem, String zoneName) {
		this.zoneName = zoneName;
		this.deviceid = detailsListItem.getId();
		backZoneButton.setText(zoneName);
		deviceDetailsHeader.setText(detailsListItem.getName());
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int windowWidth;
		if (activity.isLandScape) {
			windowWidth = metrics.widthPixels - (int) getResources().getDimension(R.dimen.V250dip);
		} else {
			windowWidth = metrics.widthPixels;
		}
		Paint textPaint = new Paint();
		textPaint.setTextSize(getResources().getDimension(R.dimen.V13dip));
		int maxTextWidth = (int) textPaint.measureText(backZoneButton.getText().toString()) + (int) getResources().getDimension(R.dimen.V50dip);
		new CommonMethods().setTextToCenter(context, deviceDetailsHeader, detailsListItem.getName(), windowWidth, maxTextWidth);
		setMeterCurrentData(detailsListItem.getDeviceStatus());
		// In demo mode the current flow reading shows 0 here; refreshData shows the parsed value
		// whether or not demo mode is on.
		if (!AppSettings.isDemoModeOn(context)) {
			energyStatus.setText(currentData.getFlowRateNow());
		} else {
			energyStatus.setText("0" );
		}
		dayPeak.setText(currentData.getFlowRatePeakToday());
		monthPeak.setText(currentData.getFlowRatePeakThisBillingCycle());
		todayEnergyNA.setText(currentData.getUsageToday());
		if (currentData.getUsageToday().equals(("0"))) {
			todayEnergyNA.setText(activity.getString(R.string.em_na));
		}
		double thisUsage = Double.parseDouble(currentData.getUsageThisBillingCycle());
		thisMonth.setText(roundTo2Decimals(thisUsage) + "");
		total.setText(currentData.getUsageTotal());
		now.setText(currentData.getPriceNow());
		today.setText(currentData.getCostToday());
		if (currentData.getCostToday().equals(("0"))) {
			today.setText(activity.getString(R.string.em_na));
		}
		double totalCost = Double.parseDouble(currentData.getCostThisBillingCycle());
		monthCost.setText(roundTo2Decimals(totalCost) + "");
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.backZoneButton) {
			CustomViewPager pager = activity.getPager();
			pager.setCurrentItem(0);
			removeView(energymeterSwitchView);
		} else if (id == R.id.on) {
			if (deviceController.isNetworkAvailable()) {
				// ON carries 100 and OFF carries 0 as the value sent with the request.
				deviceController.sendEnergyMeterRequest(deviceid, "ON", 100);
			}
		} else if (id == R.id.off) {
			if (deviceController.isNetworkAvailable()) {
				deviceController.sendEnergyMeterRequest(deviceid, "OFF", 0);
			}
		}
	}

	/**
	 * Both setData and refreshData call this before they read currentData.
	 */
	public void setMeterCurrentData(String meterXml) {
		try {
			MeterXMLParser meterParser = new MeterXMLParser();
			currentData = meterParser.parse(meterXml);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			// Besides being logged, a parse or read failure marks the session invalid through
			// AppSettings.
			AppSettings.setSessionValid(context, false);
		} catch (IOException e) {
			e.printStackTrace();
			AppSettings.setSessionValid(context, false);
		}
	}
}
