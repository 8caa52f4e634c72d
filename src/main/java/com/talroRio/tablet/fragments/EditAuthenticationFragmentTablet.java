/*
 * Edits one saved domain, port and credentials entry and writes it back to the stored JSON list.
 * The caller must invoke setData after onActivityCreated, because setData needs the activity and
 * the bound views. setData loads the entry and fills the form. Save runs saveCredentials on a
 * background task, which updates the entry inside the parsed array and persists the whole array.
 * Back, cancel and done return the settings pager to page 2 and refresh the domain/port list
 * there.
 */
package com.talroRio.tablet.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.talroRio.AppSettings;
import com.talroRio.Fragments.tablet.adapters.SettingsFragmentPagerAdapterTablet;
import com.talroRio.R;
import com.talroRio.controllayouts.CommonMethods;
import com.talroRio.structures.DomainPortAuth;
import com.talroRio.tablet.MainActivityTablet;
import com.torrirel.util.CustomViewPager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditAuthenticationFragmentTablet extends Fragment implements
		View.OnClickListener {
	MainActivityTablet activity;
	Context context;
	View parentView;
	Resources resources;
	Button backButton;
	Button done;
	Button cancel;
	Button save;
	TextView domainNameHeader;
	ToggleButton authToggleButton;
	EditText domainEditText;
	EditText portEditText;
	EditText usernameEditText;
	EditText passwordEditText;
	TextView userName;
	TextView password;
	RelativeLayout header;
	/**
	 * jsonArray is parsed from AppSettings in setData; jsonObject is the element at position taken
	 * from that array.
	 */
	JSONArray jsonArray;
	JSONObject jsonObject;
	/**
	 * position indexes both the DomainPortAuth list and the JSON array; the two are assumed to be
	 * in the same order.
	 */
	int position;
	/**
	 * When true, saving also copies the entry into the top-level AppSettings values and marks it
	 * selected.
	 */
	boolean isSameDomainPort;
	/**
	 * Used only when isSameDomainPort is false, to choose which array entry keeps
	 * isCredObjSelected set to true.
	 */
	int selectedDomainIndex;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.fragment_edit_auth, null);

		return parentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (MainActivityTablet) getActivity();
		context = activity.getApplicationContext();
		resources = activity.getResources();

		backButton = (Button) parentView.findViewById(R.id.backButton);
		backButton.setOnClickListener(this);
		domainNameHeader = (TextView) parentView
				.findViewById(R.id.domainNameHeader);
		done = (Button) parentView.findViewById(R.id.doneButton);
		done.setOnClickListener(this);
		save = (Button) parentView.findViewById(R.id.save);
		save.setOnClickListener(this);
		cancel = (Button) parentView.findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		authToggleButton = (ToggleButton) parentView
				.findViewById(R.id.toggleButton1);
		authToggleButton.setOnClickListener(this);
		domainEditText = (EditText) parentView
				.findViewById(R.id.domainEditText);
		portEditText = (EditText) parentView.findViewById(R.id.portEditText);
		usernameEditText = (EditText) parentView
				.findViewById(R.id.usernameEditText);
		passwordEditText = (EditText) parentView
				.findViewById(R.id.passwordEditText);
		userName = (TextView) parentView.findViewById(R.id.userNameTextView);
		password = (TextView) parentView.findViewById(R.id.passwordTextView);
		domainNameHeader.setText(R.string.edit);
		header = (RelativeLayout) parentView.findViewById(R.id.header);
		// Runs once, as soon as the views are bound, using whatever width the header reports at
		// that moment.
		centerHeader();
	}

	private void centerHeader() {
		int width = header.getWidth();
		Paint p = new Paint();
		p.setTextSize(getResources().getDimension(R.dimen.V13dip));

		// The space reserved for the back button is its label measured at V13dip text size plus
		// V50dip of padding; that offset and the header width go to setTextToCenter.
		int buttonWidth = ((int) p.measureText(backButton.getText().toString()))
				+ ((int) getResources().getDimension(R.dimen.V50dip));

		new CommonMethods().setTextToCenter(context, domainNameHeader,
				(String) domainNameHeader.getText(), width, buttonWidth);
	}

	public void setData(ArrayList<DomainPortAuth> domainPortAuthList,
			int position, boolean isSameDomainPort, int selectedDomainIndex) {
		DomainPortAuth domainPortAuth = null;
		try {
			this.position = position;
			this.isSameDomainPort = isSameDomainPort;
			this.selectedDomainIndex = selectedDomainIndex;

			// The stored JSON is parsed again on each call, so edits start from what is currently
			// persisted.
			jsonArray = new JSONArray(AppSettings.getDPJSON(activity));
			// org.json returns the object held in the array, so later puts on jsonObject change
			// jsonArray, which saveCredentials serializes.
			jsonObject = jsonArray.getJSONObject(position);
			domainPortAuth = domainPortAuthList.get(position);
			domainEditText.setText(domainPortAuth.getDomainName());
			portEditText.setText(domainPortAuth.getPortNumber());
			if (domainPortAuth.isAuthenticationOn()) {
				authToggleButton.setChecked(true);
			} else {
				authToggleButton.setChecked(false);
			}

			usernameEditText.setText(domainPortAuth.getUsername());
			passwordEditText.setText(domainPortAuth.getPassword());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Placed after the try, so the credential fields follow the toggle state even when loading
		// fails.
		setUserNameAndPassword();
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.backButton || viewId == R.id.cancel
				|| viewId == R.id.doneButton) {
			try {
				CustomViewPager viewPager = activity.getSettingsFragmentPager();
				// Page 2 of the settings pager is where DomainPortFragmentTablet is shown; its
				// setData reloads the list so edits appear there.
				viewPager.setCurrentItem(2);
				if (viewPager.getAdapter() instanceof SettingsFragmentPagerAdapterTablet) {
					DomainPortFragmentTablet domainPortFragmentTablet = (DomainPortFragmentTablet) ((SettingsFragmentPagerAdapterTablet) viewPager
							.getAdapter()).getItem(2);
					domainPortFragmentTablet.setData();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (viewId == R.id.save) {
			// An AsyncTask instance can execute only once, so each save click creates a new one.
			SaveCredAsyntask saveCred = new SaveCredAsyntask();
			saveCred.execute();
		} else if (viewId == R.id.toggleButton1) {
			setUserNameAndPassword();
		}
	}

	private void saveCredentials() {
		try {
			// Rewrites the flag on every entry before the edited one is updated. For example, with
			// three entries and selectedDomainIndex 1, entry 1 gets true and entries 0 and 2 get
			// false.
			if (!isSameDomainPort) {
				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject object = (JSONObject) jsonArray.get(i);
					if (i == selectedDomainIndex) {
						object.put("isCredObjSelected", true);
					} else {
						object.put("isCredObjSelected", false);
					}
				}
			}
			if (jsonObject != null) {
				// The id is rewritten to match the entry's index in the array.
				jsonObject.put("id", position);
				jsonObject.put("domain", domainEditText.getText().toString());
				jsonObject.put("port", portEditText.getText().toString());
				// Only the active entry also writes domain, port and auth flag (and, below, username
				// and password) to the top-level settings.
				if (isSameDomainPort) {
					AppSettings.setDomain(context, domainEditText.getText()
							.toString());
					AppSettings.setPort(context, portEditText.getText()
							.toString());
					AppSettings.setAuthenticationOn(context,
							authToggleButton.isChecked());
					jsonObject.put("isCredObjSelected", true);
				} else {
					jsonObject.put("isCredObjSelected", false);
				}
				jsonObject.put("isAuthenticationOn",
						authToggleButton.isChecked());
				jsonObject.put("username", usernameEditText.getText()
						.toString());
				jsonObject.put("password", passwordEditText.getText()
						.toString());

				if (isSameDomainPort) {
					AppSettings.setUserName(context, usernameEditText.getText()
							.toString());
					AppSettings.setPassword(context, passwordEditText.getText()
							.toString());
				}
				// The whole array is persisted, so flag changes made to other entries are saved
				// together with this one.
				AppSettings.setDPJSON(context, jsonArray.toString());
				AppSettings.setDPJSONSet(context, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * onPreExecute shows a non-cancelable dialog on the UI thread, doInBackground runs
	 * saveCredentials on a worker thread, and onPostExecute dismisses the dialog and shows a
	 * toast.
	 */
	class SaveCredAsyntask extends AsyncTask<Void, Void, Void> {
		/**
		 * The dialog is created when the task is constructed and is tied to the hosting activity.
		 */
		ProgressDialog progressDialog = new ProgressDialog(activity);

		@Override
		protected void onPreExecute() {
			String message = getString(R.string.saving);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(message);
			if (progressDialog != null && !progressDialog.isShowing()) {
				progressDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			saveCredentials();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The confirmation toast appears only if the dialog is still showing at this point.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				String settingSavedMsg = getString(R.string.settings_saved);
				Toast.makeText(activity, settingSavedMsg, Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

	/**
	 * Turning authentication on enables the username and password fields and shows them and their
	 * labels in black; turning it off disables them and greys them with greyColorAuthScreen.
	 */
	private void setUserNameAndPassword() {
		if (authToggleButton.isChecked()) {
			usernameEditText.setEnabled(true);
			passwordEditText.setEnabled(true);
			usernameEditText.setTextColor(resources
					.getColor(android.R.color.black));
			passwordEditText.setTextColor(resources
					.getColor(android.R.color.black));
			userName.setTextColor(resources.getColor(android.R.color.black));
			password.setTextColor(resources.getColor(android.R.color.black));
		} else {
			usernameEditText.setEnabled(false);
			passwordEditText.setEnabled(false);
			usernameEditText.setTextColor(resources
					.getColor(R.color.greyColorAuthScreen));
			passwordEditText.setTextColor(resources
					.getColor(R.color.greyColorAuthScreen));
			userName.setTextColor(resources
					.getColor(R.color.greyColorAuthScreen));
			password.setTextColor(resources
					.getColor(R.color.greyColorAuthScreen));
		}
	}
}
