/*
 * Lets the user edit one domain, port and credential entry stored as a JSON array in AppSettings,
 * then write it back. setData re-reads the stored array, keeps a reference to the object at the
 * given position, and fills the fields from the matching list item. Save runs saveCredentials on
 * an AsyncTask, which changes that same JSONObject in place and then stores the whole array
 * string; when isSameDomainPort is set it also writes domain, port, auth flag and credentials to
 * the live settings. Done, cancel and back return the settings pager to index 2 and reload
 * DomainPortFragment. setData writes into views bound in onActivityCreated, so it must run after
 * that.
 */
package com.talroRio.fragment;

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
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.talroRio.AppSettings;
import com.talroRio.Fragments.adapters.SettingsFragmentPagerAdapter;
import com.talroRio.PhoneActivity;
import com.talroRio.R;
import com.talroRio.controllayouts.CommonMethods;
import com.talroRio.structures.DomainPortAuth;
import com.torrirel.util.CustomViewPager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditAuthenticationFragment extends Fragment implements
		View.OnClickListener {
	ToggleButton authToggleButton;
	Button backButton, done, cancel, save;
	EditText domainEditText, portEditText, usernameEditText, passwordEditText;
	TextView domainNameHeader, userName, password;
	PhoneActivity activity;
	Context context;
	Resources resources;
	/**
	 * jsonObject is taken from jsonArray in setData, so edits to it appear when jsonArray is
	 * serialized in saveCredentials.
	 */
	JSONArray jsonArray;
	JSONObject jsonObject;
	/**
	 * position indexes both the list passed to setData and the stored JSON array, and is saved as
	 * the entry's "id"; selectedDomainIndex picks which entry is flagged isCredObjSelected when
	 * the edited entry is not the active one.
	 */
	int position, selectedDomainIndex;
	boolean isSameDomainPort;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.fragment_edit_auth, null);
		return parentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (PhoneActivity) getActivity();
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
		domainEditText = (EditText) parentView.findViewById(R.id.domainEditText);
		portEditText = (EditText) parentView.findViewById(R.id.portEditText);
		usernameEditText = (EditText) parentView
				.findViewById(R.id.usernameEditText);
		passwordEditText = (EditText) parentView
				.findViewById(R.id.passwordEditText);
		userName = (TextView) parentView.findViewById(R.id.userNameTextView);
		password = (TextView) parentView.findViewById(R.id.passwordTextView);
		domainNameHeader.setText(R.string.edit);
		// Runs after the header text is set, because centerHeader measures and re-centers that
		// text.
		centerHeader();
	}

	// Centers the header text in the space left beside the back button
	private void centerHeader() {
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		int backButtonWidth = 0;
		Paint paint = new Paint();
		paint.setTextSize(getResources().getDimension(R.dimen.V13dip));
		// The reserved width is the back button's label measured at the V13dip text size plus the
		// V50dip dimension; for example, a 40 px label and a 100 px dimension reserve 140 px.
		backButtonWidth += (int) paint.measureText(backButton.getText()
				.toString());
		backButtonWidth += (int) getResources().getDimension(R.dimen.V50dip);
		new CommonMethods().setTextToCenter(context, domainNameHeader,
				(String) domainNameHeader.getText(), screenWidth,
				backButtonWidth);
	}

	public void setData(ArrayList<DomainPortAuth> list, int position,
			boolean isSameDomainPort, int selectedDomainIndex) {
		try {
			this.position = position;
			this.isSameDomainPort = isSameDomainPort;
			this.selectedDomainIndex = selectedDomainIndex;
			// The array is parsed fresh from settings on each call, so unsaved edits from an
			// earlier visit are dropped; org.json throws JSONException for an index past the end,
			// and the catch then skips filling the fields.
			jsonArray = new JSONArray(AppSettings.getDPJSON(activity));
			jsonObject = jsonArray.getJSONObject(position);

			// Assumes the list and the stored JSON array hold entries in the same order.
			DomainPortAuth obj = list.get(position);

			domainEditText.setText(obj.getDomainName());
			portEditText.setText(obj.getPortNumber());
			if (obj.isAuthenticationOn()) {
				authToggleButton.setChecked(true);
			} else
				authToggleButton.setChecked(false);

			usernameEditText.setText(obj.getUsername());
			passwordEditText.setText(obj.getPassword());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Outside the try, so the credential fields match the toggle even when parsing failed.
		setUserNameAndPassword();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.doneButton || id == R.id.cancel || id == R.id.backButton) {
			try {
				CustomViewPager viewPager = activity.getSettingsPager();
				// The page is switched first, and the DomainPortFragment at the same index is then
				// told to reload from settings.
				viewPager.setCurrentItem(2);
				if (viewPager.getAdapter() instanceof SettingsFragmentPagerAdapter) {
					DomainPortFragment domainPortFragment = (DomainPortFragment) ((SettingsFragmentPagerAdapter) viewPager
							.getAdapter()).getItem(2);
					domainPortFragment.setData();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (id == R.id.save) {
			// A new task is built per click because an AsyncTask instance can be executed only
			// once.
			new SaveCredAsyntask().execute();
		} else if (id == R.id.toggleButton1) {
			// The toggle has already flipped its checked state by the time onClick runs, so this
			// reads the new state.
			setUserNameAndPassword();
		}
	}

	private void saveCredentials() {
		try {
			if (!isSameDomainPort) {
				// For a non-active entry, only the entry at selectedDomainIndex is flagged; for
				// example, with index 0 and three entries, entry 0 gets true and entries 1 and 2
				// get false.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = (JSONObject) jsonArray.get(i);
					if (i == selectedDomainIndex) {
						obj.put("isCredObjSelected", true);
					} else {
						obj.put("isCredObjSelected", false);
					}
				}
			}
			// jsonObject stays null if setData never ran or failed to parse, and then nothing is
			// written.
			if (null != jsonObject) {
				jsonObject.put("id", position);
				jsonObject.put("domain", domainEditText.getText().toString());
				jsonObject.put("port", portEditText.getText().toString());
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
				// Username and password go to the live settings only for the active entry.
				if (isSameDomainPort) {
					AppSettings.setUserName(context, usernameEditText.getText()
							.toString());
					AppSettings.setPassword(context, passwordEditText.getText()
							.toString());
				}
				// The whole array is written in one string, so the selection flags from the loop
				// and this entry's fields are stored together.
				AppSettings.setDPJSON(context, jsonArray.toString());
				AppSettings.setDPJSONSet(context, true);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setUserNameAndPassword() {
		// Checked enables both fields and colors fields and labels black; unchecked disables them
		// and greys all four.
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

	class SaveCredAsyntask extends AsyncTask<Void, Void, Void> {
		/**
		 * The dialog is built when the task is constructed, so activity must already be set.
		 */
		ProgressDialog progressDialog = new ProgressDialog(activity);

		@Override
		protected void onPreExecute() {
			String message = getString(R.string.saving);
			// Not cancelable, so the user cannot dismiss it while the save is running.
			progressDialog.setCancelable(false);
			progressDialog.setMessage(message);
			if (progressDialog != null && !progressDialog.isShowing()) {
				progressDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs on a background thread; the dialog shown in onPreExecute stays up until
			// onPostExecute.
			saveCredentials();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The saved toast appears only if the dialog was still showing.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				String message = getString(R.string.settings_saved);
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Set in onCreateView and read by onActivityCreated to find every child view.
	 */
	View parentView;
}
