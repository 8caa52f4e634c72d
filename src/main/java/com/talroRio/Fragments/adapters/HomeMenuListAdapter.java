/*
 * Builds the rows of a Zone list from one layout that has a header section and a child section.
 * Zones with parent id -1 fill the header section, and every other zone fills the child section.
 * Icons are read from the app's assets as "Zone <image>.png", with the launcher icon used when the
 * zone has no image name. Each filled row is tagged with its Zone, so code that gets the view can
 * recover the entry.
 */
package com.talroRio.Fragments.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talroRio.R;
import com.talroRio.database.Zone;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

@SuppressLint("ViewHolder") 
public class HomeMenuListAdapter extends BaseAdapter {
	private Activity mContext;
	/**
	 * Taken once from the activity and used on every row to open icon files by name.
	 */
	AssetManager assetManager;
	ArrayList<Zone> zoneList ;
	TextView textView;
	ImageView imageView;
	
	
	public HomeMenuListAdapter(Activity c, ArrayList<Zone> list) {
		this.mContext = c;
		zoneList=list;
		assetManager = c.getAssets();
		
	}

	public int getCount() {
		return zoneList.size();
	}

	public Object getItem(int pos) {
		return zoneList.get(pos);

	}

  

	public long getItemId(int pos) {
		return zoneList.indexOf(getItem(pos));
	}
	

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public View getView(int pos, View view, ViewGroup parent) {
		Zone zone = (Zone) getItem(pos);

		
		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (view == null) {
			view = mInflater.inflate(R.layout.zone_list_item,
					null);
		}
		
		// Resets to the header layout, because a recycled view may still show the child section
		// from an earlier row.
		view.findViewById(R.id.relativeListHeader).setVisibility(View.VISIBLE);
		view.findViewById(R.id.relativeList).setVisibility(View.GONE);
		
		// A zone id of -1 skips all filling, so that row shows the header section with whatever
		// text and icon the recycled or new view already holds, and it gets no tag.
		if(zone.getZoneId()!=-1){
			// A parent id of -1 marks a top-level zone, drawn in the header section.
			if(zone.getParentZoneId()==-1){
				if (view != null && zone != null) {
					textView = (TextView) view.findViewById(R.id.zoneNameHeader);
					 imageView = (ImageView) view.findViewById(R.id.zoneHeaderIcon);	
					textView.setText(zone.getZoneName());
					
					if(!StringUtils.isEmpty(zone.getImage())){
					try {
						String image = zone.getImage();
						// For image "Kitchen" this opens the asset "Zone Kitchen.png"; if the file
						// is missing, the IOException is printed and the icon keeps its previous
						// picture.
						InputStream stream = assetManager
								.open("Zone " + image + ".png");
						Drawable d = Drawable.createFromStream(stream,
								null);
						// The stream is closed only after createFromStream has read it fully into
						// the drawable.
						stream.close();
						imageView.setImageDrawable(d);
					} catch (IOException ex) {
						ex.printStackTrace();
					}}else{
						imageView.setImageResource(R.drawable.ic_launcher);
					}
					// The tag lets later code read the row's Zone straight from the view.
					view.setTag(zone);

				}

			} else {
				// Child zones hide the header section and show the indented child section instead.
				view.findViewById(R.id.relativeListHeader).setVisibility(View.GONE);
				view.findViewById(R.id.relativeList).setVisibility(View.VISIBLE);

				if (view != null && zone != null) {
					textView = (TextView) view.findViewById(R.id.zoneName);
					imageView = (ImageView) view.findViewById(R.id.zoneIcon);
					textView.setText(zone.getZoneName());
					if(!StringUtils.isEmpty(zone.getImage())){
					try {
						String image = zone.getImage();
						InputStream stream = assetManager
								.open("Zone " + image + ".png");
						Drawable d = Drawable.createFromStream(stream,
								null);
						stream.close();
						imageView.setImageDrawable(d);
					} catch (IOException ex) {
						ex.printStackTrace();
					}}else{
						// An empty or null image name falls back to the launcher icon, because
						// StringUtils.isEmpty treats both alike.
						imageView.setImageResource(R.drawable.ic_launcher);
					}
					view.setTag(zone);
				}
			}
		}
		
		
		
		
		
		return view;
	}
}
