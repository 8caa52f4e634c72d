/*
 * Holds one list entry's values: numeric id, zone id, order id and flag, text fields for name,
 * image, module, two statuses and enabled, and two booleans marking dummy entries. Accessors only
 * store and return values with no checks, and getZoneId and setZoneId reach the field spelled
 * zoneid.
 */
package com.talroRio.database;

/** This is the pojo class to store data values for database support
 **/
public class DetailsListItem {

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getZoneId() {
		return zoneid;
	}

	public void setZoneId(int id) {
		this.zoneid = id;
	}

	int id;
	String name;
	String image;
	int zoneid;
	String module;
	String macroStatus;
	int orderId;
	String enabled;
	/**
	 * A plain int with no set of allowed values defined here; it starts at 0 until setFlag is
	 * called.
	 */
	int flag;

	public String getDeviceStatus() {
		return deviceStatus;
	}

	public void setDeviceStatus(String deviceStatus) {
		this.deviceStatus = deviceStatus;
	}

	String deviceStatus;

	public void setFlag(int i){
		this.flag = i;
	}
	public int getFlag(){
		return this.flag;
	}
	
	public String getEnabled() {
		return enabled;
	}

	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}


	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}
	
	/**
	 * Both dummy markers start false, so an item counts as a real entry until a setter says
	 * otherwise; the two are independent and can both be true at once.
	 */
	boolean isDummyDevice = false;
	boolean isDummyMacro = false;
	
	
	
	public boolean isDummyDevice() {
		return isDummyDevice;
	}

	public void setIsDummyDevice(boolean isDummyDevice) {
		this.isDummyDevice = isDummyDevice;
	}

	public boolean isDummyMacro() {
		return isDummyMacro;
	}

	public void setIsDummyMacro(boolean isDummyMacro) {
		this.isDummyMacro = isDummyMacro;
	}

	public String getMacroStatus() {
		return macroStatus;
	}
	public void setMacroStatus(String status) {
		this.macroStatus = status;
	}
}
