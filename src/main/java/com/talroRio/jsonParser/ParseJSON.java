/*
 * Turns JSON text into the app's database model objects in two styles. The string-based parse
 * methods build an org.json JSONArray from the whole text, copy named members of each element into
 * a new model object through its setters, and return the list built so far, printing any exception
 * instead of throwing it. The stream-based methods walk a UTF-8 InputStream with a Gson
 * JsonReader: each parseJSONStream method consumes the top-level array and each element's braces,
 * and hands the reader to a matching read...Item method that consumes only the members in between.
 * Module command groups nest deeper, going down through readCommandsArray, readCommand,
 * readCommandValue and readComponents, each of which expects the reader exactly where its caller
 * left it. The class keeps no state besides the log tag.
 */
package com.talroRio.jsonParser;

import android.util.Log;

import com.talroRio.database.Adapter;
import com.talroRio.database.Command;
import com.talroRio.database.CommandValue;
import com.talroRio.database.Component;
import com.talroRio.database.Device;
import com.talroRio.database.DeviceLink;
import com.talroRio.database.DeviceModule;
import com.talroRio.database.Macro;
import com.talroRio.database.MacroLink;
import com.talroRio.database.ModuleCommandGroup;
import com.talroRio.database.Zone;
import com.talroRio.structures.DomainPortAuth;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseJSON {
	/**
	 * Log tag, used only by the debug line in parseDevices.
	 */
	final String TAG = "ParseJSON";

	public ParseJSON() {
	}

	/**
	 * Builds one DomainPortAuth per element of a JSON array of objects. Each element needs id,
	 * domain, port, isAuthenticationOn, username, password and isCredObjSelected. A missing or
	 * mistyped key throws JSONException, which is caught, so the list holds only the entries
	 * parsed before it. A null input returns an empty list.
	 */
	public ArrayList<DomainPortAuth> parseDomainPortAuthList(String domainPortAuthString) {
		ArrayList<DomainPortAuth> domainPortAuthsList = new ArrayList<DomainPortAuth>();
		if (domainPortAuthString != null) {
			try {
				JSONArray jsonDomainPortAuthArray;
				// The JSONArray constructor throws JSONException when the text is not a JSON array
				// (an object such as {"id":1}, for example), and the catch below then returns an
				// empty list.
				jsonDomainPortAuthArray = new JSONArray(domainPortAuthString);
				int length = jsonDomainPortAuthArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject domainAuthObject = jsonDomainPortAuthArray
							.getJSONObject(i);
					DomainPortAuth domainPortAuth = new DomainPortAuth();
					domainPortAuth.setId(domainAuthObject.getInt("id"));
					domainPortAuth.setDomainName(domainAuthObject
							.getString("domain"));
					domainPortAuth.setPortNumber(domainAuthObject
							.getString("port"));
					domainPortAuth.setAuthenticationOn(domainAuthObject
							.getBoolean("isAuthenticationOn"));
					domainPortAuth.setUsername(domainAuthObject
							.getString("username"));
					domainPortAuth.setPassword(domainAuthObject
							.getString("password"));
					domainPortAuth.setCredObjSelected(domainAuthObject
							.getBoolean("isCredObjSelected"));
					// An entry is added only after every read for it succeeds, so a bad element
					// never shows up half-filled; it ends the loop instead, and later elements are
					// dropped.
					domainPortAuthsList.add(domainPortAuth);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return  domainPortAuthsList;
	}
	
	// ----------------------------------------------------Adapters------------------------------------
	/**
	 * <p>Parses the String to ArrayList of {@link Adapter}<p>
	 * @param adaptersString is a JSON string
	 * @return ArrayList of {@link Adapter}
	 */
	public ArrayList<Adapter> parseAdapters(String adaptersString) {
		ArrayList<Adapter> adapterList = new ArrayList<Adapter>();
		if (adaptersString != null) {
			try {
				JSONArray jsonAdaptersArray;
				jsonAdaptersArray = new JSONArray(adaptersString);
				int length = jsonAdaptersArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject adapterObject = jsonAdaptersArray
							.getJSONObject(i);
					Adapter adapter = new Adapter();
					// All ten adapter members are read with getString and stored as text,
					// including ones that look like flags, such as InputOnly and Loaded; every key
					// must be present or the loop stops here.
					adapter.setAdapterId(adapterObject.getString("Id"));
					adapter.setDisplayAs(adapterObject.getString("DisplayAs"));
					adapter.setEnrolledList(adapterObject
							.getString("EnrolledList"));
					adapter.setInputOnly(adapterObject.getString("InputOnly"));
					adapter.setLoaded(adapterObject.getString("Loaded"));
					adapter.setName(adapterObject.getString("Name"));
					adapter.setPort(adapterObject.getString("Port"));
					adapter.setProtocol(adapterObject.getString("Protocol"));
					adapter.setProtocols(adapterObject.getString("Protocols"));
					adapter.setVersion(adapterObject.getString("Version"));
					adapterList.add(adapter);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return adapterList;
	}
	// ---------------------------------------------------Zones--------------------------------------
	/**
	 * <p>Parses the String to ArrayList of {@link Zone}<p>
	 * @param zonesString is a JSON string
	 * @return ArrayList of {@link Zone}
	 */
	public ArrayList<Zone> parseZones(String zonesString){
		ArrayList<Zone> zoneList = new ArrayList<Zone>();
		if (zonesString != null) {
			try {
				JSONArray jsonZonesArray;
				jsonZonesArray = new JSONArray(zonesString);
				int length = jsonZonesArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject zoneObject = jsonZonesArray
							.getJSONObject(i);
					Zone zone = new Zone();
					// Id, Order and ParentZoneId are read as ints. Hidden is read with getString
					// here, whereas readZoneItem reads it as a JSON boolean and stores "true" or
					// "false".
					zone.setZoneId(zoneObject.getInt("Id"));
					zone.setZoneName(zoneObject.getString("Name"));
					zone.setOrder(zoneObject.getInt("Order"));
					zone.setHidden(zoneObject.getString("Hidden"));
					zone.setImage(zoneObject.getString("Image"));
					zone.setParentZoneId(zoneObject.getInt("ParentZoneId"));
					zoneList.add(zone);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return zoneList;
	}
	
	// ----------------------------------------------Devices---------------------------------------
	/**
	 * <p>Parses the String to ArrayList of {@link Device}<p>
	 * @param devicesString is a JSON string
	 * @return ArrayList of {@link Device}
	 */
	public ArrayList<Device> parseDevices(String devicesString) {
		ArrayList<Device> deviceList = new ArrayList<Device>();
		if (devicesString != null) {
			// The whole input text is written to the debug log before parsing.
			Log.d(TAG, "=====Parse Devices="+devicesString);
			try {
				JSONArray jsonDevicesArray;
				jsonDevicesArray = new JSONArray(devicesString);
				int length = jsonDevicesArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject deviceObject = jsonDevicesArray
							.getJSONObject(i);
					Device device = new Device();
					// Id and Order are ints and the other ten members are strings. Visible is
					// taken with getString here, while readDeviceItem needs a JSON boolean for it.
					device.setId(deviceObject.getInt("Id"));
					device.setName(deviceObject.getString("Name"));
					device.setOrder(deviceObject.getInt("Order"));
					device.setAdapter(deviceObject.getString("Adapter"));
					device.setAddress(deviceObject.getString("Address"));
					device.setImage(deviceObject.getString("Image"));
					device.setModule(deviceObject.getString("Module"));
					device.setNotifyFlags(deviceObject.getString("NotifyFlags"));
					device.setOptions(deviceObject.getString("Options"));
					device.setProtocol(deviceObject.getString("Protocol"));
					device.setStatus(deviceObject.getString("Status"));
					device.setVisible(deviceObject.getString("Visible"));
					deviceList.add(device);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return deviceList;
	}
	
	// -----------------------------------------------Macros--------------------------------------
	/**
	 * <p>Parses the String to ArrayList of {@link Macro}<p>
	 * @param macrosString is a JSON string
	 * @return ArrayList of {@link Macro}
	 */
	public ArrayList<Macro> parseMacros(String macrosString){
		ArrayList<Macro> macroList = new ArrayList<Macro>();
		if (macrosString != null) {
			try {
				JSONArray jsonMacrosArray;
				jsonMacrosArray = new JSONArray(macrosString);
				int length = jsonMacrosArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject macroObject = jsonMacrosArray
							.getJSONObject(i);
					Macro macro = new Macro();
					macro.setId(macroObject.getInt("Id"));
					macro.setName(macroObject.getString("Name"));
					macro.setOrder(macroObject.getInt("Order"));
					// Enabled and ShowInZone are taken as strings here; the stream reader
					// readMacroItem needs them as JSON booleans and turns them into "true" or
					// "false".
					macro.setEnabled(macroObject.getString("Enabled"));
					macro.setImage(macroObject.getString("Image"));
					macro.setShowInZone(macroObject.getString("ShowInZone"));
					macro.setStatus(macroObject.getString("Status"));
					macroList.add(macro);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return macroList;
	}
	/**
	 * <p>Parses the String to ArrayList of {@link DeviceLink}<p>
	 * @param deviceLinksString is a JSON string
	 * @return ArrayList of {@link DeviceLink}
	 */
	public ArrayList<DeviceLink> parseDeviceLinks(String deviceLinksString) {
		ArrayList<DeviceLink> deviceLinksList = new ArrayList<DeviceLink>();
		if (deviceLinksString != null) {
			try {
				JSONArray jsonDeviceLinksArray;
				jsonDeviceLinksArray = new JSONArray(deviceLinksString);
				int length = jsonDeviceLinksArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject deviceObject = jsonDeviceLinksArray
							.getJSONObject(i);
					DeviceLink deviceLink = new DeviceLink();
					// Every member but Name is read as an int; getInt also takes a numeric string,
					// so "7" and 7 both give 7.
					deviceLink.setId(deviceObject.getInt("Id"));
					deviceLink.setName(deviceObject.getString("Name"));
					deviceLink.setOrder(deviceObject.getInt("Order"));
					deviceLink.setLinkedItemId(deviceObject.getInt("LinkedItemId"));
					deviceLink.setParentZoneId(deviceObject.getInt("ParentZoneId"));
					deviceLink.setDeviceId(deviceObject.getInt("DeviceId"));
					deviceLinksList.add(deviceLink);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return deviceLinksList;
	}
	
	/**
	 * <p>Parses the String to ArrayList of {@link MacroLink}<p>
	 * @param macroLinksString is a JSON string
	 * @return ArrayList of {@link MacroLink}
	 */
	public ArrayList<MacroLink> parseMacroLinks(String macroLinksString) {
		ArrayList<MacroLink> macroLinksList = new ArrayList<MacroLink>();
		if (macroLinksString != null) {
			try {
				JSONArray jsonMacroLinksArray;
				jsonMacroLinksArray = new JSONArray(macroLinksString);
				int length = jsonMacroLinksArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject macroLinkObject = jsonMacroLinksArray
							.getJSONObject(i);
					MacroLink macroLink = new MacroLink();
					// Same layout as a device link, but with MacroId as the last key; all six keys
					// are required.
					macroLink.setId(macroLinkObject.getInt("Id"));
					macroLink.setName(macroLinkObject.getString("Name"));
					macroLink.setOrder(macroLinkObject.getInt("Order"));
					macroLink.setLinkedItemId(macroLinkObject.getInt("LinkedItemId"));
					macroLink.setParentZoneId(macroLinkObject.getInt("ParentZoneId"));
					macroLink.setMacroId(macroLinkObject.getInt("MacroId"));
					macroLinksList.add(macroLink);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return macroLinksList;
	}
	//----------------- By jsonreader / streams-------------------------------------
	public ArrayList<Zone> parseJSONStreamZone(InputStream in) throws IOException, JSONException {
		ArrayList<Zone> zoneList = new ArrayList<Zone>();
        // The stream is always decoded as UTF-8.
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        try {
            // The input must be a top-level array of objects. beginArray throws
            // IllegalStateException if the input starts with anything else, and the exception
            // reaches the caller after the finally block runs. An input of [] gives an empty list.
            reader.beginArray();
            while (reader.hasNext()){
            	// A fresh Zone is made for each element. The braces are consumed here because
            	// readZoneItem stops when hasNext reports that the object's members have ended.
            	Zone zone = new Zone();
                reader.beginObject();
                zone = readZoneItem(reader, zone);
                zoneList.add(zone);
                reader.endObject();
            }
            // endArray confirms the array closes; anything after the closing bracket is not read.
            reader.endArray();
        } finally {
            // Both closes run on every path, including when parsing throws; closing the reader
            // also closes the InputStreamReader beneath it.
            reader.close();
            in.close();
        }
        return zoneList;
    }
	/**
	 * Fills the given Zone from the members of the current object and returns that same instance.
	 * Names must match exactly, including case. Members may come in any order, a repeated member
	 * overwrites the earlier value, and a missing member leaves the Zone's default.
	 */
	private Zone readZoneItem(JsonReader reader, Zone zone) throws IOException {
		while (reader.hasNext())
		{
			String name = reader.nextName();
			if (name.equals("Id")) {
				zone.setZoneId(reader.nextInt());
			}else if (name.equals("Name")) {
				zone.setZoneName(reader.nextString());
			}else if (name.equals("Order")) {
				zone.setOrder(reader.nextInt());
			}else if (name.equals("Hidden")) {
				// Hidden must be a bare true or false; nextBoolean throws on a quoted "true". The
				// value is stored as the text "true" or "false".
				zone.setHidden(reader.nextBoolean()+"");
			}else if (name.equals("Image")) {
				zone.setImage(reader.nextString());
			}else if (name.equals("ParentZoneId")) {
				zone.setParentZoneId(reader.nextInt());
			}else {
				// An unknown member is consumed with nextString, which accepts strings and numbers
				// ({"Extra":7} is skipped as "7"). A boolean, null, object or array there throws
				// IllegalStateException. The same holds for the other item readers that use
				// nextString this way.
				reader.nextString();
			}
		}
		return zone;
	}
	//------------------------------------------------Devices------------------------------
	/**
	 * <p>Parses the Stream to ArrayList of {@link Device}
	 */
	public ArrayList<Device> parseJSONStreamDevice(InputStream in) throws IOException, JSONException {
		ArrayList<Device> deviceList = new ArrayList<Device>();
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        // Only the device stream is read leniently, so Gson accepts relaxed syntax here, such as
        // unquoted names, single-quoted strings or semicolons between values; the other stream
        // parsers reject it.
        reader.setLenient(true);
        try {
            reader.beginArray();
            while (reader.hasNext()) {
            	Device device = new Device();
                reader.beginObject();
                device = readDeviceItem(reader, device);
                deviceList.add(device);
                reader.endObject();
            }
            reader.endArray();
        } finally {
            reader.close();
            in.close();
        }
        return deviceList;
    }
	/**
	 * <p>Devices data parsing</p>
	 */
	public Device readDeviceItem(JsonReader reader, Device device)throws IOException {
		// Can be called on its own for a single object: the caller must call beginObject first and
		// endObject after, because this loop stops at the closing brace without consuming it.
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("Id")) {
				device.setId(reader.nextInt());
			} else if (name.equals("Name")) {
				device.setName(reader.nextString());
			} else if (name.equals("Order")) {
				device.setOrder(reader.nextInt());
			} else if (name.equals("Address")) {
				device.setAddress(reader.nextString());
			} else if (name.equals("Adapter")) {
				device.setAdapter(reader.nextString());
			} else if (name.equals("Image")) {
				device.setImage(reader.nextString());
			} else if (name.equals("Module")) {
				device.setModule(reader.nextString());
			} else if (name.equals("NotifyFlags")) {
				device.setNotifyFlags(reader.nextString());
			} else if (name.equals("Options")) {
				device.setOptions(reader.nextString());
			} else if (name.equals("Protocol")) {
				device.setProtocol(reader.nextString());
			} else if (name.equals("Status")) {
				device.setStatus(reader.nextString());
			} else if (name.equals("Visible")) {
				// Visible must be a JSON boolean and is stored as "true" or "false"; Address and
				// the other text members also accept numbers, which nextString returns as text.
				device.setVisible(reader.nextBoolean()+"");
			} else {
				reader.nextString();
			}
		}
		return device;
	}
	//------------------------------------------------Macros------------------------------
	/**
	 * <p>Parses the Stream to ArrayList of {@link Macro}
	 */
	public ArrayList<Macro> parseJSONStreamMacros(InputStream in) throws IOException, JSONException {
		ArrayList<Macro> macroList = new ArrayList<Macro>();
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        try {
            reader.beginArray();
            while (reader.hasNext()){
            	// Same array and brace handling as the zone stream; an element whose members fail
            	// to parse aborts the whole list.
            	Macro macro = new Macro();
                reader.beginObject();
                macro = readMacroItem(reader, macro);
                macroList.add(macro);
                reader.endObject();
            }
            reader.endArray();
        } finally {
            reader.close();
            in.close();
        }
        return macroList;
    }
	/**
	 * <p>Macro data parsing</p>
	 */
	public Macro readMacroItem(JsonReader reader, Macro macro)throws IOException {
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("Id")) {
				macro.setId(reader.nextInt());
			} else if (name.equals("Name")) {
				macro.setName(reader.nextString());
			} else if (name.equals("Order")) {
				macro.setOrder(reader.nextInt());
			} else if (name.equals("Enabled")) {
				// Enabled and ShowInZone must be bare JSON booleans; a quoted value or null
				// throws, which ends the whole stream parse.
				macro.setEnabled(reader.nextBoolean()+"");
			} else if (name.equals("Image")) {
				macro.setImage(reader.nextString());
			} else if (name.equals("ShowInZone")) {
				macro.setShowInZone(reader.nextBoolean()+"");
			} else if (name.equals("Status")) {
				macro.setStatus(reader.nextString());
			} else {
				reader.nextString();
			}
		}
		return macro;
	}
	//-------------------------------------------DeviceLink------------------------
	/**
	 * <p>Parses the Stream to ArrayList of {@link DeviceLink}
	 */
	public ArrayList<DeviceLink> parseJSONStreamDeviceLink(InputStream in) throws IOException, JSONException {
		ArrayList<DeviceLink> deviceLinkList = new ArrayList<DeviceLink>();
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        try {
            reader.beginArray();
            while (reader.hasNext()) {
            	// Each element becomes a new DeviceLink, and readDeviceLinkItem fills it between
            	// the braces consumed here.
            	DeviceLink deviceLink = new DeviceLink();
                reader.beginObject();
                deviceLink = readDeviceLinkItem(reader, deviceLink);
                deviceLinkList.add(deviceLink);
                reader.endObject();
            }
            reader.endArray();
        } finally {
            reader.close();
            in.close();
        }
        return deviceLinkList;
    }
	/**
	 * <p>DeviceLink data parsing</p>
	 */
	public DeviceLink readDeviceLinkItem(JsonReader reader, DeviceLink deviceLink)throws IOException {
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("Id")) {
				// nextInt takes an integer or a quoted integer such as "12", but throws
				// NumberFormatException on 1.5 or on non-numeric text.
				deviceLink.setId(reader.nextInt());
			} else if (name.equals("Name")) {
				deviceLink.setName(reader.nextString());
			} else if (name.equals("Order")) {
				deviceLink.setOrder(reader.nextInt());
			} else if (name.equals("LinkedItemId")) {
				deviceLink.setLinkedItemId(reader.nextInt());
			} else if (name.equals("ParentZoneId")) {
				deviceLink.setParentZoneId(reader.nextInt());
			} else if (name.equals("DeviceId")) {
				deviceLink.setDeviceId(reader.nextInt());
			} else {
				reader.nextString();
			}
		}
		return deviceLink;
	}
	//-------------------------------------------MacroLink------------------------
	/**
	 * <p>Parses the Stream to ArrayList of {@link MacroLink}
	 */
	public ArrayList<MacroLink> parseJSONStreamMacroLink(InputStream in) throws IOException, JSONException {
		ArrayList<MacroLink> macroLinkList = new ArrayList<MacroLink>();
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        try {
            reader.beginArray();
            while (reader.hasNext()){
            	// Same pattern as the device-link stream, with MacroId in place of DeviceId.
            	MacroLink macroLink = new MacroLink();
                reader.beginObject();
                macroLink = readMacroLinkItem(reader, macroLink);
                macroLinkList.add(macroLink);
                reader.endObject();
            }
            reader.endArray();
        } finally {
            reader.close();
            in.close();
        }
        return macroLinkList;
    }
	/**
	 * <p>MacroLink data parsing</p>
	 */
	public MacroLink readMacroLinkItem(JsonReader reader, MacroLink macroLink)throws IOException {
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("Id")) {
				macroLink.setId(reader.nextInt());
			} else if (name.equals("Name")) {
				macroLink.setName(reader.nextString());
			} else if (name.equals("Order")) {
				macroLink.setOrder(reader.nextInt());
			} else if (name.equals("LinkedItemId")) {
				macroLink.setLinkedItemId(reader.nextInt());
			} else if (name.equals("ParentZoneId")) {
				macroLink.setParentZoneId(reader.nextInt());
			} else if (name.equals("MacroId")) {
				// MacroId is the only member that differs from readDeviceLinkItem; all ids here
				// are ints.
				macroLink.setMacroId(reader.nextInt());
			} else {
				reader.nextString();
			}
		}
		return macroLink;
	}
	//-------------------------------------------DeviceModule------------------------
	/**
	 * <p>Parses the Stream to ArrayList of {@link DeviceModule}
	 */
	public ArrayList<DeviceModule> parseJSONStreamDeviceModule(InputStream in) throws IOException, JSONException {
		ArrayList<DeviceModule> deviceModuleList = new ArrayList<DeviceModule>();
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        try {
            reader.beginArray();
            while (reader.hasNext()){
            	// Each element becomes a new DeviceModule filled by readDeviceModuleItem between
            	// the braces consumed here.
            	DeviceModule deviceModule = new DeviceModule();
                reader.beginObject();
                deviceModule = readDeviceModuleItem(reader, deviceModule);
                deviceModuleList.add(deviceModule);
                reader.endObject();
            }
            reader.endArray();
        } finally {
            reader.close();
            in.close();
        }
        return deviceModuleList;
    }
	/**
	 * <p>DeviceModule data parsing</p>
	 */
	public DeviceModule readDeviceModuleItem(JsonReader reader, DeviceModule deviceModule)throws IOException {
		while (reader.hasNext()) {
			String name = reader.nextName();
			// AreCmdCompsCaseSensitive and Loaded must be JSON booleans; String.valueOf stores
			// them as "true" or "false".
			if (name.equals("AreCmdCompsCaseSensitive")) {
				deviceModule.setAreCmdCompsCaseSensitive(String.valueOf(reader.nextBoolean()));
			} else if (name.equals("Class")) {
				deviceModule.setDMClass(reader.nextString());
			} else if (name.equals("ConditionGrpName")) {
				// ConditionGrpName is the only member here that accepts null: peek sees the NULL
				// token, the model gets an empty string, and skipValue consumes the null. Any
				// other member holding null would throw from nextString.
				JsonToken token = reader.peek();
				if(JsonToken.NULL == token) {
							deviceModule.setConditionGrpName("");
						    reader.skipValue();
						} else {
							deviceModule.setConditionGrpName(reader.nextString());
						}
			} else if (name.equals("CmdBtnGrp")) {	
				deviceModule.setCmdBtnGrp(reader.nextString());
			} else if (name.equals("DisplayAs")) {
				deviceModule.setDisplayAs(reader.nextString());
			} else if (name.equals("Id")) {
				// Id is kept as a string for modules, unlike the int ids of the other models; a
				// numeric id such as 12 comes back from nextString as "12".
				deviceModule.setId(reader.nextString());
			} else if (name.equals("FieldsGroup")) {
				deviceModule.setFieldsGroup(reader.nextString());
			} else if (name.equals("Loaded")) {
				deviceModule.setLoaded(String.valueOf(reader.nextBoolean()));
			} else if (name.equals("MProtocol")) {
				deviceModule.setMProtocol(reader.nextString());
			} else if (name.equals("Name")) {
				deviceModule.setName(reader.nextString());
			} else {
				reader.nextString();
			}
		}
		return deviceModule;
	}
	// Unused; the expression compares constants with themselves and is always false.
	private boolean isNextString(JsonToken peek) {
		return JsonToken.NULL != JsonToken.NULL
				&& JsonToken.NAME != JsonToken.NAME
				&& JsonToken.BOOLEAN != JsonToken.BOOLEAN;
	}
	//---------------------------------------------------ModuleCommandGroup-----------------------
	public ArrayList<ModuleCommandGroup> parseModuleCommandGroups(String moduleCommandGroupsString) {
		ArrayList<ModuleCommandGroup> moduleCommandGroupsList = new ArrayList<ModuleCommandGroup>();
		if (moduleCommandGroupsString != null) {
			try {
				JSONArray jsonModuleCommandGroupsArray;
				jsonModuleCommandGroupsArray = new JSONArray(moduleCommandGroupsString);
				int length = jsonModuleCommandGroupsArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject moduleCommandGroupObject = jsonModuleCommandGroupsArray
							.getJSONObject(i);
					ModuleCommandGroup moduleCommandGroup = new ModuleCommandGroup();
					moduleCommandGroup.setName(moduleCommandGroupObject.getString("Name"));
					moduleCommandGroup.setAllowedCmds(getAllowedCommands(moduleCommandGroupObject));
					moduleCommandGroup.setCommands(getCommandsArray(moduleCommandGroupObject));
					moduleCommandGroupsList.add(moduleCommandGroup);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return moduleCommandGroupsList;
	}
	/**
	 * Copies the AllowedCmds entries in order; an empty array gives an empty list, and a missing
	 * AllowedCmds key throws JSONException.
	 */
	public ArrayList<String> getAllowedCommands(JSONObject moduleCommandGroupObject) throws IOException, JSONException {
		ArrayList<String> stringsArray = new ArrayList<String>();
		JSONArray json = moduleCommandGroupObject.getJSONArray("AllowedCmds");
		for (int i = 0; i < json.length(); i++) {
			stringsArray.add(json.getString(i));
		}
		return stringsArray;
	}
	/**
	 * Each Commands element must be an object with a Command member. The whole element is kept as
	 * the command's JSON and its Command string becomes the key. The stream path in readCommand
	 * differs: it keeps only the ModuleCommand object's JSON and sets no key.
	 */
	public ArrayList<Command> getCommandsArray(JSONObject moduleCommandGroupObject) throws IOException, JSONException {
			ArrayList<Command> commandsList = new ArrayList<Command>();
			JSONArray json = moduleCommandGroupObject.getJSONArray("Commands");
			int length = json.length();
			for (int i = 0; i < length; i++) {
				JSONObject commandObjectJson = json.getJSONObject(i);
				Command command = new Command();
				command.setCommandValueJson(commandObjectJson);
				command.setKey(commandObjectJson.getString("Command"));
				commandsList.add(command);
			}
			return commandsList;
	}
	/**
	 * <p>Parses the Stream to ArrayList of {@link ModuleCommandGroup}
	 */
	public ArrayList<ModuleCommandGroup> parseJSONStreamModuleCommandGroups(InputStream in) throws IOException, JSONException {
		ArrayList<ModuleCommandGroup> moduleCommandGroupsList = new ArrayList<ModuleCommandGroup>();
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        // This method has no finally block, so the reader and the stream are closed only when the
        // whole array parses. An exception from any nested read leaves both open and propagates to
        // the caller.
        reader.beginArray();
        while (reader.hasNext()) {
        ModuleCommandGroup moduleCommandGroup = new ModuleCommandGroup();
        reader.beginObject();
        // This goes several levels deeper than the other stream parsers, through readStringsArray
        // or readCommandsArray and on down to readComponent.
        moduleCommandGroup = readModuleCommandGroupItem(reader, moduleCommandGroup);
        moduleCommandGroupsList.add(moduleCommandGroup);
        reader.endObject();
        }
        reader.endArray();
        reader.close();
        in.close();
        return moduleCommandGroupsList;
    }
	/**
	 * <p>ModuleCommandGroup data parsing</p>
	 */
	public ModuleCommandGroup readModuleCommandGroupItem(JsonReader reader, ModuleCommandGroup moduleCommandGroup)throws IOException, JSONException {
		while (reader.hasNext()) {
			String name = reader.nextName();
			// AllowedCmds and Commands go to nested readers that consume the whole array value, so
			// the loop picks up at the next member name. A group missing one of them keeps
			// whatever default ModuleCommandGroup has.
			if (name.equals("AllowedCmds")) {
				moduleCommandGroup.setAllowedCmds(readStringsArray(reader));
			} else if (name.equals("Commands")) {
				moduleCommandGroup.setCommands(readCommandsArray(reader));
			} else if (name.equals("Name")) {
				moduleCommandGroup.setName(reader.nextString());
			} else {
				reader.nextString();
			}
		}
		return moduleCommandGroup;
	}
	/**
	 * Consumes a whole array including its brackets and leaves the reader after the closing
	 * bracket. Numbers are accepted and returned as text, so [1,"a"] gives "1" and "a"; a null or
	 * nested value throws.
	 */
	public ArrayList<String> readStringsArray(JsonReader reader) throws IOException {
		ArrayList<String> stringsArray = new ArrayList<String>();
		reader.beginArray();
			while(reader.hasNext()) {
				stringsArray.add(reader.nextString());
			}
		reader.endArray();
		return stringsArray;
	}
	/**
	 * Braces for each command object are handled here. readCommand reads only the members.
	 */
	public ArrayList<Command> readCommandsArray(JsonReader reader) throws IOException, JSONException {
		ArrayList<Command> commandsList = new ArrayList<Command>();
		// An empty Commands array gives an empty list; a non-object element makes beginObject
		// throw.
		reader.beginArray();
		while (reader.hasNext()) {
			reader.beginObject();
			commandsList.add(readCommand(reader));
			reader.endObject();
		}
		reader.endArray();
		return commandsList;
	}
	/**
	 * Reads the members of one command object. Only ModuleCommand is used; every other member is
	 * discarded with skipValue whatever its type, so unlike the item readers above, unknown
	 * members here may hold objects, arrays, booleans or null. If ModuleCommand appears twice, the
	 * later one wins.
	 */
	public Command readCommand(JsonReader reader) throws IOException, JSONException {
		Command command = new Command();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("ModuleCommand")) {
				// The nested object is read once as JSON text; the value and its JSON come from it.
				String commandText = JsonParser.parseReader(reader).toString();
				// The command itself is also passed to setCommandValue. ModuleCommand must be an
				// object: a null value turns into the text null, and readCommandValue's
				// beginObject then throws.
				command.setCommandValue(readCommandValue(new JsonReader(new StringReader(commandText))),command);
				// The org.json copy is built from the same text. A JSONException here propagates
				// through readCommandsArray and up to the stream parser's caller.
				command.setCommandValueJson(new JSONObject(commandText));
			} else {
				reader.skipValue();
			}
		}
		return command;
	}
		/**
		 * Unlike the other item readers, this one consumes its own braces, because readCommand
		 * gives it a fresh reader positioned before the opening brace of the ModuleCommand text.
		 * Components is an array of objects; Command, Label, Name, UiClass and UrlPage are
		 * strings; any other member is skipped whatever it holds.
		 */
		public CommandValue readCommandValue(JsonReader reader) throws IOException {
			CommandValue commandValue = new CommandValue();
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				if (name.equals("Components")) {
					commandValue.setComponents(readComponents(reader));
				} 
				else if (name.equals("Command")) {
					commandValue.setCommand(reader.nextString());
				} 
				else if (name.equals("Label")) {
					commandValue.setCommandValueLabel(reader.nextString());
				} 
				else if (name.equals("Name")) {
					commandValue.setCommandName(reader.nextString());
				} 
				else if (name.equals("UiClass")) {
					commandValue.setUiClass(reader.nextString());
				} 
				else if (name.equals("UrlPage")) {
					commandValue.setUrlPage(reader.nextString());
				} 
				else {
						reader.skipValue();
				}
			}
			reader.endObject();
			return commandValue;
		}
					/**
					 * Consumes the Components array and each element's braces; readComponent reads
					 * only the members between them. An empty array gives an empty list.
					 */
					private ArrayList<Component> readComponents(JsonReader reader) throws IOException {
						ArrayList<Component> components = new ArrayList<Component>();
						reader.beginArray();
						while (reader.hasNext()) {
							reader.beginObject();
							components.add(readComponent(reader));
							reader.endObject();
						}
						reader.endArray();
						return components;
					}
					/**
					 * IsMasked and UserSelectable must be JSON booleans and are kept as booleans,
					 * not text. The other named members go through nextString, so a number such as
					 * 3 in DefaultVal becomes "3", while a null or nested array there throws.
					 * Unknown members are skipped whatever they hold.
					 */
					private Component readComponent(JsonReader reader) throws IOException {
						Component component = new Component();
						while (reader.hasNext()) {
							String name = reader.nextName();
							if (name.equals("ComponentSubType")) {
								component.setComponentSubType(reader.nextString());
							} else if (name.equals("ComponentType")) {
								component.setComponentType(reader.nextString());
							} else if (name.equals("ComponentVals")) {
								component.setComponentVals(reader.nextString());
							} else if (name.equals("DefaultVal")) {
								component.setDefaultVal(reader.nextString());
							} else if (name.equals("DisplayVals")) {
								component.setDisplayVals(reader.nextString());
							} else if (name.equals("InvalidValueMsg")) {
								component.setInvalidValueMsg(reader.nextString());
							} else if (name.equals("IsMasked")) {
								component.setIsMasked(reader.nextBoolean());
							} else if (name.equals("Label")) {
								component.setLabel(reader.nextString());
							} else if (name.equals("UserSelectable")) {
								component.setUserSelectable(reader.nextBoolean());
							} else {
								reader.skipValue();
							}
						}
						return component;
					}
}
