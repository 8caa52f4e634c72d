package com.talroRio.database;

import android.content.Context;

import com.talroRio.TalverelApplication;

/** This is the worker thread class to execute database commands
 **/
public class DBThread extends Thread {


	TalverelApplication application;
	Context context;
	public DBThread(Context con){
		context = con;
		// The context's application must be an TalverelApplication, or this throws
		// ClassCastException.
		application = (TalverelApplication)context.getApplicationContext();
	}
	@Override
	public void run(){
		// The thread ends itself only when the queue is empty and no async task runs. A task
		// queued after that needs a new thread to run.
		while(application.isDBThreadRunning){
			DBTask task = application.getHeadDBTaskFromQueue();
			if(task!=null)
			application.getDbConnector().execSQL(task.sql);
			if(task==null && !application.isAsyncTaskRunning){
				application.isDBThreadRunning = false;
			}
		}
	}

}
