/*
 * Builds a tablet detail panel for one device whose controls are generated from a command group.
 * The constructor inflates the layout and reads the allowed commands and the command list. setData
 * then fills the header, icon and status, and calls generateDynamicView to rebuild the controls. A
 * command without components becomes a button that sends it at once, while a command with
 * components becomes one spinner per component plus an Apply button. refreshData rereads the
 * status by the device id that setData stores, so setData must run first, and the back button
 * clears everything and returns the pager to page 0.
 */
package com.talroRio.tablet.controllayouts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.talroRio.R;
import com.talroRio.database.Command;
import com.talroRio.database.CommandValue;
import com.talroRio.database.Component;
import com.talroRio.database.DetailsListItem;
import com.talroRio.database.ModuleCommandGroup;
import com.talroRio.tablet.MainActivityTablet;
import com.talroRio.webconnection.DeviceController;
import com.torrirel.util.CustomButton;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class Generic extends BaseLayout implements View.OnClickListener {

	String TAG = "Generic";
	DetailsListItem detailsListItem;
	LinearLayout genericLayout;
	MainActivityTablet activity;
	View genericSwitchView;
	TextView status, deviceDetailsHeader;
	ImageView statusImage, deviceIcon;
	Context context;
	
	private int deviceid;
	String zoneName;
	Button backZoneButton;
	/**
	 * Its size decides how many commands generateDynamicView walks, while each command itself is
	 * taken from Commands at the same index.
	 */
	ArrayList<String> AllowedCmds;
	ArrayList<Command> Commands;
	AssetManager assetManager;
	DeviceController deviceController;
	/**
	 * Set for each spinner added and cleared as soon as the Apply button is added, so each command
	 * that has components gets exactly one Apply button.
	 */
	private boolean apply_flag = false;
	ModuleCommandGroup commandGroup;
	
	/**
	 * Overwritten for every component in generateDynamicView, so after a command's components have
	 * been processed these hold the split values of its last component.
	 */
	String ComponentVals[];
	String Displayvals[];
	/**
	 * Written by every spinner's selection listener; the Apply buttons read their spinner's
	 * current selection directly instead.
	 */
	int valuePosition;
	
	@SuppressWarnings("unchecked")
	public Generic(MainActivityTablet activity, DetailsListItem detailsListItem, ModuleCommandGroup commandGroup, String zoneName) {
		super(activity);
		this.activity = activity;
		this.context = activity;
		this.detailsListItem = detailsListItem;
		this.commandGroup = commandGroup;

		LayoutInflater inflater = this.activity.getLayoutInflater();
		genericSwitchView = inflater.inflate(
				R.layout.controls_fragment_layout_tablet_generic, null);
		this.addView(genericSwitchView);
		assetManager = this.context.getAssets();
		deviceController = new DeviceController(this.context);

		backZoneButton = (Button) this.findViewById(R.id.backZoneButton);
		backZoneButton.setOnClickListener(this);
		CommonMethods commonMethods = new CommonMethods();
		// Widens the back button's touch area by 10 on each side through its parent, which must be
		// a RelativeLayout or the cast throws.
		commonMethods.setTouchDelegate((RelativeLayout) backZoneButton.getParent(),backZoneButton, 10, 10, 10, 10);
		deviceDetailsHeader = (TextView) this.findViewById(R.id.deviceDetailsHeader);
		deviceIcon = (ImageView) this.findViewById(R.id.deviceIcon);
		status = (TextView) this.findViewById(R.id.status);
		statusImage = (ImageView) this.findViewById(R.id.statusImage);
		
		genericLayout = (LinearLayout) genericSwitchView.findViewById(R.id.genericLayout);

		// An exception here is printed and swallowed, which leaves AllowedCmds and Commands null.
		try {
			AllowedCmds = commandGroup.getAllowedCmds();
			Commands = commandGroup.getCommands();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void refreshData() {
		// deviceid is only assigned in setData; before that it holds the int default 0.
		String string = activity.application.getDbConnector().getDeviceStatus(
				deviceid);
		status.setText("" + string);
	}

	@Override
	public void setData(DetailsListItem detailsListItem, String zoneName) {
		try {
			this.zoneName = zoneName;
			this.deviceid = detailsListItem.getId();
			backZoneButton.setText(zoneName);
			deviceDetailsHeader.setText(detailsListItem.getName());
			
			// The header is centred in the visible width, which is the full screen width in
			// portrait or the width minus V250dip in landscape. The back button's width is
			// estimated as its text measured at V13dip plus V50dip. For example, 1280 px minus 400
			// px leaves 880 px, and an 80 px label plus 50 px gives 130 px.
			DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
			int visibleArea = displaymetrics.widthPixels;
			if (activity.isLandScape) {
				visibleArea = displaymetrics.widthPixels - (int) (getResources().getDimension(R.dimen.V250dip));
			}
			Paint paint = new Paint();
			paint.setTextSize(getResources().getDimension(R.dimen.V13dip));
			int lengthofBackbuttonText = (int) paint.measureText(backZoneButton.getText().toString());
			int backButtonWidth = lengthofBackbuttonText + (int) (getResources().getDimension(R.dimen.V50dip));
			CommonMethods commonMethods = new CommonMethods();
			commonMethods.setTextToCenter(context, deviceDetailsHeader,detailsListItem.getName(), visibleArea, backButtonWidth);
			// The icon is the asset named by the item's image plus .png; a missing asset throws
			// IOException, which is printed and leaves the icon unchanged. Only the image named
			// Security also sets the lock status image.
			if(detailsListItem.getImage() != null){
				try {
					String imageName = detailsListItem.getImage();
					InputStream ims = assetManager.open(imageName+ ".png");
					Drawable d = Drawable.createFromStream(ims,null);
					ims.close();
					deviceIcon.setImageDrawable(d);
					if (StringUtils.equals(imageName, "Security")) {
						setStatusImage(detailsListItem.getDeviceStatus());
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			// Any exception while building the controls is caught inside generateDynamicView, so
			// the status text below is still written.
			generateDynamicView(commandGroup, detailsListItem);
			status.setText(detailsListItem.getDeviceStatus() + "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the Lock asset only when the status equals Locked exactly; any other value, including
	 * null, shows Unlock.
	 */
	private void setStatusImage(String devStatus) {
		try {
			Drawable drawable;
			String stringURI;
			if (StringUtils.equals(devStatus, "Locked")) {
				stringURI = "Lock";
			} else {
				stringURI = "Unlock";
			}
			AssetManager assetManager = context.getAssets();
			InputStream ims = assetManager.open(stringURI+ ".png");
			drawable = Drawable.createFromStream(ims, null);
			ims.close();
			statusImage.setImageDrawable(drawable);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Accepts anything Double.parseDouble parses, such as "3", "-2.5", "1e3" or "NaN". A null
	 * argument makes parseDouble throw NullPointerException, which is not caught here.
	 */
	public static boolean isNumeric(String str) {
		try {
			Double.parseDouble(str);
		} catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}

	@SuppressLint("NewApi")
	private void generateDynamicView(ModuleCommandGroup commandGroup, final DetailsListItem detailsListItem){
		try {
			if (genericLayout != null) {
				genericLayout.removeAllViews();
			}
			for (int i = 0; i < AllowedCmds.size(); i++) {
				final CommandValue CommandValueObject = Commands.get(i).getCommandValue();
				if(CommandValueObject.getComponents().size() == 0){
					// Commands without components get a plain button that sends the command directly
					Button mb = new Button(context);
					// The command index serves as the view id, so all spinners of one command
					// share the same id.
					mb.setId(i);
					LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.V40dip));
					int top = (int) getResources().getDimension(R.dimen.V10dip);
					int bottom = (int) getResources().getDimension(R.dimen.V10dip);
					buttonParams.setMargins(0, top, 0, bottom);
					mb.setLayoutParams(buttonParams);
					mb.setBackgroundDrawable(getResources().getDrawable(R.drawable.wide_gray_button_new));
					mb.setText(CommandValueObject.getCommandValueLabel());
					mb.setTextColor(getResources().getColor(android.R.color.white));
					mb.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.V10dip));
					mb.setTypeface(activity.application.robotoBold);

					mb.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (deviceController.isNetworkAvailable()) {
								String command = CommandValueObject.getCommand();
								
								// Sends the command string with 0 as the value, using the same
								// request the shade panel uses.
								deviceController.sendVeraLuupShadesSwitchRequest(deviceid, command, 0);
							}
						}
					});
					genericLayout.addView(mb);
				}
				else{
					// One spinner per component, filled with its display values
					for (int k= 0; k < CommandValueObject.getComponents().size(); k++) {
						final Component componentObject = CommandValueObject.getComponents().get(k);
						Spinner spinner = new Spinner(context);
						spinner.setId(i);
						RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,getResources().getDimensionPixelSize(R.dimen.V40dip));
						spinner.setLayoutParams(spinnerParams);
						spinner.setBackgroundDrawable(getResources().getDrawable(R.drawable.spinner));
						spinner.setOverScrollMode(View.OVER_SCROLL_NEVER);
						spinner.setPopupBackgroundDrawable(getResources().getDrawable(R.drawable.pop_up_background));
						String componentValTemp = componentObject.getComponentVals();
						// Both strings are split on the pipe character. Entry n of the display
						// values is shown and entry n of the component values is sent, so both
						// strings need the same order and count. StringUtils.split skips empty
						// tokens, so "a||b" yields two entries, and a null string yields null.
						ComponentVals = StringUtils.split(componentValTemp, "|");
						String displayValTemp = componentObject.getDisplayVals();
						Displayvals = StringUtils.split(displayValTemp, "|");

						spinner.setAdapter(new MySpinnerAdapter(Displayvals));
						spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
								valuePosition = position;
							}
							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
						apply_flag = true;
						genericLayout.addView(spinner);
					}
				}
				// An Apply button goes after the controls of a command with a list; it sends that
				// list's own value, as chosen in it now.
				if(apply_flag){
					apply_flag = false;
					// The last child is the spinner just added for this command's last component.
					// listVals is captured now because the ComponentVals field is overwritten by
					// later commands. For example, with values "10|20|30" and row 1 selected, "20"
					// is sent.
					Spinner list = (Spinner) genericLayout.getChildAt(genericLayout.getChildCount() - 1);
					String[] listVals = ComponentVals;

					CustomButton mb = new CustomButton(context);
					// Apply buttons get the id AllowedCmds.size(), one past the highest command
					// index, so it never equals a command's id.
					mb.setId(AllowedCmds.size());
					RelativeLayout.LayoutParams applyParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.V40dip));
					applyParams.topMargin = getResources().getDimensionPixelSize(R.dimen.V10dip);
					applyParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.V10dip);
					mb.setLayoutParams(applyParams);
					mb.setBackgroundDrawable(getResources().getDrawable(R.drawable.wide_gray_button_new));
					mb.setText(R.string.apply);
					mb.setTextColor(getResources().getColor(android.R.color.white));
					mb.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.V18dip));
					mb.setTypeface(activity.application.robotoBold);
					mb.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (deviceController.isNetworkAvailable()) {
								deviceController.sendAMPSwitchRequest(deviceid, CommandValueObject.getCommand(), listVals[list.getSelectedItemPosition()]);
							}
						}
					});
					genericLayout.addView(mb);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View view) {
		// Only the back button is handled here, since the generated controls have their own
		// listeners. Clearing the two lists means a later setData on this instance builds no
		// controls.
		int noofcommands = AllowedCmds.size();
		int viewId = view.getId();
		if (viewId == R.id.backZoneButton) {
			genericLayout.removeAllViews();
			AllowedCmds.clear();
			Commands.clear();
			activity.getPager().setCurrentItem(0);
			removeView(genericSwitchView);
		}
	}

	/**
	 * getItem returns the position rather than the string, so the position is the only link from a
	 * row back to ComponentVals.
	 */
	public class MySpinnerAdapter extends BaseAdapter {
		String[] Displayvals;

		public MySpinnerAdapter(String[] displayvals2) {
			this.Displayvals = displayvals2;
		}

		@Override
		public int getCount() {
			return Displayvals.length;
		}

		@Override
		public Object getItem(int i) {
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewgroup) {
			// Reuses the recycled view when one is given and otherwise inflates the textview
			// layout. BaseAdapter's getDropDownView defaults to this method, so the closed spinner
			// and its dropdown rows look the same.
			View v = view;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.textview, null);
			}
			TextView textView = (TextView) v.findViewById(R.id.textView);
			textView.setText(Displayvals[i]);
			return v;
		}
	}
}
