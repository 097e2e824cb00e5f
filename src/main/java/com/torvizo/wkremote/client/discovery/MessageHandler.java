/*
 * Runs as the client's Handler callback and turns messages queued by the receive thread into event
 * bus posts or a text callback. Device records, name info and heartbeat objects in obj are posted
 * as they are. Messages that carry only args are wrapped in small event objects first. A what
 * value not listed here returns false, so the Handler can deal with it itself.
 */
package com.torvizo.wkremote.client.discovery;

import android.os.Handler;
import android.os.Message;

import com.torvizo.core.protocol.DeviceNameInfo;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.event.EventBusHolder;
import com.torvizo.wkremote.client.event.type.EmptyMarker;
import com.torvizo.wkremote.client.event.type.IntCounter;
import com.torvizo.wkremote.client.event.type.IntPair;
import com.torvizo.wkremote.client.event.type.IntRange;
import com.torvizo.wkremote.client.poweroff.DeviceNameStore;

import java.lang.ref.WeakReference;

final class MessageHandler implements Handler.Callback {
	final RemoteClient owner;

	MessageHandler(RemoteClient owner) {
		this.owner = owner;
	}

	@Override
	public final boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 2080:
			DeviceInfo dev = (DeviceInfo) msg.obj;
			EventBusHolder.getBus().post(dev);
			return true;
		case 2098:
			DeviceInfo obj = (DeviceInfo) msg.obj;
			EventBusHolder.getBus().post(obj);
			return true;
		case 2096:
			DeviceInfo dev2 = (DeviceInfo) msg.obj;
			EventBusHolder.getBus().post(dev2);
			return true;
		case 2099:
			DeviceNameInfo info = (DeviceNameInfo) msg.obj;
			// Name info updates the shared name store before subscribers get the event, keyed by
			// text2 with text1 as the value.
			DeviceNameStore.getInstance().put(info.text2, info.text1);
			EventBusHolder.getBus().post(msg.obj);
			return true;
		case 2101:
			EventBusHolder.getBus().post(new IntRange(msg.arg1, msg.arg2));
			return true;
		case 2103:
			EventBusHolder.getBus().post(msg.obj);
			return true;
		case 2102:
			EventBusHolder.getBus().post(new IntPair(msg.arg1, msg.arg2));
			return true;
		case 2104:
			IntCounter ic = new IntCounter();
			ic.value = msg.arg1;
			EventBusHolder.getBus().post(ic);
			return true;
		case 2100:
			EventBusHolder.getBus().post(new EmptyMarker());
			return true;
		case 2087:
			// The callback is held weakly, so the message is consumed and nothing is called when
			// the listener is cleared or collected, or when the message has no text.
			WeakReference<RemoteClient.StringCallback> reference = owner.callback;
			RemoteClient.StringCallback cb = reference != null ? reference.get() : null;
			if (msg.obj != null && cb != null) {
				cb.onText((String) msg.obj);
			}
			return true;
		}
		return false;
	}
}
