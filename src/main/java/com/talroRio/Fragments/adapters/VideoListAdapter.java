/*
 * Feeds a list view with one row per video name. getCount reports the list size, and getView
 * writes getItem's string into the videoName text of a row layout, reusing the row it is given
 * when there is one. A null list gives zero rows, so the list view shows nothing.
 */
package com.talroRio.Fragments.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talroRio.R;

import java.util.ArrayList;

/**
 * Recorded video file names. A null list (demo mode) shows as empty.
 */
public class VideoListAdapter extends BaseAdapter {
	private Activity mContext;
	ArrayList<String> videoList;

	public VideoListAdapter(Activity c, ArrayList<String> list) {
		this.mContext = c;
		videoList = list;
	}

	public int getCount() {
		return videoList == null ? 0 : videoList.size();
	}

	public Object getItem(int pos) {
		return videoList.get(pos);
	}

	public long getItemId(int pos) {
		// The id is the first index of an equal name, so equal file names share an id: names a, b,
		// a give ids 0, 1, 0.
		return videoList.indexOf(getItem(pos));
	}

	@SuppressLint("InflateParams")
	public View getView(int pos, View view, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (view == null) {
			// Inflated with no parent, so the row's root layout params from the XML are not
			// applied against the list.
			view = mInflater.inflate(R.layout.video_list_item, null);
		}
		((TextView) view.findViewById(R.id.videoName)).setText((String) getItem(pos));
		return view;
	}
}
