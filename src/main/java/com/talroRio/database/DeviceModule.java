package com.talroRio.database;

/**This class represents the instance of device_module table having class properties
 *  similar to device_module table
 **/

public class DeviceModule {
	
	/**
	 * Name is the primary key of device_module. Id here is only a TEXT column, so two modules may
	 * share an Id but not a Name.
	 */
	private String DMClass;
	private String Name;
	/**
	 * Every column is TEXT, so case-sensitivity and loaded state are kept as strings, not
	 * booleans.
	 */
	private String  AreCmdCompsCaseSensitive   ;
	
	private String CmdBtnGrp;
	
	private String ConditionGrpName;
	private String DefaultImage;
	private String DisplayAs;
	private String FieldsGroup;
	private String Id;
	private String Loaded ;
	private String MProtocol ;
	private String ClientControlInterface;
	private String ClientStatusInterface;
	
	/**
	 * Each setter stores into the field its own name gives, whatever its parameter is called. For
	 * example, setId(port) sets Id and setName(version) sets Name.
	 */
	public void setAreCmdCompsCaseSensitive(String CmdCompsCaseSensitive){
		this. AreCmdCompsCaseSensitive=CmdCompsCaseSensitive;
	}
	public String getAreCmdCompsCaseSensitive(){
		return this. AreCmdCompsCaseSensitive;
	}
	
	public void setDMClass(String da){
		this.DMClass=da;
	}
	public String getDMClass(){
		return this.DMClass;
	}
	
	public void setConditionGrpName(String loaded){
		this.ConditionGrpName = loaded;
	}
	public String getConditionGrpName(){
		return ConditionGrpName;
	}
	
	public void setDefaultImage(String enrolledList){
		this.DefaultImage = enrolledList;
	}
	public String getDefaultImage(){
		return DefaultImage;
	}
	
	public void setDisplayAs(String name){
		this.DisplayAs = name;
	}
	public String getDisplayAs(){
		return this.DisplayAs;
	}
	
	public void setFieldsGroup(String inputOnly){
		this.FieldsGroup = inputOnly;
	}
	public String getFieldsGroup(){
		return this.FieldsGroup;
	}
	
	public void setId(String port){
		this.Id = port;
	}
	public String getId(){
		return this.Id;
	}
	public void setLoaded(String protocol){
		this.Loaded = protocol;
	}
	public String getLoaded(){
		return this.Loaded;
	}
	
	public void setMProtocol(String protocols){
		this.MProtocol = protocols;
	}
	public String getMProtocol(){
		return this.MProtocol;
	}
	
	public void setName(String version){
		this.Name = version;
	}
	public String getName(){
		return Name;
	}
	public void setCmdBtnGrp(String version){
		this.CmdBtnGrp = version;
	}
	public String getCmdBtnGrp(){
		return CmdBtnGrp;
	}
	public void setClientControlInterface(String version){
		this.ClientControlInterface = version;
	}
	public String getClientControlInterface(){
		return ClientControlInterface;
	}
	public void setClientStatusInterface(String version){
		this.ClientStatusInterface = version;
	}
	public String getClientStatusInterface(){
		return ClientStatusInterface;
	}
	
}
