/*
 * Shows a macro's detail screen with play, pause and stop buttons and a status label and icon. The
 * constructor inflates the layout and binds the widgets. setData stores the macro id, fills the
 * header and icon, and derives the status display from the item's macro status; refreshData
 * repeats that status mapping from the database value. Each transport button updates the label and
 * icon at once and, only when the network is available, sends the state change through the macro
 * controller and records the new state in the database.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.talroRio.TalverelApplication;
import com.talroRio.PhoneActivity;
import com.talroRio.R;
import com.talroRio.database.DetailsListItem;
import com.talroRio.webconnection.MacroController;

import java.io.IOException;
import java.io.InputStream;

public class Macros extends BaseLayout implements View.OnClickListener {

	PhoneActivity activity;
	TalverelApplication application;
	View macroView;
	AssetManager assetManager;
	Context context;
	private Button play;
	private Button pause;
	private Button stop;
	private Button backZoneButton;
	private ImageView macroStatusIcon;
	private ImageView macroIcon;
	private TextView macroDetailsHeader;
	String zoneName;
	private TextView status;
	MacroController macroController;
	/**
	 * Set by setData; refreshData and each state request use it, so setData has to run before
	 * either.
	 */
	int macroId;

	public Macros(PhoneActivity activity, DetailsListItem detailsListItem,
			String zoneName) {
		super(activity);
		this.activity = activity;
		this.context = activity;
		application = (TalverelApplication) activity.getApplication();
		LayoutInflater inflater = activity.getLayoutInflater();

		macroView = inflater.inflate(
				R.layout.controls_fragment_layout_macro, null);
		addView(macroView);
		assetManager = context.getAssets();
		backZoneButton = (Button) findViewById(R.id.backZoneButton);
		backZoneButton.setOnClickListener(this);
		macroDetailsHeader = (TextView) findViewById(R.id.macroDetailsHeader);
		macroIcon = (ImageView) findViewById(R.id.deviceIcon);
		status = (TextView) findViewById(R.id.status);
		macroStatusIcon = (ImageView) findViewById(R.id.macroStatus);
		play = (Button) findViewById(R.id.play);
		play.setOnClickListener(this);
		stop = (Button) findViewById(R.id.stop);
		stop.setOnClickListener(this);
		pause = (Button) findViewById(R.id.pause);
		pause.setOnClickListener(this);
		// The controller is built while context still holds the activity; context is then switched
		// to the application context and the asset manager is taken again from it.
		macroController = new MacroController(context);
		context = activity.getApplicationContext();
		assetManager = context.getAssets();
	}

	@Override
	public void refreshData() {
		String macroStatus = activity.application.getDbConnector()
				.getMacroStatus(macroId);
		// Matched by substring in this order, so the first of the four words found wins; a status
		// matching none of them leaves the label and icon unchanged.
		if (macroStatus.contains("READY")) {
			status.setText(R.string.ready);
			// The icon file name comes from the same localized string as the label, e.g. a ready
			// text of "Ready" opens "Macro Ready.png", so asset names must match the string
			// resources.
			String macroStatusImage = getResources().getString(R.string.ready);
			setMacroStatusIcon(macroStatusImage);
		} else if (macroStatus.contains("STOPPED")) {
			status.setText(R.string.stopped);
			String macroStatusImage = getResources().getString(R.string.stopped);
			setMacroStatusIcon(macroStatusImage);
		} else if (macroStatus.contains("RUNNING")) {
			status.setText(R.string.running);
			String macroStatusImage = getResources().getString(R.string.running);
			setMacroStatusIcon(macroStatusImage);
		} else if (macroStatus.contains("PAUSED")) {
			status.setText(R.string.paused);
			String macroStatusImage = getResources().getString(R.string.paused);
			setMacroStatusIcon(macroStatusImage);
		}
	}

	@Override
	public void setData(DetailsListItem detailsListItem, String zoneName) {

		this.zoneName = zoneName;
		macroId = detailsListItem.getId();
		backZoneButton.setText(zoneName);
		macroDetailsHeader.setText(detailsListItem.getName());
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		Paint p = new Paint();
		p.setTextSize(getResources().getDimension(R.dimen.V13dip));
		// Back button width is estimated as the zone-name text at V13dip plus V50dip, so the
		// header can be centered beside it.
		int buttonWidth = (int) p.measureText(backZoneButton.getText()
				.toString())
				+ (int) getResources().getDimension(R.dimen.V50dip);
		CommonMethods common = new CommonMethods();
		common.setTextToCenter(context, macroDetailsHeader,
				detailsListItem.getName(), width, buttonWidth);

		if (detailsListItem.getImage() != null) {
			try {
				String image = detailsListItem.getImage();
				// Macro icons are looked up with a "Macro " prefix, e.g. image "Lights" opens
				// "Macro Lights.png"; a missing asset is printed and the icon stays as it was.
				InputStream ims = assetManager.open("Macro " + image + ".png");
				Drawable d = Drawable.createFromStream(ims, null);
				ims.close();
				macroIcon.setImageDrawable(d);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		// Same four-way mapping as refreshData, but taken from the item's own status rather than
		// the database.
		if (detailsListItem.getMacroStatus().contains("READY")) {
			status.setText(R.string.ready);
			String macroStatusImage = getResources().getString(R.string.ready);
			setMacroStatusIcon(macroStatusImage);
		} else if (detailsListItem.getMacroStatus().contains("STOPPED")) {
			status.setText(R.string.stopped);
			String macroStatusImage = getResources().getString(R.string.stopped);
			setMacroStatusIcon(macroStatusImage);
		} else if (detailsListItem.getMacroStatus().contains("RUNNING")) {
			status.setText(R.string.running);
			String macroStatusImage = getResources().getString(R.string.running);
			setMacroStatusIcon(macroStatusImage);
		} else if (detailsListItem.getMacroStatus().contains("PAUSED")) {
			status.setText(R.string.paused);
			String macroStatusImage = getResources().getString(R.string.paused);
			setMacroStatusIcon(macroStatusImage);
		}
	}

	/**
	 * Opens "Macro <image>.png"; a failed open is printed and leaves ims null, and the stream is
	 * closed only when it was opened.
	 */
	public void setMacroStatusIcon(String image) {
		InputStream ims = null;
		try {
			ims = assetManager.open("Macro " + image + ".png");
		} catch (IOException e) {

			e.printStackTrace();
		}
		Drawable d = Drawable.createFromStream(ims, null);
		if (ims != null) {
			try {
				ims.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		macroStatusIcon.setImageDrawable(d);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The back button only switches the pager to page 1 and detaches the screen.
		if (id == R.id.backZoneButton) {
			activity.getPager().setCurrentItem(1);
			removeView(macroView);
		} else if (id == R.id.play) {
			// The label and icon change before the network check, so they show the requested state
			// even when nothing is sent and the database keeps its old value.
			status.setText(R.string.running);
			String macroStatusRunning = getResources().getString(
					R.string.running);
			setMacroStatusIcon(macroStatusRunning);
			if (macroController.isNetworkAvailable()) {
				// The request uses lower-case verbs while the database gets upper-case states, the
				// same words refreshData and setData match.
				macroController.sendMacroStateChangeRequest(macroId, "run");
				application.getDbConnector().updateMacro(macroId, "RUNNING");
			}
		} else if (id == R.id.pause) {
			status.setText(R.string.paused);
			String macroStatusPaused = getResources().getString(R.string.paused);
			setMacroStatusIcon(macroStatusPaused);
			if (macroController.isNetworkAvailable()) {
				macroController.sendMacroStateChangeRequest(macroId, "pause");
				application.getDbConnector().updateMacro(macroId, "PAUSED");
			}
		} else if (id == R.id.stop) {
			status.setText(R.string.stopped);
			String macroStatusStopped = getResources().getString(
					R.string.stopped);
			setMacroStatusIcon(macroStatusStopped);
			if (macroController.isNetworkAvailable()) {
				macroController.sendMacroStateChangeRequest(macroId, "stop");
				application.getDbConnector().updateMacro(macroId, "STOPPED");
			}
		}
	}

}
