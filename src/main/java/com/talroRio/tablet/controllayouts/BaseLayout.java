/*
 * An abstract RelativeLayout base for device panels: subclasses fill themselves in setData and
 * reload their status in refreshData.
 */
package com.talroRio.tablet.controllayouts;

import android.content.Context;
import android.widget.RelativeLayout;

import com.talroRio.database.DetailsListItem;

public abstract class BaseLayout extends RelativeLayout 
{
	public BaseLayout(Context context)
	{
		super(context);
	}
	public abstract void setData(DetailsListItem detailsListItem, String zoneName);
	public abstract void refreshData();
}
