/*
 * Drives a camera control panel: it fills its views from a device record, sends move, zoom,
 * stream, snapshot and refresh commands through DeviceController, and keeps the camera screen
 * updated by a background loop that fetches Base64 images, decodes and scales them, and hands each
 * frame to the UI thread. setData must run before the panel is used, because it sets the device id
 * that every command and status lookup sends. The loop runs while loopTerminator is true, the
 * panel is shown and the pager is on page 2. The back and recorded-video buttons clear the flag,
 * and refreshData, the stream button and the restream listener start the loop again. Snapshots are
 * written as JPEG files under external storage.
 */
package com.talroRio.controllayouts;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talroRio.AppSettings;
import com.talroRio.Fragments.adapters.HomeFragmentPagerAdapter;
import com.talroRio.PhoneActivity;
import com.talroRio.R;
import com.talroRio.SpinnerSelectionActivity;
import com.talroRio.database.DetailsListItem;
import com.talroRio.fragment.RecordedVideoFragment;
import com.talroRio.webconnection.DeviceController;
import com.torrirel.util.CustomBitmap;
import com.torrirel.util.CustomImageView;
import com.torrirel.util.CustomViewPager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

/**
 * This class works as the controller panel for the Camera device.
 * 
 */
public class Camera extends BaseLayout implements View.OnClickListener {

	/**
	 * Set true by onPreExecute and cleared when the loop ends (onPostExecute or onCancelled).
	 * setData and runAsyncTaskIfNot start a task only while it is false.
	 */
	PhoneActivity activity;
	Context context;
	CustomImageView customImageView;

	public boolean isRunning = false;
	/**
	 * Read on every pass of the background loop and written from the UI thread; false makes the
	 * loop exit after its current fetch, and true lets a newly started task run.
	 */
	public boolean loopTerminator = true;
	/**
	 * Whether the panel treats the camera as streaming; set from the status string in refreshData
	 * and setData and flipped by toggleStream, which uses it to choose between StreamOff and
	 * StreamOn.
	 */
	private boolean isStreaming = false;

	ImageView cameraScreen;
	View cameraSwitchView;
	AssetManager assetManager;

	TextView deviceDetailsHeader;
	TextView status;
	Button backZoneButton;
	Button up;
	Button down;
	Button left;
	Button right;
	Button plus;
	Button minus;
	Button home_button;
	Button preset;
	Button rec;
	Button recorded_video;
	Button refresh;
	Button stream;
	Button snapshot;
	LoadImageAsynTask asynTask;

	ImageView deviceIcon;

	Spinner presets;
	Spinner record;

	/**
	 * Target size for decoded frames, written by the background loop before each decode: the width
	 * of the controls layout and the V200dip height.
	 */
	int reqHeight;
	int reqWidth;

	String[] presetNames = { "1", "2", "3", "4", "5", "6", "7", "8" };
	String[] recordDurations = { "10", "60", "300", "600" };

	String deviceName;
	DeviceController deviceController;
	/**
	 * Set by setData; until then it is 0, and that is the id refreshData and every command would
	 * send.
	 */
	private int deviceid;

	String TAG = "Camera";

	String zoneName;

	RelativeLayout controls;

	public Camera(PhoneActivity activity, DetailsListItem device,
			String zoneText) {
		super(activity);
		this.activity = activity;
		context = activity;

		LayoutInflater inflater = activity.getLayoutInflater();
		cameraSwitchView = inflater.inflate(
				R.layout.controls_fragment_layout_camera, null);

		addView(cameraSwitchView);

		assetManager = context.getAssets();
		deviceIcon = (ImageView) findViewById(R.id.deviceIcon);
		backZoneButton = (Button) findViewById(R.id.backZoneButton);
		backZoneButton.setOnClickListener(this);

		status = (TextView) findViewById(R.id.status);

		deviceDetailsHeader = ((TextView) findViewById(R.id.deviceDetailsHeader));

		up = (Button) findViewById(R.id.up);
		up.setOnClickListener(this);

		down = (Button) findViewById(R.id.down);
		down.setOnClickListener(this);

		left = (Button) findViewById(R.id.left);
		left.setOnClickListener(this);

		right = (Button) findViewById(R.id.right);
		right.setOnClickListener(this);

		plus = (Button) findViewById(R.id.plus);
		plus.setOnClickListener(this);

		minus = (Button) findViewById(R.id.minus);
		minus.setOnClickListener(this);

		home_button = (Button) findViewById(R.id.home_button);
		home_button.setOnClickListener(this);

		preset = (Button) findViewById(R.id.preset);
		preset.setOnClickListener(this);

		rec = (Button) findViewById(R.id.rec);
		rec.setOnClickListener(this);

		recorded_video = (Button) findViewById(R.id.recorded_video);
		recorded_video.setOnClickListener(this);

		refresh = (Button) findViewById(R.id.refresh);
		refresh.setOnClickListener(this);

		stream = (Button) findViewById(R.id.stream);
		stream.setOnClickListener(this);

		snapshot = (Button) findViewById(R.id.snapshot);
		snapshot.setOnClickListener(this);

		cameraScreen = (ImageView) findViewById(R.id.cameraScreen);

		deviceController = new DeviceController(context);

		controls = (RelativeLayout) findViewById(R.id.controls);

		// The first task instance; setData executes it unless demo mode is on or a loop is already
		// running, and later starts build fresh instances.
		asynTask = new LoadImageAsynTask();
		loopTerminator = true;

	}

	@Override
	public void refreshData()
	{
		// The stored status is matched by substring, so a value holding both STREAMING and
		// RECORDING takes the streaming branch.
		String deviceStatus = activity.application.getDbConnector().getDeviceStatus(deviceid);
		isStreaming = deviceStatus.contains("STREAMING");
		
        // Only the streaming case starts the image loop here; runAsyncTaskIfNot leaves a loop that
        // is already running alone.
        if (deviceStatus.contains("STREAMING")) {
			isStreaming = true;
			runAsyncTaskIfNot();
			status.setText(R.string.streaming);
		}
		else if (deviceStatus.contains("RECORDING")) {
			status.setText(R.string.recording);
		}
		else if (deviceStatus.contains("STREAMING") && deviceStatus.contains("RECORDING")) {
			status.setText(R.string.streaming);

		}
		else if (deviceStatus.contains("IDLE")) {
			status.setText(R.string.idle);

		}
		
		// The button labels are set independently of the status line, so rec and stream both turn
		// red when both words are present.
		if (deviceStatus.contains("RECORDING")) {
			rec.setTextColor(getResources().getColor(R.color.redText));
			rec.setText(R.string.recording);
		} else {
			rec.setText(R.string.record);
			rec.setTextColor(getResources().getColor(android.R.color.white));
		}

		if (deviceStatus.contains("STREAMING")) {
			stream.setTextColor(getResources().getColor(R.color.redText));
			stream.setText(R.string.streaming);
		} else {
			stream.setText(R.string.stream);
			stream.setTextColor(getResources().getColor(android.R.color.white));
		}

	}
	
	@Override
	public void setData(DetailsListItem device, String zoneText) {
		loopTerminator = true; // set true thread run again
		zoneName = zoneText;
		deviceid = device.getId();
		deviceName = device.getName();
		backZoneButton.setText(zoneText);
		deviceDetailsHeader.setText((device.getName()));
		
		// The title is centred on the screen width but kept right of the back button, whose limit
		// is its label width at V13dip plus V50dip. Example: on a 1080 px screen with a title 300
		// px wide at V20dip, centring wants 540 - 150 = 390 px; a limit of 250 px gives padding
		// 390, and a limit of 450 px gives padding 450.
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		Paint p = new Paint();
		p.setTextSize(getResources().getDimension(R.dimen.V13dip));
		int widthOfTextInPixels = (int) p.measureText(backZoneButton.getText()
				.toString());
		int totalwidth = widthOfTextInPixels
				+ (int) getResources().getDimension(R.dimen.V50dip);
		CommonMethods commonMethods = new CommonMethods();
		commonMethods.setTextToCenter(context, deviceDetailsHeader,
				device.getName(), width, totalwidth);
		
		if (device.getImage() != null) {
			try {
				// The record's image is an asset name without extension; a missing asset is only
				// logged and the icon stays as it was.
				String image = device.getImage();
				InputStream ims = assetManager.open(image + ".png");
				Drawable d = Drawable.createFromStream(ims, null);
				ims.close();
				deviceIcon.setImageDrawable(d);

			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		// Unlike refreshData, a status containing none of the known words shows the unavailable
		// text.
		if (device.getDeviceStatus().contains("STREAMING")) {
			isStreaming = true;
			status.setText(R.string.streaming);
		}
		else if (device.getDeviceStatus().contains("RECORDING")) {
			status.setText(R.string.recording);
		}
		else if (device.getDeviceStatus().contains("STREAMING") && device.getDeviceStatus().contains("RECORDING")) {
			status.setText(R.string.streaming);

		}
		else if (device.getDeviceStatus().contains("IDLE")) {
			status.setText(R.string.idle);

		}
		else
		{
			status.setText(R.string.unavailable);

		}
		
		// Asks the camera for a fresh image each time the panel is filled; skipped without
		// network.
		if (deviceController.isNetworkAvailable()) {
			deviceController.sendCameraSwitchRequest(deviceid, "Snapshot",
					"1, 0.5");
		}

		try {
			// AsyncTask.execute throws IllegalStateException on an instance that has already been
			// executed, so on a later setData with the same instance the catch logs it and the
			// method goes on to set the button labels.
			if (!AppSettings.isDemoModeOn(context) && !isRunning)
				if (asynTask != null) {
					asynTask.execute();
				}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (device.getDeviceStatus().contains("STREAMING")) {
			stream.setTextColor(getResources().getColor(R.color.redText));
			stream.setText(R.string.streaming);

		} else {
			stream.setText(R.string.stream);
			stream.setTextColor(getResources().getColor(android.R.color.white));

		}

		if (device.getDeviceStatus().contains("RECORDING")) {
			rec.setTextColor(getResources().getColor(R.color.redText));
			rec.setText(R.string.recording);

		} else {
			rec.setText(R.string.record);
			rec.setTextColor(getResources().getColor(android.R.color.white));

		}

	}

	/**
	 * This method recycles the bitmap currently shown on the camera screen.
	 */
	public void recycleBitmap() {

		try {
			// Only BitmapDrawable content is recycled; other drawable types are left untouched,
			// and a recycled bitmap must be replaced on screen before the next draw.
			Drawable drawable = cameraScreen.getDrawable();

			if (drawable instanceof BitmapDrawable) {
				BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
				Bitmap bitmap = bitmapDrawable.getBitmap();

				bitmap.recycle();
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Click listener for all the buttons present in the Camera device panel.
	 * 
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Stops the loop before leaving: the flag ends it at its next check, StreamOff tells the
		// camera, and the view is removed after the pager moves back to page 1.
		if (id == R.id.backZoneButton) {
			loopTerminator = false; // loop terminator set to false to stop
									// the thread which loads the image
			if (cameraScreen != null && deviceController.isNetworkAvailable()) {
				deviceController.sendCameraSwitchRequest(deviceid, "StreamOff",
						"");
			}
			try {
				stopAsyncTask();
			} catch (Exception e) {
				// ignored
			}
			CustomViewPager pager = activity.getPager();
			pager.setCurrentItem(1);
			removeView(cameraSwitchView);
		} else if (id == R.id.left) {
			String left = "Left";
			if (deviceController.isNetworkAvailable()) {
				deviceController.sendCameraSwitchRequest(deviceid, "Move", left);
			}
		} else if (id == R.id.up) {
			String up = "Up";
			if (deviceController.isNetworkAvailable()) {
				deviceController.sendCameraSwitchRequest(deviceid, "Move", up);
			}
		} else if (id == R.id.down) {
			String down = "Down";
			if (deviceController.isNetworkAvailable()) {
				deviceController.sendCameraSwitchRequest(deviceid, "Move", down);
			}
		} else if (id == R.id.right) {
			String right = "Right";
			if (deviceController.isNetworkAvailable()) {
				deviceController
						.sendCameraSwitchRequest(deviceid, "Move", right);
			}
		} else if (id == R.id.plus) {
			String plus = "In";
			if (deviceController.isNetworkAvailable()) {
				deviceController.sendCameraSwitchRequest(deviceid, "Zoom", plus);
			}
		} else if (id == R.id.minus) {
			String minus = "Out";

			if (deviceController.isNetworkAvailable()) {
				deviceController
						.sendCameraSwitchRequest(deviceid, "Zoom", minus);
			}
		} else if (id == R.id.home_button) {
			String home = "Home";
			if (deviceController.isNetworkAvailable()) {
				deviceController.sendCameraSwitchRequest(deviceid, "Zoom", home);
			}
		} else if (id == R.id.recorded_video) {
			// Leaving for the recorded-video page stops the image loop; the fragment gets
			// restreamListener so that onBackInCamera can start a new loop on return.
			loopTerminator = false; // loop terminator set to false to stop
									// the thread which loads the image
			try {
				CustomViewPager pager = activity.getPager();

				if (pager.getAdapter() instanceof HomeFragmentPagerAdapter) {
					// getItem(3) is cast to RecordedVideoFragment; any failure in this block is
					// logged and the page may be left unchanged.
					RecordedVideoFragment recordFragment = (RecordedVideoFragment) ((HomeFragmentPagerAdapter) pager
							.getAdapter()).getItem(3);
					pager.setCurrentItem(3);
					recordFragment.setData(deviceName, deviceid);
					recordFragment.setCustomRestreamListener(restreamListener);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (id == R.id.refresh) {
			if (deviceController.isNetworkAvailable()) {
				deviceController.sendCameraSwitchRequest(deviceid,
						"StreamOneShot", "");
			}
		} else if (id == R.id.stream) {
			toggleStream();
		} else if (id == R.id.snapshot) {
			if (deviceController.isNetworkAvailable()) {
				// saveBitmapOnSDCard stores whatever bitmap cameraScreen holds at the moment it is
				// called.
				deviceController.sendCameraSwitchRequest(deviceid, "Snapshot",
						"1, 0.5");
				saveBitmapOnSDCard();
			}
		} else if (id == R.id.preset) {
			// PRESET and RECORD serve both as the flag extra read by SpinnerSelectionActivity and
			// as the request code for the activity result.
			Intent j = new Intent(activity, SpinnerSelectionActivity.class);
			j.putExtra("flag", PRESET);
			j.putExtra("deviceid", deviceid);

			activity.startActivityForResult(j, PRESET);
			activity.overridePendingTransition(R.anim.slide_in_bottom,
					R.anim.no_anim);
		} else if (id == R.id.rec) {
			Intent i = new Intent(activity, SpinnerSelectionActivity.class);
			i.putExtra("flag", RECORD);
			i.putExtra("deviceid", deviceid);

			activity.startActivityForResult(i, RECORD);
			activity.overridePendingTransition(R.anim.slide_in_bottom,
					R.anim.no_anim);
		}
	}

	/**
	 * Values shared by the preset and record selection screens as flag extra and request code.
	 */
	private final int PRESET = 0;
	private final int RECORD = 1;

	/**
	 * This method is used to create a bitmap to save in SDCard
	 */
	private void saveBitmapOnSDCard() {

		// Files go under <external storage>/Talverel/Surveillance. The folder is created on first
		// use and the media scanner is told about it.
		String root = Environment.getExternalStorageDirectory().toString();

		String filePath = root + "/Talverel/Surveillance";

		File myDir = new File(filePath);
		if (!myDir.exists()) {
			myDir.mkdirs();
			activity.sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
							.parse(filePath)));

		}
		if (cameraScreen != null) {

			Drawable currentImage = cameraScreen.getDrawable();

			// Constant states are compared so the unavailable placeholder is recognised even
			// though getDrawable returns a different instance; when it matches, nothing is saved.
			if (!cameraScreen
					.getDrawable()
					.getConstantState()
					.equals(getResources().getDrawable(R.drawable.unavailable)
							.getConstantState())) {
				if (currentImage != null && currentImage instanceof BitmapDrawable) {
					BitmapDrawable drawable = (BitmapDrawable) currentImage;
					Bitmap bitmap = drawable.getBitmap();

					boolean fileSavedStatus = true;
					// The file name is the current time to the second in yyyyMMdd-hhmmss form,
					// with hh a 12-hour field, followed by .jpg.
					SimpleDateFormat df = new SimpleDateFormat(
							"yyyyMMdd-hhmmss");
					String formattedDate = df.format(new Date());

					File file = new File(filePath + "/" + formattedDate
							+ ".jpg");
					try {
						if (!file.exists())

							file.getParentFile().mkdirs();

						file.createNewFile();

						// Written as JPEG at quality 100 straight into a new FileOutputStream.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
								new FileOutputStream(file));

						// The media scanner is told about the new file so it appears in media
						// listings.
						if (file.exists()) {
							Uri uri = Uri.fromFile(file);
							Intent scanFileIntent = new Intent(
									Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
							activity.sendBroadcast(scanFileIntent);
						}

					} catch (FileNotFoundException e) {
						e.printStackTrace();
						fileSavedStatus = false;

					} catch (IOException e) {
						e.printStackTrace();
						fileSavedStatus = false;

					}
					// The toast appears only when neither IO exception was thrown.
					if (fileSavedStatus) {
						Toast.makeText(activity,
								"Snapshot " + formattedDate + ".jpg created.",
								Toast.LENGTH_SHORT).show();
					} 
				}
			}
		}
	}

	/**
	 * An asynchronous task that keeps loading the camera image in the background
	 * and shows it on the camera screen.
	 * 
	 */
	public class LoadImageAsynTask extends AsyncTask<Bitmap, Bitmap, Bitmap> {

		/**
		 * Holds the frame this loop last put on the camera screen; only the UI thread writes it,
		 * so the placeholder shown before the first frame is never recycled.
		 */
		Bitmap bmp;

		/**
		 * Runs on the UI thread before doInBackground, so isRunning is already true before any
		 * second start can be attempted.
		 */
		protected void onPreExecute() {

			isRunning = true;

		}

		@Override
		protected void onProgressUpdate(Bitmap... arrayBmp) {
			// The previous frame of this task is recycled just before the new one replaces it, so
			// a loop keeps at most one decoded frame on screen; a fresh task starts with bmp null.
			if (bmp != null) {
				recycleBitmap();
			}

			bmp = arrayBmp[0];
			cameraScreen.setImageBitmap(bmp);

		}

		@Override
		protected Bitmap doInBackground(Bitmap... params) {
			try {
				// Leaving page 2 or hiding the panel ends the loop even while the flag is still
				// true.
				while (loopTerminator && isShown() && activity.getPager().getCurrentItem() == 2) // run until the loop terminator is cleared or the camera page is left
				{
					String response = deviceController
							.getImageBinary64(deviceid);

					// An empty or null response is skipped and the loop asks again at once; any
					// exception, including a decode failure, ends the loop.
					if (!StringUtils.isEmpty(response)) {
						byte[] decodedIcon = Base64.decode(
								response.getBytes("utf-8"), Base64.DEFAULT);
						// The size is read for every frame, so a layout change applies to the next
						// image.
						reqWidth = controls.getWidth();
						reqHeight = getResources().getDimensionPixelSize(
								R.dimen.V200dip);
						Bitmap bmp = CustomBitmap
								.getDeviceHeightWidthBitmap(
										decodedIcon, 0,
										decodedIcon.length, reqWidth,
										reqHeight);
						// publishProgress hands the bitmap to onProgressUpdate on the UI thread.
						publishProgress(bmp);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();

			}

			// The result is unused; onPostExecute only clears isRunning.
			return null;
		}

		protected void onPostExecute(Bitmap bm) {
			// clear the running flag once the loop has ended, so that a new task may be started
			isRunning = false;
		}

		protected void onCancelled(Bitmap bm) {
			// After cancel(true) completion arrives here instead of onPostExecute, so both must
			// clear isRunning.
			isRunning = false;
		}
	}

	/**
	 * This method takes care of running the Asyntask class.
	 */
	public void runAsyncTaskIfNot() {

		// Builds a new instance each time because an AsyncTask executes only once. A loop still
		// running goes on.
		loopTerminator = true; // set true thread run again
		// Called from refreshData and toggleStream.
		if (!isRunning) {
			asynTask = new LoadImageAsynTask();
			asynTask.execute();
		}
	}

	private void stopAsyncTask() {
		if (isRunning) {
			// cancel(true) interrupts the thread, but the loop itself exits only through
			// loopTerminator or when the camera page is left.
			asynTask.cancel(true);
		}
	}

	/**
	 * Given to RecordedVideoFragment; onBackInCamera builds and starts a new task without the
	 * isRunning check of runAsyncTaskIfNot.
	 */
	RecordedVideoFragment.CustomRestreamListener restreamListener = new RecordedVideoFragment.CustomRestreamListener() {

		@Override
		public void onBackInCamera() {
			loopTerminator = true; // set true thread run again
			
			try {
				// The new loop exits at once unless the pager already shows page 2 and the panel
				// is visible.
				asynTask = new LoadImageAsynTask();
				asynTask.execute();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * This method takes care of switching between stream on and off.
	 */
	private void toggleStream() {
		// Example: with isStreaming false, the loop starts first, StreamOn with 2.0 is sent when
		// the network is up, and the flag becomes true; with it true and no network, nothing is
		// sent and the loop keeps running, yet the flag still flips to false.
		if (isStreaming) {
			if (deviceController.isNetworkAvailable()) {
				deviceController.sendCameraSwitchRequest(deviceid, "StreamOff",
						"");
				loopTerminator = false;
			}
		} else {
			runAsyncTaskIfNot();

			if (deviceController.isNetworkAvailable()) {
				deviceController.sendCameraSwitchRequest(deviceid, "StreamOn",
						"2.0");
			}
		}
		isStreaming = !isStreaming;
	}

}
