/*
 * Holds one row of the device_module table as thirteen string fields, so even flag-like values
 * such as Loaded stay as text. Accessors store and return values unchanged with no checks, and
 * every field reads as null until set. In that table Name, not Id, is the primary key, so two rows
 * may share an Id but not a Name.
 */
package com.talroRio.database;

/**This class represents the instance of device_module table having class properties
 *  similar to device_module table
 **/

public class DeviceModule {
	
	private String DMClass;
	/**
	 * Corresponds to the table's Name primary key; nothing here rejects a null or duplicate name.
	 */
	private String Name;
	/**
	 * Stored as a string, matching its TEXT column; no conversion to a boolean happens here, so
	 * callers compare the text themselves.
	 */
	private String  AreCmdCompsCaseSensitive   ;
	
	private String CmdBtnGrp;
	
	private String ConditionGrpName;
	private String DefaultImage;
	private String DisplayAs;
	private String FieldsGroup;
	/**
	 * A plain text column in the table rather than a key, unlike the int Id fields of Device and
	 * the link classes.
	 */
	private String Id;
	private String Loaded ;
	private String MProtocol ;
	private String ClientControlInterface;
	private String ClientStatusInterface;
	
	public void setAreCmdCompsCaseSensitive(String CmdCompsCaseSensitive){
		this. AreCmdCompsCaseSensitive=CmdCompsCaseSensitive;
	}
	public String getAreCmdCompsCaseSensitive(){
		return this. AreCmdCompsCaseSensitive;
	}
	
	public void setDMClass(String dmClass){
		this.DMClass=dmClass;
	}
	public String getDMClass(){
		return this.DMClass;
	}
	
	public void setConditionGrpName(String conditionGrpName){
		this.ConditionGrpName = conditionGrpName;
	}
	public String getConditionGrpName(){
		return ConditionGrpName;
	}
	
	public void setDefaultImage(String defaultImage){
		this.DefaultImage = defaultImage;
	}
	public String getDefaultImage(){
		return DefaultImage;
	}
	
	public void setDisplayAs(String displayAs){
		this.DisplayAs = displayAs;
	}
	public String getDisplayAs(){
		return this.DisplayAs;
	}
	
	public void setFieldsGroup(String fieldsGroup){
		this.FieldsGroup = fieldsGroup;
	}
	public String getFieldsGroup(){
		return this.FieldsGroup;
	}
	
	public void setId(String id){
		this.Id = id;
	}
	public String getId(){
		return this.Id;
	}
	public void setLoaded(String loaded){
		this.Loaded = loaded;
	}
	public String getLoaded(){
		return this.Loaded;
	}
	
	public void setMProtocol(String mProtocol){
		this.MProtocol = mProtocol;
	}
	public String getMProtocol(){
		return this.MProtocol;
	}
	
	public void setName(String name){
		this.Name = name;
	}
	public String getName(){
		return Name;
	}
	public void setCmdBtnGrp(String cmdBtnGrp){
		this.CmdBtnGrp = cmdBtnGrp;
	}
	public String getCmdBtnGrp(){
		return CmdBtnGrp;
	}
	public void setClientControlInterface(String clientControlInterface){
		this.ClientControlInterface = clientControlInterface;
	}
	public String getClientControlInterface(){
		return ClientControlInterface;
	}
	public void setClientStatusInterface(String clientStatusInterface){
		this.ClientStatusInterface = clientStatusInterface;
	}
	public String getClientStatusInterface(){
		return ClientStatusInterface;
	}
	
}
