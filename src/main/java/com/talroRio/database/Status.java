package com.talroRio.database;

/**
 * One queued status change: the device or macro id and its new raw status text.
 */
public class Status {
	private int deviceId;
	private int macroId;
	private String status;

	public void setDeviceId(int deviceId){
		this.deviceId=deviceId;
	}
	public int getDeviceId(){
		return this.deviceId;
	}

	public void setMacroId(int macroId){
		this.macroId=macroId;
	}
	public int getMacroId(){
		return this.macroId;
	}

	public void setStatus(String status){
		this.status=status;
	}
	public String getStatus(){
		return this.status;
	}
}
