/*
 * Camera is a layout, built on BaseLayout, that shows one camera device's controls and a live
 * preview. setData binds it to a device, fills the header, icon and status labels, asks for a
 * snapshot and starts LoadImageAsynTask, which fetches Base64 frames through DeviceController and
 * publishes them to cameraScreen. Two shared flags coordinate the loop: clearing loopTerminator
 * ends it at its next check, and isRunning stops a second task from starting while one runs.
 * onClick turns taps into DeviceController requests, page changes in the activity's pager, or
 * picker activities started for a result.
 */
package com.talroRio.tablet.controllayouts;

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
import com.talroRio.Fragments.tablet.adapters.HomeFragmentTabletPagerAdapter;
import com.talroRio.R;
import com.talroRio.SpinnerSelectionActivity;
import com.talroRio.database.DetailsListItem;
import com.talroRio.tablet.MainActivityTablet;
import com.talroRio.tablet.fragments.RecordedVideoFragmentTablet;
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

public class Camera extends BaseLayout implements View.OnClickListener {

	/**
	 * Set true in onPreExecute and false when the loop ends (onPostExecute or onCancelled);
	 * runAsyncTaskIfNot starts a new task only while this is false.
	 */
	public boolean isRunning = false;
	/**
	 * While true, the background loop keeps polling. The back and recorded_video buttons clear it,
	 * and so does toggleStream when it turns a stream off. Every path that starts a new task sets
	 * it true first.
	 */
	public boolean loopTerminator = true;
	String[] presetNames = { "1", "2", "3", "4", "5", "6", "7", "8" };
	String[] recordDurations = { "10", "60", "300", "600" };
	String TAG = "Camera";
	/**
	 * PRESET and RECORD are sent both as the "flag" extra and as the request code, so the activity
	 * can tell the two picker results apart.
	 */
	private final int PRESET = 0;
	private final int RECORD = 1;
	/**
	 * Last known streaming state. toggleStream flips it, and setData and refreshData recompute it
	 * from the device's status string.
	 */
	private boolean isStreaming = false;
	String zoneName;
	ImageView deviceIcon;
	Button backZoneButton;
	TextView status, deviceDetailsHeader;
	Button up;
	Button down;
	Button left;
	Button right;
	Button plus;
	Button minus;
	Button home_button;
	Button preset;
	Button rec;
	Button stream;
	Button snapshot;
	Button recorded_video;
	View cameraSwitchView;
	ImageView cameraScreen;
	MainActivityTablet activity;
	Context context;
	AssetManager assetManager;
	private int deviceid;
	DeviceController deviceController;
	Spinner presets, record;
	LoadImageAsynTask asynTask;
	RelativeLayout controls;
	CustomImageView customImageView;
	/**
	 * Decode target size. It is rewritten from the background thread before each frame is decoded.
	 */
	int reqWidth, reqHeight;
	String deviceName;

	public Camera(MainActivityTablet activity, DetailsListItem detailsListItem,
			String zoneName) {
		super(activity);
		this.activity = activity;
		context = activity;
		LayoutInflater inflater = activity.getLayoutInflater();
		cameraSwitchView = inflater.inflate(
				R.layout.controls_fragment_layout_tablet_camera, null);
		// The layout is inflated without a root and then added as this view's child, so the
		// findViewById calls below search it.
		addView(cameraSwitchView);

		assetManager = context.getAssets();
		deviceIcon = (ImageView) findViewById(R.id.deviceIcon);
		backZoneButton = (Button) findViewById(R.id.backZoneButton);
		backZoneButton.setOnClickListener(this);
		// Enlarges backZoneButton's tap area by 10 pixels on each side. The cast requires the
		// button's parent to be a RelativeLayout.
		new CommonMethods().setTouchDelegate((RelativeLayout) backZoneButton
				.getParent(), backZoneButton, 10, 10, 10, 10);
		status = (TextView) findViewById(R.id.status);
		deviceDetailsHeader = (TextView) findViewById(R.id.deviceDetailsHeader);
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
		// This task is never executed. It only gives asynTask a value before the first
		// runAsyncTaskIfNot replaces it.
		asynTask = new LoadImageAsynTask();
		loopTerminator = true;
	}

	@Override
	public void refreshData() {
		// The status is read from the database by deviceid, so setData must run first; until then
		// deviceid is 0.
		String deviceStatus = activity.application.getDbConnector()
				.getDeviceStatus(deviceid);
		isStreaming = deviceStatus.contains("STREAMING");
		if (deviceStatus.contains("STREAMING")) {
			isStreaming = true;
			// Polling starts only if no task is running; otherwise runAsyncTaskIfNot just resets
			// loopTerminator.
			runAsyncTaskIfNot();
			status.setText(R.string.streaming);
		} else if (deviceStatus.contains("RECORDING")) {
			status.setText(R.string.recording);
		} else if (deviceStatus.contains("STREAMING")
				&& deviceStatus.contains("RECORDING")) {
			status.setText(R.string.streaming);
		} else if (deviceStatus.contains("IDLE")) {
			status.setText(R.string.idle);
		}

		// The button colours are set apart from the label chain. A status containing both words,
		// such as "STREAMING,RECORDING", shows the streaming label and turns both buttons red.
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

	/**
	 * An AsyncTask instance executes only once, so a new one is built each time. loopTerminator is
	 * reset first so the new loop does not exit at once, and a loop still running goes on.
	 */
	private void runAsyncTaskIfNot() {
		loopTerminator = true;
		if (!isRunning) {
			asynTask = new LoadImageAsynTask();
			asynTask.execute();
		}
	}

	@Override
	public void setData(DetailsListItem detailsListItem, String zoneName) {
		loopTerminator = true;
		this.zoneName = zoneName;
		this.deviceid = detailsListItem.getId();
		deviceName = detailsListItem.getName();

		backZoneButton.setText(zoneName);

		deviceDetailsHeader.setText(detailsListItem.getName());

		// The header is centred across the screen width. In landscape, V250dip is taken off that
		// width.
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int width;
		if (!activity.isLandScape) {
			width = metrics.widthPixels;
		} else
			width = metrics.widthPixels - (int) getResources().getDimension(R.dimen.V250dip);
		Paint paint = new Paint();
		paint.setTextSize(getResources().getDimension(R.dimen.V13dip));
		// This estimates the back button's width: its text measured at V13dip plus V50dip.
		// setTextToCenter uses it as the smallest left padding, so the title starts to the right
		// of the button.
		int buttonWidth = (int) paint.measureText(backZoneButton.getText().toString()) + (int) getResources().getDimension(R.dimen.V50dip);
		new CommonMethods().setTextToCenter(context, deviceDetailsHeader, detailsListItem.getName(), width, buttonWidth);

		if (detailsListItem.getImage() != null) {
			try {
				String image = detailsListItem.getImage();
				// The icon is read from assets as "<image>.png". If the asset can't be read, the
				// IOException is logged and the previous icon stays.
				InputStream ims = assetManager.open(image + ".png");
				Drawable d = Drawable.createFromStream(
						ims, null);
				ims.close();
				deviceIcon.setImageDrawable(d);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		// Unlike refreshData, a status with none of the known words shows "unavailable" here, and
		// this chain never starts polling.
		isStreaming = detailsListItem.getDeviceStatus().contains("STREAMING");
		if (detailsListItem.getDeviceStatus().contains("STREAMING")) {
			isStreaming = true;
			status.setText(R.string.streaming);
		} else if (detailsListItem.getDeviceStatus().contains("RECORDING")) {
			status.setText(R.string.recording);
		} else if (detailsListItem.getDeviceStatus().contains("STREAMING")
				&& detailsListItem.getDeviceStatus().contains("RECORDING")) {
			status.setText(R.string.streaming);
		} else if (detailsListItem.getDeviceStatus().contains("IDLE")) {
			status.setText(R.string.idle);
		} else
			status.setText(R.string.unavailable);

		// Asks the device for a snapshot on each bind, but only when the network is up.
		if (deviceController.isNetworkAvailable())
			deviceController.sendCameraSwitchRequest(deviceid, "Snapshot",
					"1, 0.5");
		try {
			// In demo mode no polling starts. A new task is built, as one that ran can't run again.
			if (!AppSettings.isDemoModeOn(context)) {
				runAsyncTaskIfNot();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Gives the buttons the same colouring as in refreshData.
		if (detailsListItem.getDeviceStatus().contains("STREAMING")) {
			stream.setTextColor(getResources().getColor(R.color.redText));
			stream.setText(R.string.streaming);
		} else {
			stream.setText(R.string.stream);
			stream.setTextColor(getResources().getColor(android.R.color.white));
		}
		if (detailsListItem.getDeviceStatus().contains("RECORDING")) {
			rec.setTextColor(getResources().getColor(R.color.redText));
			rec.setText(R.string.recording);
		} else {
			rec.setText(R.string.record);
			rec.setTextColor(getResources().getColor(android.R.color.white));
		}
	}

	/**
	 * Polls the device in the background until loopTerminator is false or the camera page is left, and publishes each decoded
	 * frame to the UI thread. The result is always null; onPostExecute and onCancelled mark the
	 * loop as ended.
	 */
	public class LoadImageAsynTask extends
			AsyncTask<Bitmap, Bitmap, Bitmap> {
		/**
		 * The last frame this task published. Only onProgressUpdate, on the UI thread, reads or
		 * replaces it. A new task starts with null, so its first frame does not recycle the image
		 * already shown.
		 */
		Bitmap bmp;

		@Override
		protected void onPreExecute() {
			// onPreExecute runs inside execute() on the calling UI thread. A runAsyncTaskIfNot
			// call right after one that started a task therefore already sees isRunning as true.
			isRunning = true;
		}

		@Override
		protected void onProgressUpdate(Bitmap... arrayBmp) {
			// The frame this loop put on cameraScreen (bmp) is recycled before the new one replaces
			// it; the placeholder shown before the first frame never is.
			if (bmp != null) {
				recycleBitmap();
			}
			bmp = arrayBmp[0];
			cameraScreen.setImageBitmap(bmp);
		}

		@Override
		protected Bitmap doInBackground(Bitmap... params) {

			String response;
			// Any exception, including a decode failure, ends the loop; a new task is needed to
			// resume, and can be started once it has ended.
			try {
				// Each pass makes one getImageBinary64 call. A null or empty response is skipped
				// and the call is retried at once.
				while (loopTerminator && isShown() && activity.getPager().getCurrentItem() == 1) { // until cleared or the camera page is left
					// The response is Base64 text; it is turned into UTF-8 bytes and decoded to
					// image bytes.
					response = deviceController.getImageBinary64(deviceid);
					if (!StringUtils.isEmpty(response)) {
						byte[] decodedIcon = Base64.decode(response
								.getBytes("utf-8"), Base64.DEFAULT);
						// The target size is the controls layout's current width and V200dip in
						// pixels. It is passed to CustomBitmap along with the decoded bytes.
						reqWidth = controls.getWidth();
						reqHeight = getResources().getDimensionPixelSize(
								R.dimen.V200dip);
						// This local bmp is not the task's field; the field changes only in
						// onProgressUpdate.
						Bitmap bmp = CustomBitmap.getDeviceHeightWidthBitmap(
								decodedIcon, 0, decodedIcon.length, reqWidth,
								reqHeight);
						publishProgress(bmp);
						// frames come at most every 200 ms; the wait is here, off the UI thread
						Thread.sleep(200);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// the loop has ended: a new task may be started
			isRunning = false;
		}

		@Override
		protected void onCancelled(Bitmap result) {
			// After cancel, Android calls onCancelled instead of onPostExecute once doInBackground
			// returns, so isRunning is cleared on both paths.
			isRunning = false;
		}
	}

	/**
	 * Recycles the bitmap behind cameraScreen's current drawable, if that drawable is a
	 * BitmapDrawable. onProgressUpdate calls it just before setImageBitmap replaces the image. Any
	 * exception is logged.
	 */
	public void recycleBitmap() {
		try {
			Drawable drawable = cameraScreen.getDrawable();
			if (drawable instanceof BitmapDrawable) {
				BitmapDrawable d = ((BitmapDrawable) drawable);
				Bitmap bmp = d.getBitmap();
				bmp.recycle();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View clickedButton) {
		int clickedId = clickedButton.getId();
		if (clickedId == R.id.backZoneButton) {
			// The flag is cleared before StreamOff and cancel, so the loop ends at its next check
			// whether or not cancellation interrupts it. The switch to page 0 would also end the
			// loop's page check.
			loopTerminator = false;
			if (cameraScreen != null && deviceController.isNetworkAvailable()) {
				deviceController
						.sendCameraSwitchRequest(deviceid, "StreamOff", "");
			}
			try {
				stopAsyncTask();
			} catch (Exception e) {
			}
			CustomViewPager pager = activity.getPager();
			pager.setCurrentItem(0);
			removeView(cameraSwitchView);
		} else if (clickedId == R.id.left) {
			if (deviceController.isNetworkAvailable())
				deviceController.sendCameraSwitchRequest(deviceid, "Move",
						"Left");
		} else if (clickedId == R.id.up) {
			if (deviceController.isNetworkAvailable())
				deviceController.sendCameraSwitchRequest(deviceid, "Move", "Up");
		} else if (clickedId == R.id.down) {
			if (deviceController.isNetworkAvailable())
				deviceController.sendCameraSwitchRequest(deviceid, "Move",
						"Down");
		} else if (clickedId == R.id.right) {
			if (deviceController.isNetworkAvailable())
				deviceController.sendCameraSwitchRequest(deviceid, "Move",
						"Right");
		} else if (clickedId == R.id.plus) {
			if (deviceController.isNetworkAvailable())
				deviceController.sendCameraSwitchRequest(deviceid, "Zoom", "In");
		} else if (clickedId == R.id.minus) {
			if (deviceController.isNetworkAvailable())
				deviceController
						.sendCameraSwitchRequest(deviceid, "Zoom", "Out");
		} else if (clickedId == R.id.home_button) {
			if (deviceController.isNetworkAvailable())
				deviceController.sendCameraSwitchRequest(deviceid, "Zoom",
						"Home");
		} else if (clickedId == R.id.recorded_video) {
			// Polling stops while page 2 is shown. restreamListener's onBackInCamera restarts it.
			loopTerminator = false;
			try {
				CustomViewPager pager = activity.getPager();
				// This works only with HomeFragmentTabletPagerAdapter, and page 2 must be a
				// RecordedVideoFragmentTablet. A failed cast or other exception is logged, and the
				// page stays as it was.
				if (pager.getAdapter() instanceof HomeFragmentTabletPagerAdapter) {
					RecordedVideoFragmentTablet recordedVideoFragment = (RecordedVideoFragmentTablet) ((HomeFragmentTabletPagerAdapter) pager
							.getAdapter()).getItem(2);
					pager.setCurrentItem(2);
					recordedVideoFragment.setData(deviceName, deviceid);
					// Hands the fragment a listener, so it can resume this camera's polling when
					// the user comes back.
					recordedVideoFragment
							.setCustomRestreamListener(restreamListener);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (clickedId == R.id.refresh) {
			// Makes sure a polling task runs, then asks the device for a single-shot stream.
			runAsyncTaskIfNot();
			if (deviceController.isNetworkAvailable())
				deviceController.sendCameraSwitchRequest(deviceid, "StreamOneShot", "");
		} else if (clickedId == R.id.stream) {
			toggleStream();
		} else if (clickedId == R.id.snapshot) {
			// The device request and the local save both happen only when the network is up. The
			// local save stores whatever cameraScreen shows at that moment.
			if (deviceController.isNetworkAvailable()) {
				deviceController.sendCameraSwitchRequest(deviceid, "Snapshot",
						"1, 0.5");
				saveBitmapOnSDCard();
			}
		} else if (clickedId == R.id.preset) {
			Intent presetIntent = new Intent(activity,
					SpinnerSelectionActivity.class);
			// The picker's result goes to the activity's onActivityResult, keyed by PRESET; this
			// class does not read it.
			presetIntent.putExtra("flag", PRESET);
			presetIntent.putExtra("deviceid", deviceid);
			activity
					.startActivityForResult(presetIntent, PRESET);
			activity.overridePendingTransition(R.anim.slide_in_bottom,
					R.anim.no_anim);
		} else if (clickedId == R.id.rec) {
			Intent recIntent = new Intent(activity,
					SpinnerSelectionActivity.class);
			recIntent.putExtra("flag", RECORD);
			recIntent.putExtra("deviceid", deviceid);
			activity.startActivityForResult(recIntent, RECORD);
			activity.overridePendingTransition(R.anim.slide_in_bottom,
					R.anim.no_anim);
		}
	}
/**
 * 
 * stop the asyntask loading current bitmap
 */
	private void stopAsyncTask() {
		// The loop checks loopTerminator and the page, not cancellation, so callers clear loopTerminator
		// as well.
		if (isRunning)
			asynTask.cancel(true);
	}

	/*
	 * save current image in the Talverel/Surveillance folder on external storage
	 */
	private void saveBitmapOnSDCard() {
		// Saves the current frame as a JPEG under <external storage>/Talverel/Surveillance,
		// creating the folder if needed.
		String extStorageDirectory = Environment.getExternalStorageDirectory()
				.toString();
		// The folder is "<external storage>/Talverel/Surveillance".
		String saveImagePath = extStorageDirectory + "/Talverel/"
				+ "Surveillance";
		File myDir = new File(saveImagePath);
		// The scanner is notified only when the folder had to be created.
		if (!myDir.exists()) {
			myDir.mkdirs();
			activity
					.sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
									.parse(saveImagePath)));
		}
		boolean saveSuccess = true;
		Bitmap currentImageBitmap;
		if (cameraScreen != null) {
			Drawable drawable = cameraScreen.getDrawable();
			// No file is saved while the shown drawable shares its constant state with
			// R.drawable.unavailable, the placeholder image.
			if (!cameraScreen.getDrawable().getConstantState().equals(
					getResources().getDrawable(R.drawable.unavailable)
							.getConstantState())) {
				if (drawable != null) {
					if (drawable instanceof BitmapDrawable) {
						BitmapDrawable d = ((BitmapDrawable) drawable);
						currentImageBitmap = d.getBitmap();
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyyMMdd-hhmmss");
						// The file name comes from the current time with the pattern
						// yyyyMMdd-hhmmss, plus ".jpg".
						String formatedFileName = sdf.format(new Date());
						File finalFile = new File(saveImagePath + "/"
								+ formatedFileName + ".jpg");
						try {
							if (!finalFile.exists()) {
								finalFile.getParentFile().mkdirs();
							}
							finalFile.createNewFile();
							// Writes a JPEG at quality 100.
							currentImageBitmap.compress(Bitmap.CompressFormat.JPEG,
									100, new FileOutputStream(finalFile));
							// The media scan broadcast lets gallery apps list the new file.
							if (finalFile.exists()) {
								Uri uri = Uri.fromFile(finalFile);
								Intent scanFileIntent = new Intent(
										Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
										uri);
								activity.sendBroadcast(scanFileIntent);
							}
						} catch (FileNotFoundException e) {
							saveSuccess = false;
							e.printStackTrace();
						} catch (IOException e) {
							saveSuccess = false;
							e.printStackTrace();
						}
						// The toast shows only when neither exception was caught.
						if (saveSuccess)
							Toast.makeText(activity,
									"Snapshot " + formatedFileName + ".jpg"
											+ " created.", Toast.LENGTH_SHORT)
									.show();
					}
				}
			}
		}
	}
/**
 * 
 * toggle to start and stop the streaming for the particular device
 */
	private void toggleStream() {
		// isStreaming is flipped at the end in both branches, whatever the network state. The next
		// tap therefore sends the opposite request.
		if (isStreaming) {
			if (deviceController.isNetworkAvailable()) {
				deviceController
						.sendCameraSwitchRequest(deviceid, "StreamOff", "");
				loopTerminator = false;
			}
		} else {
			// Polling starts before the StreamOn request is sent.
			runAsyncTaskIfNot();
			if (deviceController.isNetworkAvailable()) {
				deviceController.sendCameraSwitchRequest(deviceid, "StreamOn",
						"2.0");
			}
		}
		isStreaming = !isStreaming;
	}
/**
 * onBackInCamera sets loopTerminator and builds a fresh task, since an AsyncTask can run only
 * once. Exceptions from execute are logged.
 */
RecordedVideoFragmentTablet.CustomRestreamListener restreamListener=new RecordedVideoFragmentTablet.CustomRestreamListener() {
	
	@Override
	public void onBackInCamera() {
		loopTerminator = true;
				try {
					asynTask = new LoadImageAsynTask();
					asynTask.execute();
				} catch (Exception e) {
					e.printStackTrace();

				}
	}
};
/**
 * The refresh button, bound and given its click listener in the constructor.
 */
Button refresh;
}
