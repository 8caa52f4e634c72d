/*
 * Base for device control pages: a relative layout that each page fills through setData and later
 * updates from stored status through refreshData.
 */
package com.talroRio.controllayouts;

import android.content.Context;
import android.widget.RelativeLayout;

import com.talroRio.database.DetailsListItem;

public abstract class BaseLayout extends RelativeLayout {

	public BaseLayout(Context context) {
		super(context);
	}

	public abstract void setData(DetailsListItem detailsListItem, String zoneName);
	public abstract void refreshData();
}
