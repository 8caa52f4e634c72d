package com.talroRio.structures;

/**
 * One row of the logs table: its time and message.
 */
public class EmailLog {
	private String time;
	private String msg;

	public void setTime(String time){
		this.time=time;
	}
	public String getTime(){
		return this.time;
	}

	public void setMsg(String msg){
		this.msg=msg;
	}
	public String getMsg(){
		return this.msg;
	}
}
