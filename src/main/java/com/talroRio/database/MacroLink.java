/*
 * Holds one row of the macro_links table: an Id matching its primary key, a Name, an Order kept in
 * the OrderId column, and the int references LinkedItemId, ParentZoneId and MacroId. Setters store
 * values unchanged and getters return them; ints that were never set read as 0.
 */
package com.talroRio.database;

/**This class represents the instance of Macro_Links table having class properties
 *  similar to Macro_Links table
 **/

public class MacroLink {
	private int Id;
	private String Name;
	private int Order;
	private int LinkedItemId;
	private int ParentZoneId;
	private int MacroId;
	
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
	
	public void setMacroId(int id){
		this.MacroId=id;
	}
	public int getMacroId(){
		return this.MacroId;
	}
}
