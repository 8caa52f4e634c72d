/*
 * Holds one row of the device_links table: an Id matching that table's primary key, a Name, an
 * Order stored in the OrderId column, and three int references, LinkedItemId, ParentZoneId and
 * DeviceId. Accessors store and return values unchanged, and unset ints read as 0.
 */
package com.talroRio.database;

/**This class represents the instance of Device_Links table having class properties
 *  similar to Device_Links table
 **/

public class DeviceLink {
	private int Id;
	private String Name;
	private int Order;
	private int LinkedItemId;
	private int ParentZoneId;
	private int DeviceId;
	
	public void setId(int id){
		this.Id=id;
	}
	public int getId(){
		return this.Id;
	}
	
	public void setName(String n){
		this.Name=n;
	}
	public String getName(){
		return this.Name;
	}
	
	public void setOrder(int o){
		this.Order=o;
	}
	public int getOrder(){
		return this.Order;
	}
	
	public void setLinkedItemId(int lid){
		this.LinkedItemId=lid;
	}
	public int getLinkedItemId(){
		return this.LinkedItemId;
	}
	
	public void setParentZoneId(int pid){
		this.ParentZoneId=pid;
	}
	public int getParentZoneId(){
		return this.ParentZoneId;
	}
	
	public void setDeviceId(int id){
		this.DeviceId=id;
	}
	public int getDeviceId(){
		return this.DeviceId;
	}
}
