package com.talroRio.structures;

/**
 * Username and password of the current login, used for the login URL and for Basic auth.
 */
public class LoginCredentials {
	private String username;
	private String password;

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
}
