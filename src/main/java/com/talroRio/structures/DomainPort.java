package com.talroRio.structures;

/**
 * A stored server entry: domain and port, both text.
 */
public class DomainPort {
	private String domainName;
	private String portNumber;

	public void setDomainName(String domainName){
		this.domainName=domainName;
	}
	public String getDomainName(){
		return this.domainName;
	}

	public void setPortNumber(String portNumber){
		this.portNumber=portNumber;
	}
	public String getPortNumber(){
		return this.portNumber;
	}

	/**
	 * The "domain:port" text shown in lists.
	 */
	public String getDomainPortName(){
		return domainName + ":" + portNumber;
	}
}
