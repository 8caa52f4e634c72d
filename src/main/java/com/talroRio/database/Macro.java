package com.talroRio.database;

/**This class represents the instance of Macro table having class properties
 *  similar to Macro table
 **/
public class Macro {
	/**
	 * Order maps to the OrderId column. Enabled and ShowInZone hold "true"/"false" text.
	 */
	private int Id; //PK Id
	private String Name;
	private int Order;
	private String Enabled;
	private String ShowInZone;
	private String Image;
	private String Status;
	private int ZoneID;

	public void setId(int Id){
		this.Id=Id;
	}
	public int getId(){
		return this.Id;
	}

	public void setName(String Name){
		this.Name=Name;
	}
	public String getName(){
		return this.Name;
	}

	public void setOrder(int Order){
		this.Order=Order;
	}
	public int getOrder(){
		return this.Order;
	}

	public void setEnabled(String Enabled){
		this.Enabled=Enabled;
	}
	public String getEnabled(){
		return this.Enabled;
	}

	public void setShowInZone(String ShowInZone){
		this.ShowInZone=ShowInZone;
	}
	public String getShowInZone(){
		return this.ShowInZone;
	}

	public void setImage(String Image){
		this.Image=Image;
	}
	public String getImage(){
		return this.Image;
	}

	public void setStatus(String Status){
		this.Status=Status;
	}
	public String getStatus(){
		return this.Status;
	}

	public void setZoneID(int ZoneID){
		this.ZoneID=ZoneID;
	}
	public int getZoneID(){
		return this.ZoneID;
	}
}
