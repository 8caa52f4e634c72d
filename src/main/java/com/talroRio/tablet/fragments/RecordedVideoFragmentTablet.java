/*
 * Lets the user pick a from and to date, fetches the names of the videos a device recorded in that
 * range, lists them, and plays the tapped one in a VideoView. The host calls setData with a device
 * before the screen is used; it resets the dates to today and clears the old list. The date
 * buttons open pickers whose listeners store year, month and day and set flags that the Done
 * button checks before starting VideoListAsynTask. That task reads the stored dates on a
 * background thread and fills the list afterwards. The back button clears this state, moves the
 * pager to page 1 and hides the player.
 */
package com.talroRio.tablet.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.talroRio.AppSettings;
import com.talroRio.Fragments.adapters.VideoListAdapter;
import com.talroRio.R;
import com.talroRio.controllayouts.BaseLayout;
import com.talroRio.controllayouts.CommonMethods;
import com.talroRio.structures.LoginCredentials;
import com.talroRio.tablet.MainActivityTablet;
import com.talroRio.webconnection.DeviceController;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * All views are looked up in onActivityCreated, so setData, onClick and onItemClick depend on it
 * having run first.
 */
public class RecordedVideoFragmentTablet extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	MainActivityTablet activity;
	Context context;

	Button backDeviceButton;
	Button from_date;
	Button to_date;
	Button done;

	ListView videosList;
	/**
	 * Set by setData and used both in the list request and in the path of each video file.
	 */
	public int deviceId;
	String deviceName;
	ProgressDialog pd;
	private TextView recordedVideosHeader;
	private TextView videoNameHeader;

	public VideoView cameraScreen;

	public boolean isVideoViewVisible = false;

	/**
	 * Stored in lastClickedID by showDateDialog so that setDates knows which button label to
	 * change.
	 */
	static final int FROM_DATE_DIALOG_ID = 1;
	static final int TO_DATE_DIALOG_ID = 2;
	private int lastClickedID;

	/**
	 * Cleared by setData and set only by the date picker listeners; Done fetches nothing until
	 * both are true.
	 */
	private boolean isFromDateSet = false;
	private boolean isToDateSet = false;

	DeviceController deviceController;

	/**
	 * The month fields hold the zero-based month that DatePicker reports; one is added only when a
	 * date is shown or formatted.
	 */
	private int fYear;
	private int fMonth;
	private int fDay;

	private int tYear;
	private int tMonth;
	private int tDay;

	private MediaController mController;

	String TAG = "RecordedVideoFragmentTablet";

	VideoListAdapter videoListAdapter;
	/**
	 * Replaced by the result of each fetch and cleared by the back button.
	 */
	ArrayList<String> videoNames = new ArrayList<String>();

	BaseLayout baseLayout;

	ViewGroup parentView;
	/**
	 * Told when the user goes back, unless demo mode is on.
	 */
	private CustomRestreamListener customRestreamListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = (ViewGroup) inflater.inflate(
				R.layout.recorded_video_fragment_layout_tablet, null);
		return parentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (MainActivityTablet) getActivity();
		context = activity.getApplicationContext();

		// Shared by the list task: shown in onPreExecute and dismissed in onPostExecute.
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

		videoNameHeader = (TextView) parentView
				.findViewById(R.id.videoNameHeader);

		cameraScreen = (VideoView) parentView.findViewById(R.id.cameraScreen);

		// create a control panel for it
		mController = new MediaController(activity);

		deviceController = new DeviceController(context);
	}

	/**
	 * Prepares the screen for a new device: both date flags are cleared, so a new range must be
	 * picked before Done will fetch.
	 */
	public void setData(String deviceName, int deviceid) {

		isFromDateSet = false;
		isToDateSet = false;
		// Default both dates to today
		final Calendar c = Calendar.getInstance();
		fYear = c.get(Calendar.YEAR);
		fMonth = c.get(Calendar.MONTH);
		fDay = c.get(Calendar.DAY_OF_MONTH);

		tYear = fYear;
		tMonth = fMonth;
		tDay = fDay;

		from_date.setText(R.string.from_date);
		to_date.setText(R.string.to_date);
		// Removes the previous device's results before any new fetch.
		videosList.setAdapter(null);

		backDeviceButton.setText(deviceName);
		deviceId = deviceid;

		// code to align the device name in the center of header
		DisplayMetrics displayMetrics = context.getResources()
				.getDisplayMetrics();
		int screenWidth = displayMetrics.widthPixels;

		Paint textPaint = new Paint();
		// The header is centred in the width the back button leaves free, which is its text width
		// at the V13dip text size plus V50dip of padding.
		textPaint.setTextSize(getResources().getDimension(R.dimen.V13dip));
		int buttonPaddingLeftRight = (int) getResources().getDimension(
				R.dimen.V50dip);
		int backButtonWidth = (int) textPaint.measureText(backDeviceButton
				.getText().toString())
				+ buttonPaddingLeftRight;

		String headerText = getString(R.string.recorded_video_files);

		CommonMethods commonMethods = new CommonMethods();
		commonMethods.setTextToCenter(context, recordedVideosHeader, headerText,
				screenWidth, backButtonWidth);

		// Undoes hideVideoView, which the back button calls.
		cameraScreen.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		try {
			if (id == R.id.backDeviceButton) {

				// Going back drops the fetched names and zeroes the dates, so nothing from this
				// device is left when setData is next called.
				if (videoNames != null) videoNames.clear();
				fYear = 0;
				fMonth = 0;
				fDay = 0;
				tYear = 0;
				tMonth = 0;
				tDay = 0;

				if (cameraScreen.isPlaying()) {
					cameraScreen.stopPlayback();
				}
				// Returns to pager page 1 before the listener is told, and the player is hidden
				// last.
				activity.getPager().setCurrentItem(1);
                if(!AppSettings.isDemoModeOn(context)) {
                    if(customRestreamListener != null) {
                        customRestreamListener.onBackInCamera();
                    }
                }
				hideVideoView();
			}

			else if (id == R.id.from_date) {

				showDateDialog(FROM_DATE_DIALOG_ID);

			}

			else if (id == R.id.to_date) {

				showDateDialog(TO_DATE_DIALOG_ID);

			}

			else if (id == R.id.done) {

				// The from date is packed as year*10000 + month*100 + day and compared with the to
				// date packed the same way. For example, month index 0, day 31 gives Y0031 and
				// month index 1, day 1 gives Y0101, so that range is accepted; a from date later
				// than the to date shows the alert instead.
				if (isFromDateSet && isToDateSet) {
					// for checking the from date is lesser than to date
					if ((fYear * 10000 + fMonth * 100 + fDay) <= (tYear * 10000 + tMonth * 100 + tDay)) {

						new VideoListAsynTask().execute();

					} else {
						String wrongDate = getString(R.string.wrong_from_to_values_title);
						String wrongDateMsg = getString(R.string.wrong_from_to_values_message);
						AlertDialog alertDialog = new AlertDialog.Builder(
								activity).create();
						alertDialog.setTitle(wrongDate);
						alertDialog.setMessage(wrongDateMsg);
						alertDialog.setCancelable(false);
						alertDialog.setButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {

										dialog.dismiss();

									}
								});

						alertDialog.show();
					}

				} else {
					// code to check From Date values
					if (!isFromDateSet) {

						AlertDialog alertDialog = new AlertDialog.Builder(
								activity).create();
						alertDialog.setTitle("From Date not selected");
						alertDialog.setMessage("Please select From Date");
						alertDialog.setCancelable(false);
						alertDialog.setButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {

										dialog.dismiss();

									}
								});

						alertDialog.show();
					} else if (!isToDateSet) {
						AlertDialog alertDialog = new AlertDialog.Builder(
								activity).create();
						alertDialog.setTitle("To Date not selected");
						alertDialog.setMessage("Please select To Date");
						alertDialog.setCancelable(false);
						alertDialog.setButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {

										dialog.dismiss();

									}
								});

						alertDialog.show();
					}

				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Labels the button whose dialog was opened last; any other id changes nothing.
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
	 * since within this video list asyn task we are getting the list of videos
	 * we display them to the user within the post execute method
	 */

	public class VideoListAsynTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

			String videoLoading = getString(R.string.loading_video);

			try {

				pd.setCancelable(true);
				pd.setMessage(videoLoading);
				if ((pd != null) && (!pd.isShowing())) {
					pd.show();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected Void doInBackground(Void... params) {

			// Reads the date fields on the worker thread, so the dates in use are the ones set
			// when the task runs.
			String from = formatDate(fYear, fMonth, fDay);
			String to = formatDate(tYear, tMonth, tDay);
			try {
				// A failed call leaves videoNames as it was, because the exception is caught here.
				videoNames = deviceController.getVideoList(deviceId, from, to);

				if (videoNames != null) {
					if (videoNames.size() > 0) {
						// The first entry of the returned list is never shown; an empty list is
						// kept as it is.
						videoNames.remove(0);
					}
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Runs on the UI thread, so the list view can be given the new adapter here.
			videoListAdapter = new VideoListAdapter(activity, videoNames);
			if (videoListAdapter != null) {

				videosList.setAdapter(videoListAdapter);
			}

			// / dismiss progress bar after all the operations are finished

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
	 * Opens the picker for the given id; from_date and to_date each have their own listener.
	 */
	public void showDateDialog(int id) throws Exception {
		lastClickedID = id;

		DatePickerDialog datePickerDialog = null;
		switch (id) {

		case FROM_DATE_DIALOG_ID:
			// The picker opens on the stored values, which are today after setData or the last
			// date picked.
			datePickerDialog = new DatePickerDialog(activity, fDateSetListener,
					fYear, fMonth, fDay);
			datePickerDialog.setTitle(R.string.from_date);
			break;
		case TO_DATE_DIALOG_ID:
			datePickerDialog = new DatePickerDialog(activity, tDateSetListener,
					tYear, tMonth, tDay);
			datePickerDialog.setTitle(R.string.to_date);
			break;
		}

		datePickerDialog.show();
	}

	private DatePickerDialog.OnDateSetListener fDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			fYear = year;
			fMonth = monthOfYear;
			fDay = dayOfMonth;

			// The label adds one to the zero-based month and does not pad, so month index 2, day 5
			// shows as Y-3-5.
			setDates(fYear + "-" + (fMonth + 1) + "-" + fDay);
			isFromDateSet = true;

		}
	};

	private DatePickerDialog.OnDateSetListener tDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			tYear = year;
			tMonth = monthOfYear;
			tDay = dayOfMonth;

			setDates(tYear + "-" + (tMonth + 1) + "-" + tDay);
			isToDateSet = true;

		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The list items are the video name strings the adapter was built from.
		String videoName = (String) videosList.getItemAtPosition(position);

		// Each file is fetched over HTTP from the configured domain and port, under a folder named
		// after the device id.
		String path = "http://" + AppSettings.getDomain(context) + ":"
				+ AppSettings.getPort(context) + "/mcontrol/CamStore/"
				+ deviceId + "/" + videoName;

		try {
			videoNameHeader.setText(videoName);

            Uri videoUri = Uri.parse(path);
            // setVideoURI(Uri, Map) is looked up by reflection to pass request headers
            Method method = cameraScreen.getClass().getMethod(
                    "setVideoURI", Uri.class, Map.class);

            // The stored user name and password are sent as an HTTP Basic Authorization header
            // with the video request.
            LoginCredentials loginCredentials = new LoginCredentials();
            loginCredentials.setUsername(AppSettings.getUserName(context));
            loginCredentials.setPassword(AppSettings.getPassword(context));
            Map<String, String> headers = new HashMap<String, String>(1);
            String cred = loginCredentials.getUsername() + ":" + loginCredentials.getPassword();
            // Base64 of "user:password" with NO_WRAP, so that the header value holds no line
            // break.
            String auth = "Basic " + Base64.encodeToString(cred.getBytes(), Base64.NO_WRAP);
            headers.put("Authorization", auth);
            method.invoke(cameraScreen, videoUri, headers);
			// Playback starts before the MediaController is attached; the same controller is
			// reused for every video.
			cameraScreen.start();

			mController.setMediaPlayer(cameraScreen);
			cameraScreen.setMediaController(mController);
			// set the focus to the videoview
			cameraScreen.requestFocus();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void hideVideoView() {

		cameraScreen.setVisibility(View.GONE);
	}

    public interface CustomRestreamListener {
        public void onBackInCamera();
    }

    public void setCustomRestreamListener(CustomRestreamListener listener) {
        customRestreamListener = listener;
    }

	/**
	 * Builds a compact yyyymmdd-style string, padding month and day below 10 with a zero. For
	 * example, year Y, month index 2, day 5 gives Y followed by 03 and 05.
	 */
	private String formatDate(int year, int month, int day) {

		String temp = "" + year;

		int monthOfYear = month + 1;
		if (monthOfYear > 0 && monthOfYear < 10)
			temp = temp + "0" + monthOfYear;
		else
			temp = temp + monthOfYear;

		if (day > 0 && day < 10)
			temp = temp + "0" + day;
		else
			temp = temp + day;

		return temp;
	}
}
