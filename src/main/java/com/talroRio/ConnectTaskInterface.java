/*
 * Single-method callback interface; callers invoke onConnect on implementers.
 */
package com.talroRio;

public interface ConnectTaskInterface {

	public void onConnect();
}
