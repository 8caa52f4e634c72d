/*
 * Shows the control panel for one device inside the tablet's main activity. setData clears the
 * fragment's root view and looks up the item's device module, from the demo or the normal database
 * depending on AppSettings. It then picks a BaseLayout subclass from the module's class string,
 * adds it to the root and fills it. refreshData later asks that same layout to refresh itself.
 * Both parentView and activity must already be set before setData runs; otherwise the resulting
 * exception is caught and printed, and no layout appears.
 */
package com.talroRio.tablet.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talroRio.AppSettings;
import com.talroRio.R;
import com.talroRio.database.DetailsListItem;
import com.talroRio.database.DeviceModule;
import com.talroRio.database.ModuleCommandGroup;
import com.talroRio.tablet.MainActivityTablet;
import com.talroRio.tablet.controllayouts.AV;
import com.talroRio.tablet.controllayouts.Alarmsystem;
import com.talroRio.tablet.controllayouts.BaseLayout;
import com.talroRio.tablet.controllayouts.Blind;
import com.talroRio.tablet.controllayouts.Camera;
import com.talroRio.tablet.controllayouts.Energymeter;
import com.talroRio.tablet.controllayouts.GarageHawk;
import com.talroRio.tablet.controllayouts.Generic;
import com.talroRio.tablet.controllayouts.SHADES;
import com.talroRio.tablet.controllayouts.Sprinkler;
import com.talroRio.tablet.controllayouts.Thermostat;

import org.apache.commons.lang3.StringUtils;

public class ControlsFragmentTablet extends Fragment{
	
	ViewGroup parentView;
	
	/**
	 * True only when the most recent setData call built a Camera layout.
	 */
	public boolean isCameraLayoutVisible = false;
	
	MainActivityTablet activity;

	Context context;
	String TAG = "ControlsFragmentTablet";
	/**
	 * Kept across calls; setData replaces it only when the item's flag is 1, so refreshData acts
	 * on the last layout built.
	 */
	public BaseLayout baseLayout;
	private int deviceid;
	String zoneName;

	

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The returned ViewGroup is kept so that setData can swap its children.
		parentView = (ViewGroup) inflater.inflate(R.layout.controls_fragment_layout, null);
		return parentView;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast requires the host activity to be a MainActivityTablet; any other host throws
		// ClassCastException here.
		activity = (MainActivityTablet) getActivity();
		context = activity.getApplicationContext();
	}

	/**
	 * Does nothing until setData has built a layout.
	 */
	public void refreshData(){
		
		// Refresh the existing layout instead of creating a new one.
		
		if(baseLayout!=null){
			baseLayout.refreshData();
		}
	}
	
	/**
	 * Replaces the shown controls with those for detailsListItem. Only items whose flag is 1 get a
	 * new layout; for any other flag the old views are removed and the root stays empty.
	 */
	public void setData(DetailsListItem detailsListItem, String zoneName){
		
		try {
			
			this.zoneName = zoneName;
			
			if(parentView!=null){
				// The old controls are removed first so that the root never holds two device
				// layouts at once.
				parentView.removeAllViews();
			}
			this.deviceid = detailsListItem.getId();
			
			// If the item names no module, this fresh DeviceModule is the one the class checks
			// below read.
			DeviceModule deviceModule = new DeviceModule();
			ModuleCommandGroup moduleCommandGroup = new ModuleCommandGroup();

			// Cleared for every item and set again only in the camera branch.
			isCameraLayoutVisible = false;
			if (detailsListItem.getFlag()==1) {
				

				// StringUtils.isEmpty is true for both null and "", so either one skips the
				// database lookup.
				if (!StringUtils.isEmpty(detailsListItem.getModule())) {
					if (!AppSettings.isDemoModeOn(activity)) {
						deviceModule = activity.application.getDbConnector().getDeviceModule(detailsListItem.getModule());
					} else {
						deviceModule = activity.application.getDbConnector().getDemoDeviceModule(detailsListItem.getModule());
					}
				}

				// Matching ignores case, so "generic" and "Generic" both land here;
				// equalsIgnoreCase is false for a null class, which falls through to the final
				// else.
				if (StringUtils.equalsIgnoreCase(deviceModule.getDMClass(), "GENERIC")) {
					// Only the GENERIC, AV and fallback branches load a command group, looked up
					// by the module's button group.
					moduleCommandGroup = activity.application.getDbConnector().getModuleCommandGroup(deviceModule.getCmdBtnGrp());
					baseLayout = new Generic(activity, detailsListItem, moduleCommandGroup, zoneName);
					parentView.addView(baseLayout);
					baseLayout.setData(detailsListItem, zoneName);

				} else if (StringUtils.equalsIgnoreCase(deviceModule.getDMClass(), "ALARMSYS")) {
					
					baseLayout = new Alarmsystem(activity, detailsListItem, zoneName);
					parentView.addView(baseLayout);
					baseLayout.setData(detailsListItem, zoneName);

				} else if (StringUtils.equalsIgnoreCase(deviceModule.getDMClass(), "THERMOSTAT")) {
					
					baseLayout = new Thermostat(activity, detailsListItem, zoneName);
					parentView.addView(baseLayout);
					baseLayout.setData(detailsListItem, zoneName);

				}

				else if (StringUtils.equalsIgnoreCase(deviceModule.getDMClass(), "ENERGYMETER")) {
					
					baseLayout = new Energymeter(activity, detailsListItem, zoneName);
					parentView.addView(baseLayout);
					baseLayout.setData(detailsListItem, zoneName);

				}

				else if (StringUtils.equalsIgnoreCase(deviceModule.getDMClass(), "IPCAMERA")) {
					
					baseLayout = new Camera(activity, detailsListItem, zoneName);
					isCameraLayoutVisible = true;
					parentView.addView(baseLayout);
					baseLayout.setData(detailsListItem, zoneName);

				}

				else if (StringUtils.equalsIgnoreCase(deviceModule.getDMClass(), "AV")) {
					moduleCommandGroup = activity.application.getDbConnector().getModuleCommandGroup(deviceModule.getCmdBtnGrp());
					baseLayout = new AV(activity, detailsListItem, moduleCommandGroup, zoneName);
					parentView.addView(baseLayout);
					baseLayout.setData(detailsListItem, zoneName);

				} else if (StringUtils.equalsIgnoreCase(deviceModule.getDMClass(), "SPRINKLER")) {
					
					baseLayout = new Sprinkler(activity, detailsListItem, zoneName);
					parentView.addView(baseLayout);
					baseLayout.setData(detailsListItem, zoneName);

				}

				else if (StringUtils.equalsIgnoreCase(deviceModule.getDMClass(), "GarageDoor")) {
					
					// Both "GarageDoor" and "IOMODULE" get the GarageHawk layout.
					baseLayout = new GarageHawk(activity, detailsListItem, zoneName);
					parentView.addView(baseLayout);
					baseLayout.setData(detailsListItem, zoneName);

				}

				else if (StringUtils.equalsIgnoreCase(deviceModule.getDMClass(), "IOMODULE")) {
					
					baseLayout = new GarageHawk(activity, detailsListItem, zoneName);
					parentView.addView(baseLayout);
					baseLayout.setData(detailsListItem, zoneName);
				}

				else if (StringUtils.equalsIgnoreCase(deviceModule.getDMClass(), "Blind")) {
					
					baseLayout = new Blind(activity, detailsListItem, zoneName);
					parentView.addView(baseLayout);
					baseLayout.setData(detailsListItem, zoneName);

				}

				else if (StringUtils.equalsIgnoreCase(deviceModule.getDMClass(), "SHADES")) {
					
					baseLayout = new SHADES(activity, detailsListItem, zoneName);
					parentView.addView(baseLayout);
					baseLayout.setData(detailsListItem, zoneName);

				}

				else {

					moduleCommandGroup = activity.application.getDbConnector().getModuleCommandGroup(deviceModule.getCmdBtnGrp());
					baseLayout = new Generic(activity, detailsListItem, moduleCommandGroup, zoneName);
					parentView.addView(baseLayout);
					baseLayout.setData(detailsListItem, zoneName);

				}

			}
			
		} catch (Exception e) {
			// On failure the fragment keeps whatever views were added before the exception.
			e.printStackTrace();
		}
	}

	/**
	 * True when Double.parseDouble accepts the string. For example, "12.5", " 7 ", "1e3" and "NaN"
	 * give true, while "abc" gives false. A null argument throws NullPointerException, which is
	 * not caught here.
	 */
	public static boolean isNumeric(String str) { 
	  boolean retVal = false;
	  try {
		  Double.parseDouble(str); 
		  retVal = true;
	  } catch(NumberFormatException e) {
		  retVal = false;
	  }
	  return retVal;
	}
}
