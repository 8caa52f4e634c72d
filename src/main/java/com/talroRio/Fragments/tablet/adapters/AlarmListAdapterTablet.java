/*
 * Binds a list of alarm status strings to rows of the alarm list layout. Each row shows its
 * one-based position, a status taken from the string's first character and a condition taken from
 * its second character.
 */
package com.talroRio.Fragments.tablet.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talroRio.R;

import java.util.ArrayList;

public class AlarmListAdapterTablet extends BaseAdapter {
    private Activity mContext;

    /**
     * Entries are read character by character, so each entry shown needs at least two characters.
     */
    ArrayList<String> alarmList;


    /**
     * These hold the views of the row bound most recently, and getView looks them up again before
     * it writes to them.
     */
    TextView positionText;
    TextView status;
    TextView condition;

    public AlarmListAdapterTablet(Activity c, ArrayList<String> alarmList) {
        mContext = c;
        this.alarmList = alarmList;
    }

    public int getCount() {
        return alarmList.size();
    }

    public Object getItem(int position) {
        return alarmList.get(position);

    }

    public long getItemId(int position) {
        // Uses the index of the first equal string, so duplicate entries share an id: for ["!0",
        // "!0"], position 1 gets id 0.
        return alarmList.indexOf(getItem(position));
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        String string = (String) getItem(position);
        LayoutInflater mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null)
            convertView = mInflater.inflate(R.layout.alarm_list_item, null);

        if (convertView != null && string != null) {
            positionText = (TextView) convertView.findViewById(R.id.position);
            status = (TextView) convertView.findViewById(R.id.status);
            condition = (TextView) convertView
                    .findViewById(R.id.condition);

        }

        // Positions are zero-based, so row 0 shows "1".
        positionText.setText((position + 1) + "");
        // A leading '!' sets the status to unknown. Any other first character shows the row's
        // own "OK", also on a row reused from an unknown one.
        if (string.charAt(0) == '!') {
            status.setText(R.string.unknown);

        } else {
            status.setText("OK");
        }


        if (string.charAt(1) == '0') {
            condition.setText("Normal");

        } else if (string.charAt(1) == '8') {
            condition.setText("Violated");

        }


        return convertView;


    }
}
