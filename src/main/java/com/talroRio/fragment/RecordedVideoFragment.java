/*
 * Lets the user pick a from date and a to date for one device, fetches the names of videos
 * recorded in that range on a background task, and lists them. Tapping a name moves the activity's
 * pager to page 4 and hands the device id and file name to RecordedVideoPlayFragment. setData must
 * run after onActivityCreated, since it writes to the buttons and the list found there. The two
 * date-set listeners store the picked values in shared fields and set flags that the done button
 * checks before it starts VideoListAsynTask. That task reads the same fields from its worker
 * thread.
 */
package com.talroRio.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.talroRio.AppSettings;
import com.talroRio.Fragments.adapters.HomeFragmentPagerAdapter;
import com.talroRio.Fragments.adapters.VideoListAdapter;
import com.talroRio.PhoneActivity;
import com.talroRio.R;
import com.talroRio.controllayouts.BaseLayout;
import com.talroRio.controllayouts.CommonMethods;
import com.talroRio.webconnection.DeviceController;
import com.torrirel.util.CustomViewPager;

import java.util.ArrayList;
import java.util.Calendar;

public class RecordedVideoFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener  {

	/**
	 * Stored in lastClickedID so that setDates knows which button to relabel.
	 */
	static final int FROM_DATE_DIALOG_ID = 1;
	static final int TO_DATE_DIALOG_ID = 2;

	PhoneActivity activity;
	ViewGroup parentView;
	BaseLayout baseLayout;
	Context context;
	Button backDeviceButton, from_date, to_date, done;
	private TextView recordedVideosHeader;
	ListView videosList;
	/**
	 * Months hold Calendar's zero-based value (January is 0), as DatePickerDialog reports it;
	 * formatDate and the button labels add 1.
	 */
	private int fYear, fMonth, fDay, tYear, tMonth, tDay;
	ProgressDialog pd;
	/**
	 * Both must be true before done starts a fetch; only the date-set listeners make them true,
	 * and setData makes them false again.
	 */
	private boolean isFromDateSet = false, isToDateSet = false;
	public int deviceId;
	String deviceName;
	String TAG = "RecordedVideoFragment";
	/**
	 * The background task replaces this list rather than filling it, and it becomes null when the
	 * fetch returns null.
	 */
	ArrayList<String> videoNames = new ArrayList<String>();
	VideoListAdapter videoListAdapter;
	
	
	/**
	 * showDateDialog sets this before the picker opens, and setDates reads it when the user
	 * confirms a date.
	 */
	private int lastClickedID;
	private CustomRestreamListener customRestreamListener;
	
    public interface CustomRestreamListener 
    {
        public void onBackInCamera();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		parentView = (ViewGroup) inflater.inflate(
				R.layout.recorded_video_fragment_layout, null);
		return parentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		activity = (PhoneActivity) getActivity();

		context = activity.getApplicationContext();

		pd = new ProgressDialog(activity);

		backDeviceButton = (Button) parentView
				.findViewById(R.id.backDeviceButton);
		backDeviceButton.setOnClickListener(this);
		recordedVideosHeader = (TextView) parentView
				.findViewById(R.id.recordedVideosHeader);

		from_date = (Button) parentView.findViewById(R.id.from_date);
		from_date.setOnClickListener(this);

		to_date = (Button) parentView.findViewById(R.id.to_date);
		to_date.setOnClickListener(this);

		done = (Button) parentView.findViewById(R.id.done);
		done.setOnClickListener(this);

		videosList = (ListView) parentView.findViewById(R.id.videosList);
		videosList.setOnItemClickListener(this);
	}

	/**
	 * Resets the screen for a device: both dates default to today but count as unset until chosen,
	 * and the list is emptied. The header is then centred in the width the back button leaves
	 * free, where that width is the button's text measured at V13dip plus V50dip of padding.
	 */
	public void setData(String deviceName,int deviceid) {
		isFromDateSet = false;
		isToDateSet = false;
		
		final Calendar c = Calendar.getInstance();
		fYear = c.get(Calendar.YEAR);
		fMonth = c.get(Calendar.MONTH);
		fDay = c.get(Calendar.DAY_OF_MONTH);

		tYear = fYear;
		tMonth = fMonth;
		tDay = fDay;

		from_date.setText(R.string.from_date);
		to_date.setText(R.string.to_date);
		videosList.setAdapter(null);

		backDeviceButton.setText(deviceName);

		this.deviceId = deviceid;

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;

		Paint p = new Paint();
		p.setTextSize(getResources().getDimension(R.dimen.V13dip));

		int backBtnWidth = (int) p.measureText(backDeviceButton.getText()
				.toString());
		int extrapadding = (int) getResources().getDimension(
				R.dimen.V50dip);
		backBtnWidth = backBtnWidth + extrapadding;
		String headerText = getString(R.string.recorded_video_files);
		new CommonMethods().setTextToCenter(context, recordedVideosHeader,
				headerText, screenWidth, backBtnWidth);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		try {
			if (id == R.id.backDeviceButton) {
				// Going back clears the names and zeroes every date field, then shows pager page
				// 2; the listener is told only when demo mode is off.
				if (videoNames != null) videoNames.clear();
				fYear=0;
				fMonth=0;
				fDay=0;
				tYear=0;
				tMonth=0;
				tDay =0;
				activity.getPager().setCurrentItem(2);
				if(customRestreamListener != null && !AppSettings.isDemoModeOn(context))
					customRestreamListener.onBackInCamera();
			} else if (id == R.id.from_date) {
				showDateDialog(FROM_DATE_DIALOG_ID);
			} else if (id == R.id.to_date) {
				showDateDialog(TO_DATE_DIALOG_ID);
			} else if (id == R.id.done) {

				if (isFromDateSet && isToDateSet) {

					// compare the dates as yyyymmdd numbers
					if (fYear * 10000 + fMonth * 100 + fDay <= tYear * 10000
							+ tMonth * 100 + tDay) {
					// For example, a from month index of 0 with day 31 scores 31, and a to month
					// index of 1 with day 1 scores 101, so the order holds in the same year. Equal
					// dates also pass, which gives a one-day range.
					new VideoListAsynTask().execute();
					}else
					
					{
						// A reversed range shows an alert that cannot be cancelled, and no fetch
						// starts.
						String wrongDate = getString(R.string.wrong_from_to_values_title);
						String wrongDateMsg = getString(R.string.wrong_from_to_values_message);
						
						AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
			            alertDialog.setTitle(wrongDate);
			            alertDialog.setMessage(wrongDateMsg);
			            alertDialog.setCancelable(false);

			           
			            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int id) {
			                    dialog.dismiss();
			                    return;
			                } });
					
			            alertDialog.show();
					}

				} else {
					// Only one alert shows at a time: a missing from date is reported before a
					// missing to date.
					if (!isFromDateSet) {
						
						AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
			            alertDialog.setTitle("From Date not selected");
			            alertDialog.setMessage("Please select From Date");
			            alertDialog.setCancelable(false);

			           
			            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int id) {
			                    dialog.dismiss();
			                    return;
			                } });
					
			            alertDialog.show();

					} else if (!isToDateSet) {
						
						AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
			            alertDialog.setTitle("To Date not selected");
			            alertDialog.setMessage("Please select To Date");
			            alertDialog.setCancelable(false);

			           
			            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int id) {
			                    dialog.dismiss();
			                    return;
			                } });
					
			            alertDialog.show();
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Relabels whichever button opened the picker; an id that matches neither constant changes
	 * nothing.
	 */
	private void setDates(String date) {

		switch (lastClickedID) {

		case FROM_DATE_DIALOG_ID:
			from_date.setText(date);
			break;
		case TO_DATE_DIALOG_ID:
			to_date.setText(date);
			break;

		}
	}

	/**
	 * Opens the picker preset to the stored date for that end of the range; onClick passes only
	 * the two dialog constants.
	 */
	public void showDateDialog(int id) throws Exception {
		DatePickerDialog dialog = null;
		lastClickedID = id;
		switch (id) {
		case FROM_DATE_DIALOG_ID:
			dialog = new DatePickerDialog(activity, fDateSetListener, fYear,
					fMonth, fDay);
			dialog.setTitle(R.string.from_date);
			break;
		case TO_DATE_DIALOG_ID:
			dialog = new DatePickerDialog(activity, tDateSetListener, tYear,
					tMonth, tDay);
			dialog.setTitle(R.string.to_date);
			break;
		}

		dialog.show();
	}

	private DatePickerDialog.OnDateSetListener fDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int month,
				int day) {

			fYear = year;
			fMonth = month;
			fDay = day;

			// The label puts the year first, makes the month one-based and adds no zero padding,
			// so month index 2 with day 5 shows as year-3-5.
			setDates((fYear) + "-" + (fMonth + 1) + "-" + fDay);
			isFromDateSet = true;
		}

	};

	private DatePickerDialog.OnDateSetListener tDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int month,
				int day) {
			tYear = year;
			tMonth = month;
			tDay = day;
			setDates((tYear) + "-" + (tMonth + 1) + "-" + tDay);
			isToDateSet = true;
		}

	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// The items are the strings held in videoNames, so the cast matches what the adapter was
		// given.
		String videoName = (String) videosList.getItemAtPosition(pos);
		try {

			CustomViewPager viewPager = activity.getPager();

			// The play fragment is fetched from the adapter's page 4, the pager moves there, and
			// only then is the fragment given the device and the video.
			if (viewPager.getAdapter() instanceof HomeFragmentPagerAdapter) {
				HomeFragmentPagerAdapter pagerAdapter = (HomeFragmentPagerAdapter) viewPager
						.getAdapter();

				RecordedVideoPlayFragment fragment = (RecordedVideoPlayFragment) pagerAdapter
						.getItem(4);

				viewPager.setCurrentItem(4);

				fragment.setData(deviceId,videoName);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setCustomRestreamListener(CustomRestreamListener listener) 
    {
       this.customRestreamListener = listener;
    }

	
	/**
	 * Shows a cancelable progress dialog, fetches the names for deviceId between the two formatted
	 * dates off the UI thread, then binds them to the list and reports a null result.
	 */
	public class VideoListAsynTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			String videoLoading = getString(R.string.loading_video);
			try {
				pd.setCancelable(true);
				pd.setMessage(videoLoading);

				if (pd != null)
					if (!pd.isShowing()) {
						pd.show();
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Both ends become yyyyMMdd strings; for example, month index 0 and day 7 give the
			// year followed by 0107.
			String fDate = formatDate(fYear, fMonth, fDay);
			String toDate = formatDate(tYear, tMonth, tDay);
			try {
				
				videoNames = new DeviceController(context).getVideoList(deviceId, fDate,toDate);
				if (videoNames != null && videoNames.size() > 0) {

					// The first entry returned is dropped before display; a null or empty result
					// is left as it is.
					videoNames.remove(0);
					
				
				}
				

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(Void voidData) {
			// The adapter is built even when videoNames is null, in which case it receives null.
			videoListAdapter = new VideoListAdapter(
					activity, videoNames);
			
			if (videoListAdapter != null)
				videosList.setAdapter(videoListAdapter);
			if (pd.isShowing()) {
				pd.dismiss();
			}
			// A list that could not be fetched is told, not shown as an empty result
			if (videoNames == null && !AppSettings.isDemoModeOn(context)) {
				AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
				alertDialog.setTitle(getString(R.string.mserver_down_title));
				alertDialog.setMessage(getString(R.string.mserver_down_message));
				alertDialog.setButton("OK", (DialogInterface.OnClickListener) null);
				alertDialog.show();
			}
		}
	}
	
	/**
	 * Builds yyyyMMdd by hand. The month is shifted to one-based, and any month or day under 10
	 * gets a leading zero. For example, month index 8 and day 3 give the year followed by 0903,
	 * and month index 11 and day 25 give the year followed by 1225.
	 */
	private String formatDate(int year, int month, int day) {
		
		String temp = "";
		temp = temp + year;
		month+=1;
		if (month > 0 && month < 10)
			temp = temp + "0" + month;
		else
			temp = temp + month;

		if (day > 0 && day < 10)
			temp = temp + "0" + day;
		else
			temp = temp + day;
		
		return temp;
	}
}
