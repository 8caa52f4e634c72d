/*
 * Shows a title-less picker listing either preset values or record values, chosen by the "flag"
 * int extra, and returns the chosen string with the incoming "deviceid" as the activity result.
 * onCreate builds the adapter from one of the two arrays. Item clicks store selectedPosition and
 * redraw the rows so the chosen one is highlighted. Done reads the same array at that index and
 * uses the flag as the result code. The application fields isSpinnerSelectionActivityShown and
 * ALARM_SPINNER_DECIDER are set on creation and reset when a second resume closes the picker.
 */
package com.talroRio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

public class SpinnerSelectionActivity extends Activity implements View.OnClickListener ,AdapterView.OnItemClickListener{

	ListView listView;
	Button done;
	Button cancel;
	/**
	 * Index into whichever array is shown; it starts at 0, so pressing Done without tapping a row
	 * returns the first entry, e.g. "1" for the preset list.
	 */
	int selectedPosition;
	MyAdapter adapter;
	public TalverelApplication application;
	Bundle bundle;
	/**
	 * Both constants are compared with the "flag" extra and reused as the result code passed to
	 * setResult.
	 */
	private final int PRESET = 0;
	private final int RECORD = 1;
	/**
	 * Separates the resume that follows onCreate from any later resume, which onResume treats as
	 * the signal to close.
	 */
	public boolean firstOnResumeCall = true;
	int deviceid;
	boolean isNormal =false;
	boolean isLarge =false;
	boolean isXlarge =false;


	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Swallow the back key; every other key is reported as unhandled
	    switch(keyCode) {
	    case KeyEvent.KEYCODE_BACK:
		    	return true;
	 }
	 return false;
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);	
		isXlarge = getResources().getBoolean(R.bool.isxLarge);
		isLarge=getResources().getBoolean(R.bool.isLarge);

		// Only screens that are neither large nor xlarge are locked to portrait.
		if(!isLarge && !isXlarge){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.activity_spinner_selection);
		
		cancel=(Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		done=(Button) findViewById(R.id.done);
		done.setOnClickListener(this);
		
		listView=(ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		
		Intent intent = getIntent();
		bundle = intent.getExtras();
		
		// If the flag matches neither constant, no adapter is set and adapter stays null.
		if(bundle.getInt("flag") == PRESET){
			adapter=new MyAdapter(preset);
			listView.setAdapter(adapter);
		}else if(bundle.getInt("flag") == RECORD){
			adapter=new MyAdapter(record);
			listView.setAdapter(adapter);
		}

		deviceid=bundle.getInt("deviceid");
		
		
		application=(TalverelApplication)getApplication();
		application.isSpinnerSelectionActivityShown=true;
		application.ALARM_SPINNER_DECIDER=20;

	}
	
 String[] preset={"1","2","3","4","5","6","7","8"};
 String[] record={"10","60","300","600"};   
	/**
	 * getItem returns the position rather than the string, so callers must index the array
	 * themselves.
	 */
	public class MyAdapter extends BaseAdapter{
		String[] array;
		public MyAdapter(String[] items){
			this.array=items;
		}
		
		@Override
		public int getCount() {
			
			return array.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled rows may still carry the old highlight, so both branches below always reset
			// the text colour and the background.
			View v=convertView;
			if(v==null)
			{
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
				v=inflater.inflate(R.layout.textview1, null);
			}
			TextView tv=(TextView) v.findViewById(R.id.textView1);
			tv.setText(array[position]);
			if(selectedPosition == position){
				tv.setTextColor(getResources().getColor(android.R.color.white));
				tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_bg_selected));
			}else{
				tv.setTextColor(getResources().getColor(android.R.color.black));
				tv.setBackgroundColor(getResources().getColor(R.color.HomeFragmentBg));
			}

			return v;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// notifyDataSetChanged makes getView repaint the visible rows, so only the new index is
		// drawn as selected.
		selectedPosition=position;
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
			if(firstOnResumeCall){
				firstOnResumeCall=false;
				application.isSpinnerSelectionActivityShown=true;
			}else{
				// Any resume after the first, such as returning from another screen, clears the
				// shared fields and closes the picker with the slide-out animation.
				application.ALARM_SPINNER_DECIDER=0;
				application.isSpinnerSelectionActivityShown=false;
				finish();
				overridePendingTransition(R.anim.no_anim, R.anim.slide_out_bottom);
			}
	}
			@Override
			protected void onDestroy() {	
				super.onDestroy();

			}
			/**
			 * Returning true consumes touches that no child view handled.
			 */
			@Override
		    public boolean onTouchEvent(MotionEvent event){

		        return true;
		    }

			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.cancel:
					// Cancel sets no result, so the caller receives the default canceled result.
					application.isSpinnerSelectionActivityShown=true;
			    	finish();
			    	overridePendingTransition(R.anim.no_anim, R.anim.slide_out_bottom);
					break;
				case R.id.done:
					// The result code equals the flag, so the caller can tell which list was used;
					// e.g. with flag RECORD and selectedPosition 2, the result is "300" with code
					// 1.
					if(bundle.getInt("flag") == PRESET){
					String returnedValue = preset[selectedPosition];
					Intent intent = new Intent();
					intent.putExtra("returnedValue", returnedValue);
					intent.putExtra("deviceid", deviceid);
					setResult(PRESET, intent);
					}else if(bundle.getInt("flag") == RECORD){
						String returnedValue = record[selectedPosition];
						Intent intent = new Intent();
						intent.putExtra("returnedValue", returnedValue);
						intent.putExtra("deviceid", deviceid);
						setResult(RECORD, intent);
					}
					application.isSpinnerSelectionActivityShown=true;
					finish();
			    	overridePendingTransition(R.anim.no_anim, R.anim.slide_out_bottom);
					break;
				}
			}
			
}
