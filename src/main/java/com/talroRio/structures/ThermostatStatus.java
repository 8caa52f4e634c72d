/*
 * Holds one thermostat's status: temperature scale, current temperature, two integer setpoints,
 * and HVAC and fan mode and state strings, each behind a getter and setter.
 */
package com.talroRio.structures;

public class ThermostatStatus {
	
	/**
	 * A new object reports scale "C" and 22 for both sph and spc until a setter changes them.
	 */
	String scale="C";
	String temperature;
	int sph=22;
	int spc=22;
	String HvacMode;
	String FanMode;
	String HvacState;
	String FanState;
	String NA;
	
	
	public String getScale() {
		return scale;
	}
	public void setScale(String scale) {
		this.scale = scale;
	}
	public String getTemperature() {
		return temperature;
	}
	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}
	public int getSph() {
		return sph;
	}
	public void setSph(int sph) {
		this.sph = sph;
	}
	public int getSpc() {
		return spc;
	}
	public void setSpc(int spc) {
		this.spc = spc;
	}
	public String getHvacMode() {
		return HvacMode;
	}
	public void setHvacMode(String hvacMode) {
		HvacMode = hvacMode;
	}
	public String getFanMode() {
		return FanMode;
	}
	public void setFanMode(String fanMode) {
		FanMode = fanMode;
	}
	public String getHvacState() {
		return HvacState;
	}
	public void setHvacState(String hvacState) {
		HvacState = hvacState;
	}
	public String getFanState() {
		return FanState;
	}
	public void setFanState(String fanState) {
		FanState = fanState;
	}
	
	

}
