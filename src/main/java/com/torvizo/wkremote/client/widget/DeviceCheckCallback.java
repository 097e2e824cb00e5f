package com.torvizo.wkremote.client.widget;

import android.widget.Toast;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.api.VersionChecker.ResultCallback;
import com.torvizo.wkremote.client.discovery.RemoteClient;

/**
 * Opens or installs the TV's file manager when no update is needed, or asks the user to connect
 * first.
 */
final class DeviceCheckCallback implements ResultCallback {

	final DrawerButtonsFragment.DrawerAdapter owner;

	DeviceCheckCallback(DrawerButtonsFragment.DrawerAdapter owner) {
		this.owner = owner;
	}

	@Override
	public final void onResult(boolean shouldUpdate) {
		if (!shouldUpdate) {
			RemoteClient.getInstance();
			if (RemoteClient.getDevice() != null) {
				this.owner.fragment.installFileManager();
			} else if (this.owner.fragment.getActivity() != null) {
				// Like the other callbacks this branch checks getActivity for null
				// before building the toast.
				Toast.makeText(
						this.owner.fragment.getActivity(),
						this.owner.fragment.getActivity().getString(R.string.txt_device_is_null_connect_first),
						Toast.LENGTH_SHORT
				).show();
			}
		}
	}
}
