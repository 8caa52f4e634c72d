/*
 * Builds a device detail screen whose controls are generated from a command group. A command with
 * no components becomes a plain button that sends its command at once. A command with components
 * becomes one drop-down per component, followed by an Apply button that sends the command with the
 * chosen value. The constructor inflates the layout, binds the fixed header widgets and copies the
 * command lists. setData then stores the device id, fills the header and icon, and rebuilds the
 * dynamic controls. refreshData later rereads the status text from the local database by that id,
 * and the back button tears the screen down and returns the pager to page 1.
 */
package com.talroRio.controllayouts;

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

import com.talroRio.PhoneActivity;
import com.talroRio.R;
import com.talroRio.database.Command;
import com.talroRio.database.CommandValue;
import com.talroRio.database.Component;
import com.talroRio.database.DetailsListItem;
import com.talroRio.database.ModuleCommandGroup;
import com.talroRio.webconnection.DeviceController;
import com.torrirel.util.CustomButton;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class Generic extends BaseLayout implements View.OnClickListener {

	String TAG = "Generic";
	View genericSwitchView;
	PhoneActivity activity;
	Context context;
	AssetManager assetManager;
	/**
	 * Read from the command group once in the constructor; the dynamic-view loop runs once per
	 * entry here and looks up the command at the same index in Commands.
	 */
	ArrayList<String> AllowedCmds;
	ArrayList<Command> Commands;
	DeviceController deviceController;
	ImageView deviceIcon;
	Button backZoneButton;
	/**
	 * Stays 0 until setData runs; refreshData and every send request read this field, so setData
	 * has to come first.
	 */
	private int deviceid;
	private String zoneName;
	TextView status;
	TextView deviceDetailsHeader;
	ImageView statusImage;
	LinearLayout genericLayout;
	int valuePosition;
	/**
	 * Hold the pipe-split values and labels of the most recently processed component; each
	 * component overwrites them.
	 */
	String[] ComponentVals, DisplayVals;
	ModuleCommandGroup commandGroup;
	DetailsListItem detailsListItem;
	/**
	 * Set while the current command's components are turned into drop-downs and read right after,
	 * to decide whether that command gets an Apply button.
	 */
	private boolean apply_flag = false;
	
	/**
	 * Only the command group is kept for building; the zone name is not stored here, and setData
	 * works from the item passed to it rather than this one.
	 */
	public Generic(PhoneActivity activity,
			DetailsListItem detailsListItem,
			ModuleCommandGroup commandGroup, String zoneName) {
		super(activity);
		this.activity = activity;
		this.context = activity;
		this.detailsListItem = detailsListItem;
		this.commandGroup = commandGroup;
		LayoutInflater inflater = activity.getLayoutInflater();

		// Inflated with no parent and then added to this layout, so the findViewById calls below
		// search the inflated tree through this view.
		genericSwitchView = inflater.inflate(
				R.layout.controls_fragment_layout_generic, null);
		addView(genericSwitchView);
		assetManager = context.getAssets();

		deviceController = new DeviceController(context);
		backZoneButton = (Button) findViewById(R.id.backZoneButton);
		backZoneButton.setOnClickListener(this);
		deviceDetailsHeader = (TextView) findViewById(R.id.deviceDetailsHeader);
		deviceIcon = (ImageView) findViewById(R.id.deviceIcon);
		status = (TextView) findViewById(R.id.status);
		statusImage = (ImageView) findViewById(R.id.statusImage);
		
		AllowedCmds = commandGroup.getAllowedCmds();
		Commands = commandGroup.getCommands();
	}
	

	@Override
	public void refreshData() {
		// Replaces the status text with the current database value for the id set by setData; a
		// null status is shown as the text "null", since StringBuilder.append writes that for a
		// null String.
		String deviceStatus = activity.application.getDbConnector()
				.getDeviceStatus(deviceid);
		status.setText(new StringBuilder().append(deviceStatus).toString());
	}

	@Override
	public void setData(DetailsListItem detailsListItem, String zoneName) {
		// Any exception while filling the screen is printed and swallowed, so a failure part way
		// leaves the widgets set so far in place.
		try{
		this.zoneName = zoneName;
		genericLayout = (LinearLayout) genericSwitchView.findViewById(R.id.genericLayout);
		deviceid = detailsListItem.getId();
		backZoneButton.setText(zoneName);
		deviceDetailsHeader.setText(detailsListItem.getName());
		
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		
		// Estimates the back button's width as its zone-name text measured at V13dip plus V50dip,
		// so the header can be centered in the space beside it.
		Paint p = new Paint();
		p.setTextSize(getResources().getDimension(R.dimen.V13dip));
		int buttonWidth = (int) p.measureText(backZoneButton.getText()
				.toString())
				+ (int) getResources().getDimension(R.dimen.V50dip);
		CommonMethods common = new CommonMethods();
		common.setTextToCenter(context, deviceDetailsHeader,
				detailsListItem.getName(), width, buttonWidth);

		if (detailsListItem.getImage() != null) {
			try {
				String image = detailsListItem.getImage();
				// The item image name doubles as an asset file name, e.g. "Security" opens
				// Security.png; a missing asset is printed and the icon is left as it was.
				InputStream ims = assetManager.open(image + ".png");
				Drawable d = Drawable.createFromStream(ims, null);
				ims.close();
				deviceIcon.setImageDrawable(d);
				// Only a Security device shows the lock indicator, picked from its status.
				if (StringUtils.equals(image, "Security")) {
					setStatusImage(detailsListItem.getDeviceStatus());
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		// Must run after genericLayout is looked up above, since it adds every generated control
		// to it.
		generateDynamicView(commandGroup, detailsListItem);
		status.setText(
				new StringBuilder().append(detailsListItem.getDeviceStatus())
						.toString());
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void setStatusImage(String deviceStatus) {
		try {
			String image = "";
			// Only the exact text "Locked" shows Lock.png; any other status, null included, shows
			// Unlock.png.
			if (StringUtils.equals(deviceStatus, "Locked")) {
				image = "Lock";
			} else {
				image = "Unlock";
			}
			InputStream ims = assetManager.open(image + ".png");
			Drawable d = Drawable.createFromStream(ims, null);
			ims.close();
			statusImage.setImageDrawable(d);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * True when the text parses as a double, e.g. "42" or "3.5"; "abc" gives false, while a null
	 * argument throws NullPointerException from parseDouble, which is not caught here.
	 */
	public static boolean isNumeric(String str) {
		boolean result = false;
		try {
			Double.parseDouble(str);
			result = true;
		} catch (NumberFormatException nfe) {
			result = false;
		}
		return result;
	}
	
	@SuppressLint("NewApi")
	private void generateDynamicView(ModuleCommandGroup commandGroup, DetailsListItem detailsListItem) {
		try{
		// Clearing first means a repeated setData call rebuilds the controls instead of appending
		// a second set.
		if (genericLayout != null) {	// REMOVE THE WIDGETS LAYOUT.
			genericLayout.removeAllViews();
		}
		for (int indexOfCommand = 0; indexOfCommand < AllowedCmds.size(); indexOfCommand++) {
			CommandValue commandValue  = Commands.get(indexOfCommand).getCommandValue();
			// A command without components needs no user input, so it becomes a single button that
			// fires immediately.
			if(commandValue.getComponents().size() == 0){
				final Button button = new Button(context);
				// Button ids are the command index, so they are small integers starting at 0.
				button.setId(indexOfCommand);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.V40dip));
				int topMargin = (int) getResources().getDimension(R.dimen.V10dip);
				int bottomMargin = (int) getResources().getDimension(R.dimen.V10dip);
				params.setMargins(0, topMargin,0,bottomMargin);
				button.setLayoutParams(params);
				button.setBackgroundDrawable(getResources().getDrawable(R.drawable.wide_gray_button_new));
				button.setText(commandValue.getCommandValueLabel());
				button.setTextColor(getResources().getColor(
						android.R.color.white));
				button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.V10dip));
				button.setTypeface(activity.application.robotoBold);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Nothing is sent when no network is available; the device id is read from
						// the field at click time and the value is fixed at 0.
						if (deviceController.isNetworkAvailable()) {
							String cmd = commandValue.getCommand();
							deviceController.sendVeraLuupShadesSwitchRequest(deviceid, cmd, 0);															
						}
					}
				});
				genericLayout.addView(button);

			}else{
				// One drop-down per component; e.g. a command with two components yields two
				// drop-downs and, after them, one Apply button.
				for(int indexComp = 0; indexComp < commandValue.getComponents().size(); indexComp++){
					Component component = commandValue.getComponents().get(indexComp);	//ALL VALUES RELATED TO COMPONENTS...
					Spinner spinner = new Spinner(context);
					spinner.setId(indexOfCommand);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							getResources()
							.getDimensionPixelSize(R.dimen.V40dip));
					spinner.setLayoutParams(params);
					spinner.setBackgroundDrawable(getResources().getDrawable(R.drawable.spinner));
					spinner.setOverScrollMode(View.OVER_SCROLL_NEVER);
					
					// it is used for shadow and color
					spinner.setPopupBackgroundDrawable(getResources().getDrawable(R.drawable.pop_up_background));
					// Components store their choices as pipe-separated strings, e.g. values
					// "1|2|3" with labels "Low|Mid|High"; the labels feed the adapter, and
					// position i of the drop-down maps to the i-th raw value.
					ComponentVals = StringUtils.split(component.getComponentVals(), "|");
					DisplayVals = StringUtils.split(component.getDisplayVals(), "|");
					MySpinnerAdapter adapter = new MySpinnerAdapter(DisplayVals);
					spinner.setAdapter(adapter);
					spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							valuePosition = position;
						}
						
						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
					// The flag is cleared once the Apply button is added, so only a command with a
					// list gets one.
					apply_flag = true;
					genericLayout.addView(spinner);
				}
			}
			if(apply_flag){
				apply_flag = false;
				// The Apply under a list sends that list's own value, as chosen in it now.
				Spinner list = (Spinner) genericLayout.getChildAt(genericLayout.getChildCount() - 1);
				// Copied into a local now because the ComponentVals field is overwritten when the
				// next command's components are split.
				String[] listVals = ComponentVals;
				CustomButton button = new CustomButton(context);
				// Each Apply button gets this same id, one past the last command index.
				button.setId(AllowedCmds.size());
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						getResources().getDimensionPixelSize(R.dimen.V40dip));
				params.topMargin = getResources().getDimensionPixelSize(R.dimen.V10dip);
				params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.V10dip);
				button.setLayoutParams(params);
				button.setBackgroundDrawable(getResources().getDrawable(R.drawable.wide_gray_button_new));
				button.setText(R.string.apply);
				button.setTextColor(getResources().getColor(
						android.R.color.white));
				button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.V18dip));
				button.setTypeface(activity.application.robotoBold);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (deviceController.isNetworkAvailable()) {
							// Sends the command with the raw value matching the current selection,
							// e.g. selection 1 of "1|2|3" sends "2".
							deviceController.sendAMPSwitchRequest(deviceid, commandValue.getCommand(), listVals[list.getSelectedItemPosition()]);
						}
					}
				});
				genericLayout.addView(button);
				
			}
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Only the back button is routed here; the generated buttons carry their own listeners.
		int id = v.getId();
		AllowedCmds.size();
		if (id == R.id.backZoneButton) {
			// Clears generated controls, switches the pager to page 1 and detaches the inflated
			// screen from this layout.
			genericLayout.removeAllViews();
			activity.getPager().setCurrentItem(1);
			removeView(genericSwitchView);
		}
	}
	
	
	/**
	 * Feeds a drop-down from a label array; being an inner class lets getView reach the activity
	 * to inflate rows.
	 */
	public class MySpinnerAdapter extends BaseAdapter{
		String[] DisplayVals;
		
		public MySpinnerAdapter(String[] array){
			this.DisplayVals = array;
		}
		
		@Override
		public int getCount() {
			return DisplayVals.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the label.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is given, otherwise inflates the textview layout,
			// then writes the label for this position.
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.textview, null);
			}
			TextView tv = (TextView) v.findViewById(R.id.textView);
			tv.setText(DisplayVals[position]);
			return v;
		}
	}

}
