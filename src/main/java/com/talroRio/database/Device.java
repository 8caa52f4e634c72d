/*
 * Holds one row of the device table as plain fields, with accessors that store and return values
 * unchanged. Several names differ from the columns created in TalverelSQLiteHelper: Order
 * corresponds to OrderId, Adapter to AdapterId, and ZoneID to ZoneId, so rows and this class have
 * to be paired name by name. The ints Id, Order and ZoneID read as 0 until set, and the strings as
 * null.
 */
package com.talroRio.database;

/**This class represents the instance of Device table having class properties
 *  similar to Device table
 **/
public class Device {
	/**
	 * Mirrors the table's Id primary key; an object that was never given an id reports 0 here,
	 * which cannot be told apart from a real id of 0.
	 */
	private int Id; //PK Id
	private int Order;
	private String Adapter;  
	private String Address; 
	private String Name   ;
	private String Image ; 
	private String NotifyFlags;
	private String Module;
	private String Protocol;
	private String Options ; 
	private String Status ; 
	private String Visible;
	private int ZoneID;
	
	public void setId(int Id){
		this.Id=Id;
	}
	public int getId(){
		return this.Id;
	}
	
	public void setOrder(int Order){
		this.Order=Order;
	}
	public int getOrder(){
		return this.Order;
	}
	
	public void setAdapter(String a){
		this.Adapter=a;
	}
	public String getAdapter(){
		return this.Adapter;
	}
	
	public void setAddress(String Address){
		this.Address=Address;
	}
	public String getAddress(){
		return this.Address;
	}
	
	public void setName(String Name){
		this.Name=Name;
	}
	public String getName(){
		return this.Name;
	}
	
	public void setImage(String Image){
		this.Image=Image;
	}
	public String getImage(){
		return this.Image;
	}
	
	public void setNotifyFlags(String NotifyFlags){
		this.NotifyFlags=NotifyFlags;
	}
	public String getNotifyFlags(){
		return this.NotifyFlags;
	}
	
	public void setModule(String Module){
		this.Module=Module;
	}
	public String getModule(){
		return this.Module;
	}
	public void setProtocol(String Protocol){
		this.Protocol=Protocol;
	}
	public String getProtocol(){
		return this.Protocol;
	}
	
	public void setOptions(String Options){
		this.Options=Options;
	}
	public String getOptions(){
		return this.Options;
	}
	
	public void setStatus(String Status){
		this.Status=Status;
	}
	public String getStatus(){
		return this.Status;
	}
	
	public void setVisible(String Visible){
		this.Visible=Visible;
	}
	public String getVisible(){
		return this.Visible;
	}
	
	public void setZoneID(int ZoneID){
		this.ZoneID=ZoneID;
	}
	public int getZoneID(){
		return this.ZoneID;
	}
	
}
