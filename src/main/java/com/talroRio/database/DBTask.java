package com.talroRio.database;

/***This is model class to store SQLite command object 
 **/

public class DBTask {
	/**
	 * These are static but not final, so any code can change them. A new task starts as INSERT
	 * with an empty sql string.
	 */
	public static int INSERT=0;
	public static int UPDATE=1;
	public static int SELECT = 2;
	public String sql="";
	
	int type = INSERT;
}
