/*
 * Picks and shows one control panel for a list entry chosen elsewhere. setData reads the entry's
 * flag and looks up its device module in the database, or in the demo tables when demo mode is on.
 * It then matches the module class name without regard to case and inflates the matching
 * BaseLayout subclass into parentView. The chosen layout is kept in baseLayout so that refreshData
 * can forward to it later. onCreateView and onActivityCreated must both run before setData,
 * because setData uses parentView, activity and context.
 */
package com.talroRio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talroRio.AppSettings;
import com.talroRio.PhoneActivity;
import com.talroRio.R;
import com.talroRio.controllayouts.AV;
import com.talroRio.controllayouts.Alarmsystem;
import com.talroRio.controllayouts.BaseLayout;
import com.talroRio.controllayouts.BinarySwitch;
import com.talroRio.controllayouts.Blind;
import com.talroRio.controllayouts.Camera;
import com.talroRio.controllayouts.Energymeter;
import com.talroRio.controllayouts.GarageDoor;
import com.talroRio.controllayouts.Generic;
import com.talroRio.controllayouts.Macros;
import com.talroRio.controllayouts.MultilevelSwitch;
import com.talroRio.controllayouts.SHADES;
import com.talroRio.controllayouts.Sprinkler;
import com.talroRio.controllayouts.Thermostat;
import com.talroRio.database.DetailsListItem;
import com.talroRio.database.DeviceModule;
import com.talroRio.database.ModuleCommandGroup;

import org.apache.commons.lang3.StringUtils;

/**
 * Shows the control layout matching the class of the selected device or
 * macro.
 */
public class ControlsFragment extends Fragment {
	String TAG = "ControlsFragment";
	Context context;
	ViewGroup parentView;
	PhoneActivity activity;
	/**
	 * Id of the entry last passed to setData. It is set before any branch runs, so it changes even
	 * when no layout ends up shown.
	 */
	private int deviceid;
	/**
	 * Last layout built by setData, which refreshData forwards to. Only the branches that build a
	 * layout replace it.
	 */
	public BaseLayout baseLayout;
	public boolean isCameraLayoutVisible = false;
	String zoneName;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent. This ViewGroup is the container that each setData call
		// empties and refills.
		parentView = (ViewGroup) inflater.inflate(
				R.layout.controls_fragment_layout, null);
		return parentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast requires the host to be a PhoneActivity, whose application field supplies the
		// database connector that setData uses.
		activity = (PhoneActivity) getActivity();
		context = activity.getApplicationContext();
	}

	public void refreshData() {
		// Does nothing until setData has built a layout.
		if(baseLayout != null)
			baseLayout.refreshData();
	}

	public void setData(DetailsListItem item, String zoneName) {
		try {
			this.zoneName = zoneName;
			// Emptying the container first means at most one panel sits in it after this call.
			parentView.removeAllViews();
			deviceid = item.getId();

			// Default module, used when the entry names no module; its class then chooses the
			// branch just as a loaded module's class would.
			DeviceModule module = new DeviceModule();
			ModuleCommandGroup group = new ModuleCommandGroup();
			// Cleared for every item, so only the IPCAMERA branch leaves it true.
			isCameraLayoutVisible = false;
			// flag 1: device, flag 3: macro
			if (item.getFlag() == 1) {
				if (!StringUtils.isEmpty(item.getModule())) {
					if (!AppSettings.isDemoModeOn(context)) {
						module = activity.application.getDbConnector()
								.getDeviceModule(item.getModule());
					} else {
						module = activity.application.getDbConnector()
								.getDemoDeviceModule(item.getModule());
					}
				}
				// Class names are compared ignoring case, so "mlvlswitch" and "MLVLSWITCH" both
				// reach MultilevelSwitch. In demo mode a GENERIC module gets no layout, and the
				// container stays empty.
				if (StringUtils.equalsIgnoreCase(module.getDMClass(), "GENERIC")) {
					if (!AppSettings.isDemoModeOn(context)) {

						// The command group named by the module's button group is passed to
						// Generic together with the entry.
						group = activity.application.getDbConnector()
								.getModuleCommandGroup(module.getCmdBtnGrp());

						baseLayout = new Generic(activity, item, group, zoneName);
						// Each branch adds the layout to the container before calling its setData,
						// with the same item and zone name given to the constructor.
						parentView.addView(baseLayout);
						baseLayout.setData(item, zoneName);
					}
				} else if (StringUtils.equalsIgnoreCase(module.getDMClass(), "MLVLSWITCH")) {

					baseLayout = new MultilevelSwitch(activity, item, zoneName);
					parentView.addView(baseLayout);
					baseLayout.setData(item, zoneName);

				} else if (StringUtils
						.equalsIgnoreCase(module.getDMClass(), "BINSWITCH")
						|| StringUtils.equalsIgnoreCase(module.getDMClass(),
								"ZigBeeSwitch")) {

					// BINSWITCH and ZigBeeSwitch modules share the binary switch layout.
					baseLayout = new BinarySwitch(activity, item, zoneName);
					parentView.addView(baseLayout);
					baseLayout.setData(item, zoneName);

				} else if (StringUtils.equalsIgnoreCase(module.getDMClass(),
						"ALARMSYS")) {

					baseLayout = new Alarmsystem(activity, item, zoneName);
					parentView.addView(baseLayout);
					baseLayout.setData(item, zoneName);

				} else if (StringUtils.equalsIgnoreCase(module.getDMClass(),
						"THERMOSTAT")) {

					baseLayout = new Thermostat(activity, item, zoneName);
					parentView.addView(baseLayout);
					baseLayout.setData(item, zoneName);

				} else if (StringUtils.equalsIgnoreCase(module.getDMClass(),
						"ENERGYMETER")) {

					baseLayout = new Energymeter(activity, item, zoneName);
					
					parentView.addView(baseLayout);
					baseLayout.setData(item, zoneName);

				} else if (StringUtils.equalsIgnoreCase(module.getDMClass(),
						"IPCAMERA")) {

					baseLayout = new Camera(activity, item, zoneName);
					isCameraLayoutVisible = true;
					parentView.addView(baseLayout);
					baseLayout.setData(item, zoneName);

				} else if (StringUtils.equalsIgnoreCase(module.getDMClass(),
						"AV")) {

					// AV needs the module's command group, as GENERIC does, but loads it from the
					// live database even in demo mode.
					group = activity.application.getDbConnector()
								.getModuleCommandGroup(module.getCmdBtnGrp());
				
					baseLayout = new AV(activity, item, group, zoneName);
					parentView.addView(baseLayout);
					baseLayout.setData(item, zoneName);

				} else if (StringUtils.equalsIgnoreCase(module.getDMClass(),
						"SPRINKLER")) {

					baseLayout = new Sprinkler(activity, item, zoneName);
					parentView.addView(baseLayout);
					baseLayout.setData(item, zoneName);

				} else if (StringUtils.equalsIgnoreCase(module.getDMClass(),
						"GarageDoor")) {

					baseLayout = new GarageDoor(activity, item, zoneName);
					parentView.addView(baseLayout);
					baseLayout.setData(item, zoneName);

				} else if (StringUtils.equalsIgnoreCase(module.getDMClass(),
						"IOMODULE")) {

					// IOMODULE modules reuse the GarageDoor layout.
					baseLayout = new GarageDoor(activity, item, zoneName);
					parentView.addView(baseLayout);
					baseLayout.setData(item, zoneName);

				} else if (StringUtils.equalsIgnoreCase(module.getDMClass(),
						"Blind")) {

					baseLayout = new Blind(activity, item, zoneName);
					parentView.addView(baseLayout);
					baseLayout.setData(item, zoneName);

				} else if (StringUtils.equalsIgnoreCase(module.getDMClass(),
						"SHADES")) {

					baseLayout = new SHADES(activity, item, zoneName);
					parentView.addView(baseLayout);
					baseLayout.setData(item, zoneName);

				}else {
					// Any other class falls back to Generic, again only when demo mode is off.
					if (!AppSettings.isDemoModeOn(context)) {

						group = activity.application.getDbConnector()
								.getModuleCommandGroup(module.getCmdBtnGrp());
						baseLayout = new Generic(activity, item, group, zoneName);
						parentView.addView(baseLayout);
						baseLayout.setData(item, zoneName);
					}
				}

			} else if (item.getFlag() == 3) {
				// Macros need no module lookup. Entries with any flag other than 1 or 3 leave the
				// container empty.
				baseLayout = new Macros(activity, item, zoneName);
				parentView.addView(baseLayout);
				baseLayout.setData(item, zoneName);

			}

		} catch (Exception e) {
			// Any exception from the lookups or the layouts is only printed, and whatever was
			// added before it stays shown.
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when Double.parseDouble accepts the string: "3.5" or "1e3" give true, "abc"
	 * gives false. A null string raises NullPointerException, which this catch does not handle.
	 */
	public static boolean isNumeric(String str) {
		boolean result = false;

		try {
			Double.parseDouble(str);
			result = true;
		} catch (java.lang.NumberFormatException e) {
			result = false;
		}

		return result;
	}
}
