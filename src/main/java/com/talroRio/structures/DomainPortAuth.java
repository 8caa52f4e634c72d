/*
 * Adds to the domain and port entry an id, a login (username and password) and two flags: whether
 * the server needs authentication, and whether this entry is the selected one. The id can be set
 * but this class gives no way to read it back.
 */
package com.talroRio.structures;

/**
 * A server entry of the DPJSON list, with its login and whether it is the selected one.
 */
public class DomainPortAuth extends DomainPort {
	private int id;
	private boolean authenticationOn;
	private String username;
	private String password;
	private boolean credObjSelected;

	public void setId(int id){
		this.id=id;
	}

	public void setAuthenticationOn(boolean authenticationOn){
		this.authenticationOn=authenticationOn;
	}
	public boolean isAuthenticationOn(){
		return this.authenticationOn;
	}

	public void setUsername(String username){
		this.username=username;
	}
	public String getUsername(){
		return this.username;
	}

	public void setPassword(String password){
		this.password=password;
	}
	public String getPassword(){
		return this.password;
	}

	public void setCredObjSelected(boolean credObjSelected){
		this.credObjSelected=credObjSelected;
	}
	public boolean isCredObjSelected(){
		return this.credObjSelected;
	}
}
