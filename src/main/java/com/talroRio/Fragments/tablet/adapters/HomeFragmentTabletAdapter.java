/*
 * Binds zones to rows of a two-part tablet list item that has a header block for top-level zones
 * and a plain block for child zones. getView shows one block and hides the other, then fills in
 * the zone name. It loads the zone's icon from the app assets and falls back to the launcher icon
 * when the zone has no image. The bound zone is stored as the row's tag so code holding the row
 * view can read it back.
 */
package com.talroRio.Fragments.tablet.adapters;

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

public class HomeFragmentTabletAdapter extends BaseAdapter {
    private Activity mContext;
    ArrayList<Zone> zoneList;
    TextView textView;
    ImageView imageView;
    /**
     * Taken from the activity once and reused for every icon lookup.
     */
    AssetManager assetManager;
    public HomeFragmentTabletAdapter(Activity c, ArrayList<Zone> zoneList) {
        mContext = c;
        this.zoneList = zoneList;
        assetManager = c.getAssets();
    }

    public int getCount() {
        return zoneList.size();
    }

    public Object getItem(int position) {
        return zoneList.get(position);

    }

    public long getItemId(int position) {
        return zoneList.indexOf(getItem(position));
    }

    @SuppressLint("NewApi")
    public View getView(int position, View convertView, ViewGroup parent) {
        Zone zone = (Zone) getItem(position);
        LayoutInflater mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null)
            convertView = mInflater.inflate(R.layout.zone_list_item_tablet, null);

        // Every row starts in header form because a recycled view may still have the plain block
        // showing. A zone with id -1 is left in this form with nothing filled in.
        convertView.findViewById(R.id.relativeListHeader).setVisibility(View.VISIBLE);
        convertView.findViewById(R.id.relativeList).setVisibility(View.GONE);
        try {
            if (zone.getZoneId() != -1) {
                // Top-level zones use the header row, child zones the plain row
                if (zone.getParentZoneId() == -1) {
                    if (convertView != null && zone != null) {
                        textView = (TextView) convertView.findViewById(R.id.zoneNameHeader);
                        imageView = (ImageView) convertView.findViewById(R.id.zoneHeaderIcon);
                        textView.setText(zone.getZoneName());

                        // StringUtils.isEmpty is true for both null and "", so in either case the
                        // row shows the launcher icon.
                        if (!StringUtils.isEmpty(zone.getImage())) {

                            try {
                                String imageUri = zone.getImage();

                                // The asset name is built from the image value, so an image of
                                // "Kitchen" opens "Zone Kitchen.png". A missing asset throws
                                // IOException, which is printed, and the icon keeps whatever it
                                // showed before.
                                InputStream ims = assetManager.open("Zone " + imageUri + ".png");
                                Drawable d = Drawable.createFromStream(ims, null);
                                ims.close();
                                imageView.setImageDrawable(d);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            imageView.setImageResource(R.drawable.ic_launcher);
                        }
                        // The tag is the zone itself, so code holding the row view can read back
                        // which zone it shows.
                        convertView.setTag(zone);

                    }
                } else {
                    // This reverses the default set above so that a child zone shows only the
                    // plain block.
                    convertView.findViewById(R.id.relativeListHeader).setVisibility(View.GONE);
                    convertView.findViewById(R.id.relativeList).setVisibility(View.VISIBLE);
                    if (convertView != null && zone != null) {
                        textView = (TextView) convertView.findViewById(R.id.zoneName);
                        imageView = (ImageView) convertView.findViewById(R.id.zoneIcon);
                        textView.setText(zone.getZoneName());

                        if (!StringUtils.isEmpty(zone.getImage())) {
                            try {
                                String imageUri = zone.getImage();

                                InputStream ims = assetManager.open("Zone " + imageUri + ".png");
                                Drawable d = Drawable.createFromStream(ims, null);
                                ims.close();
                                imageView.setImageDrawable(d);

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            imageView.setImageResource(R.drawable.ic_launcher);
                        }

                        convertView.setTag(zone);

                    }
                }
            }
        } catch (Exception e) {
            // Any other exception during binding is printed, and the row is still returned in
            // whatever state it reached.
            e.printStackTrace();
        }
        return convertView;

    }
}
