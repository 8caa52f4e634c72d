/*
 * Holds one row of the zone table: zoneId, zoneName, order (the OrderId column), hidden as text,
 * image and parentZoneId. It can be built in one step with the six-argument constructor, or empty
 * and then filled through setters; the empty form leaves ints at 0 and strings null.
 */
package com.talroRio.database;

/**This class represents the instance of zone table having class properties
 *  similar to zone table
 **/

public class Zone {

	public Zone(int zoneId, String zoneName, int order, String hidden,
				String image, int parentZoneId) {
		super();
		this.zoneId = zoneId;
		this.zoneName = zoneName;
		this.order = order;
		this.hidden = hidden;
		this.image = image;
		this.parentZoneId = parentZoneId;
	}

	public Zone(){}
	
	
	private int zoneId;
	private String zoneName;
	private int order;
	private String hidden;
	
	private String image;
	/**
	 * Stored as a bare int with no check against other zones; an unset value reads as 0.
	 */
	private int parentZoneId ; 
	public void setZoneId(int id){
		this.zoneId=id;
	}
	public int getZoneId(){
		return this.zoneId;
	}
	
	public void setZoneName(String zn){
		this.zoneName=zn;
	}
	public String getZoneName(){
		return this.zoneName;
	}
	
	public void setOrder(int order){
		this.order=order;
	}
	public int getOrder(){
		return this.order;
	}
	
	public void setHidden(String hidden){
		this.hidden = hidden;
	}
	public String getHidden(){
		return hidden;
	}
	
	public void setImage(String image){
		this.image = image;
	}
	public String getImage(){
		return this.image;
	}
	public void setParentZoneId(int pid){
		this.parentZoneId = pid;
	}
	public int getParentZoneId(){
		return this.parentZoneId;
	}
}
