/*
 * Parcelable creator that rebuilds TitleIndicator.ScrolledTabInfo from a parcel and makes typed
 * arrays of it; ScrolledTabInfo exposes it as CREATOR.
 */
package com.torvizo.wkremote.client.widget;

import android.os.Parcel;
import android.os.Parcelable;

final class ScrolledTabInfoCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel in) {
		return new TitleIndicator.ScrolledTabInfo(in);
	}

	@Override
	public final Object[] newArray(int size) {
		return new TitleIndicator.ScrolledTabInfo[size];
	}
}
