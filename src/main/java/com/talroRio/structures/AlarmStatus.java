/*
 * Defines display strings for three groups of alarm-panel status: arm state, system state and
 * alarm state. Each group has its own Unknown entry.
 */
package com.talroRio.structures;

public class AlarmStatus {

	/**
	 * Arm-state texts. The fields are public static and not final, so any code can reassign one
	 * and the change is seen app-wide.
	 */
	static public String AS_ArmState_Unknown = "Unknown";
	static public String AS_ArmState_Disarmed = "Disarmed";
	static public String AS_ArmState_ArmedOff = "Armed Off";
	static public String AS_ArmState_ArmedAway = "Armed Away";
	static public String AS_ArmState_ArmedStay = "Armed Stay";
	static public String AS_ArmState_ArmedStayInst = "Armed Stay Instantly";
	static public String AS_ArmState_ArmedNight = "Armed to Night";
	static public String AS_ArmState_ArmedNightInst = "Armed to Night Instantly";
	static public String AS_ArmState_ArmedVacation = "Armed to vacation";

	/**
	 * System-state texts, describing whether the panel is ready to arm or armed, and with which
	 * condition.
	 */
	static public String AS_SystemState_Unknown = "Unknown";
	static public String AS_SystemState_NotReady = "not ready";
	static public String AS_SystemState_ReadyToArm = "ready to arm";
	static public String AS_SystemState_ReadyToArmZoneViolation = "ready to arm with zone violation";
	static public String AS_SystemState_ArmedWithTimer = "armed with exit timer running";
	static public String AS_SystemState_ArmedFully = "fully armed";
	static public String AS_SystemState_ArmedWithZoneViolation = "armed with zone violation";
	static public String AS_SystemState_ArmedWithBypass = "armed with bypass";

	/**
	 * Alarm-state texts. The Unknown entries in all three groups share the same text, so a string
	 * alone does not tell which group it came from.
	 */
	static public String AS_AlarmState_Unknown = "Unknown";
	static public String AS_AlarmState_NoAlarm = "no alarm - all good";
	static public String AS_AlarmState_EntranceDelay = "entrence delay";
	static public String AS_AlarmState_AbortedDelay = "abort delay";
	static public String AS_AlarmState_FireAlarm = "fire alarm!";
	static public String AS_AlarmState_MedicalAlarm = "medical alarm :-(";
	static public String AS_AlarmState_PoliceAlarm = "police alarm";
	static public String AS_AlarmState_BurglerAlarm = "burgler alarm";
	static public String AS_AlarmState_COxAlarm = "carbonmonoxide alarm";
	static public String AS_AlarmState_EnergyAlarm = "energy alarm";
	static public String AS_AlarmState_FreezeAlarm = "freeze alarm";
	static public String AS_AlarmState_GasAlarm = "gas alarm";
	static public String AS_AlarmState_HeatAlarm = "heat alarm";
	static public String AS_AlarmState_WaterAlarm = "water alarm";
	static public String AS_AlarmState_FireSupervisoryAlarm = "fire supervisory";
	static public String AS_AlarmState_VerifyFireAlarm = "verify fire";

}
