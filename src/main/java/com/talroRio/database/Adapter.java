/*
 * Holds one adapter record as ten string fields whose names match the columns of the adapter table
 * created in TalverelSQLiteHelper. Each setter stores its argument unchanged and each getter
 * returns it, with no parsing or validation, so values such as port, loaded or version stay as
 * text, and any field never set reads back as null.
 */
package com.talroRio.database;

/** This is the pojo class for Adapter
 **/
public class Adapter {
	/**
	 * Matches the adapter table's TEXT primary key column; this class does not check it for null
	 * or uniqueness.
	 */
	private String adapterId;
	private String displayAs;
	private String enrolledList;
	private String inputOnly;
	private String loaded;
	private String name;
	private String port;
	private String protocol;
	private String protocols;
	private String version;

	public void setAdapterId(String id){
		this.adapterId=id;
	}
	public String getAdapterId(){
		return this.adapterId;
	}

	public void setDisplayAs(String da){
		this.displayAs=da;
	}
	public String getDisplayAs(){
		return this.displayAs;
	}

	public void setLoaded(String loaded){
		this.loaded = loaded;
	}
	public String getLoaded(){
		return loaded;
	}

	public void setEnrolledList(String enrolledList){
		this.enrolledList = enrolledList;
	}
	public String getEnrolledList(){
		return enrolledList;
	}

	public void setName(String name){
		this.name = name;
	}
	public String getName(){
		return this.name;
	}

	public void setInputOnly(String inputOnly){
		this.inputOnly = inputOnly;
	}
	public String getInputOnly(){
		return this.inputOnly;
	}

	public void setPort(String port){
		this.port = port;
	}
	public String getPort(){
		return this.port;
	}

	public void setProtocol(String protocol){
		this.protocol = protocol;
	}
	public String getProtocol(){
		return this.protocol;
	}

	public void setProtocols(String protocols){
		this.protocols = protocols;
	}
	public String getProtocols(){
		return this.protocols;
	}

	public void setVersion(String version){
		this.version = version;
	}
	public String getVersion(){
		return version;
	}
}
