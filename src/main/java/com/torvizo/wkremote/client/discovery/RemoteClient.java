/*
 * Singleton UDP client that finds devices by broadcast and exchanges packets with the chosen
 * device. Outgoing packets go through send, which writes each one as a 24-byte header plus payload
 * on a background task and then returns it to Packet's shared pool. A receive thread parses
 * incoming datagrams and forwards them as Handler messages, which MessageHandler turns into
 * events. Discovery and text replies are taken from any sender, while state messages are taken
 * only from the address DeviceManager holds. The first getInstance call creates the client, its
 * socket and the receive thread.
 */
package com.torvizo.wkremote.client.discovery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.torvizo.core.protocol.DeviceNameInfo;
import com.torvizo.common.data.HeartBeatData;
import com.torvizo.core.protocol.Packet;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.device.DeviceManager;
import com.torvizo.wkremote.client.device.DeviceParser;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 远程控制客户端，通过 UDP 与设备通信
 */
public class RemoteClient {
	/**
	 * 设备端口号
	 */
	public static int devicePort = 12305;
	/**
	 * 另一个广播目标端口号
	 */
	public static int listenPort = 12303;

	static RemoteClient instance;

	/**
	 * 获取实例
	 */
	public static RemoteClient getInstance() {
		// A thread that waited on the lock checks again inside it, so it does not build a second
		// client.
		if (instance == null) {
			synchronized (RemoteClient.class) {
				if (instance == null) {
					instance = new RemoteClient();
				}
			}
		}
		// Runs on every access, so if both socket attempts failed earlier, each later getInstance
		// tries again to open one.
		return instance.ensureSocket();
	}

	/**
	 * 文本回调函数
	 */
	public interface StringCallback {
		void onText(String t);
	}

	/**
	 * Receives the text of 2087 messages; held weakly so the client does not keep the listener
	 * alive.
	 */
	public WeakReference<StringCallback> callback;

	/**
	 * Cached app version; 0 means not read yet or the read failed, so getVersionCode retries in
	 * that case.
	 */
	private int versionCode = 0;

	/**
	 * Does nothing without a context, a nonzero Wi-Fi address or a broadcast address derived from
	 * it.
	 */
	public final void connect(Context context) {
		if (context == null) {
			return;
		}
		InetAddress local = null;
		int ip = NetUtils.getWifiIpAddress(context);
		if (ip != 0) {
			local = NetUtils.intToAddress(ip);
		}
		if (local != null) {
			InetAddress broadcast = NetUtils.getBroadcastAddress(local);
			if (broadcast != null) {
				int version = getVersionCode(context);
				// The packet to devicePort carries the app version in arg1; the one to listenPort
				// carries 0.
				send(discoveryPacket(broadcast, devicePort, version));
				send(discoveryPacket(broadcast, listenPort, 0));
				// SendTask clears and pools each packet after sending, so every delayed resend
				// gets its own fresh Packet objects.
				handler.postDelayed(new DoubleSendRunnable(this, discoveryPacket(broadcast, devicePort, version),
						discoveryPacket(broadcast, listenPort, 0)), 500);
				// Discovery goes out three times: both ports now and again at 500 ms, then
				// devicePort alone at 1000 ms.
				handler.postDelayed(new DelayedSendRunnable(this, discoveryPacket(broadcast, devicePort, version)), 1000);
			}
		}
	}

	/**
	 * Builds the packet with new rather than taking one from the pool; arg2 and length stay as
	 * Packet's constructor leaves them.
	 */
	private Packet discoveryPacket(InetAddress broadcast, int port, int arg1) {
		Packet p = new Packet(broadcast, port);
		p.type = 2073;
		p.arg1 = arg1;
		return p;
	}

	/**
	 * 设置设备信息
	 */
	public static void setDevice(DeviceInfo device) {
		DeviceManager.getInstance().setDevice(device);
	}

	/**
	 * 获取设备信息
	 */
	public static DeviceInfo getDevice() {
		return DeviceManager.getInstance().device;
	}

	/**
	 * Shared by the send tasks and the receive thread; stays null if both attempts in ensureSocket
	 * fail.
	 */
	private DatagramSocket socket;

	/**
	 * On API 11 and later the send tasks run one after another on the client's own thread, so
	 * packets leave in the order they were sent (keys typed quickly stay in order).
	 */
	private final Executor sendExecutor = Executors.newSingleThreadExecutor();

	@SuppressLint("NewApi")
	public final void send(Packet packet) {
		// A packet without an address is dropped here, before any task is created.
		if (packet.address == null) {
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new SendTask().executeOnExecutor(sendExecutor, packet);
		} else {
			// executeOnExecutor is not available before API 11, so the default AsyncTask execute
			// is used there.
			new SendTask().execute(packet);
		}
	}

	private final class SendTask extends AsyncTask<Packet, Void, Void> {

		@Override
		protected Void doInBackground(Packet... packets) {
			Packet packet = packets[0];
			// The header is six 4-byte big-endian ints, so size is 24 plus the payload; a pointer
			// packet with 4 data bytes becomes a 28-byte datagram.
			int size = 24 + packet.length;
			ByteBuffer buffer = ByteBuffer.allocate(size);
			// 包头：两个固定标识、类型、两个参数和数据长度
			buffer.putInt(47123);
			buffer.putInt(20120222);
			buffer.putInt(packet.type);

			buffer.putInt(packet.arg1);
			buffer.putInt(packet.arg2);

			buffer.putInt(packet.length);
			// Only the first length bytes of data are copied, so a larger data array is allowed.
			if (packet.length > 0) {
				buffer.put(packet.data, 0, packet.length);
			}
			byte[] data = buffer.array();
			DatagramPacket p = new DatagramPacket(data, data.length, packet.address, packet.port);
			// A failed send is only printed; the packet is still cleared and pooled below.
			try {
				socket.send(p);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The pooled packet keeps no address, type, args or length from this send; data keeps
			// its array.
			packet.address = null;
			packet.port = 0;
			packet.type = 0;
			packet.arg1 = 0;
			packet.arg2 = 0;
			packet.length = 0;
			// 放回对象池，最多保留 50 个
			synchronized (Packet.poolLock) {
				// The pool is a linked list through next, guarded by poolLock; once it is full the
				// packet is left for garbage collection.
				if (Packet.poolSize < 50) {
					packet.next = Packet.pool;
					Packet.pool = packet;
					Packet.poolSize++;
				}
				return null;
			}
		}
	}

	private RemoteClient ensureSocket() {
		if (socket == null) {
			try {
				// Tries the fixed local port 12819 first; if binding fails, the second attempt
				// takes any free port.
				socket = new DatagramSocket(12819);
			} catch (SocketException e2) {
				e2.printStackTrace();
			}
			if (socket == null) {
				try {
					socket = new DatagramSocket();
				} catch (SocketException e2) {

					e2.printStackTrace();
				}
			}
			// The receive thread starts only once a socket exists, one thread for each socket
			// created here.
			if (socket != null) {
				new ReceiveThread().start();
			}
		}
		return this;
	}

	private final class ReceiveThread extends Thread {
		/**
		 * The socket cuts datagrams longer than 1024 bytes to fit this buffer.
		 */
		byte[] buffer = new byte[1024];
		boolean running = true;

		@Override
		public final void run() {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			// The same DatagramPacket and buffer are reused for every receive.
			while (running) {
				try {
					socket.receive(packet);
					byte[] data = packet.getData();
					Packet pac = Packet.parse(packet.getAddress(), packet.getPort(), data);
					if (pac != null) {
						InetAddress address = pac.address;
						// A packet whose parsed address is null is skipped before either switch.
						if (address == null) {
							continue;
						}
						Message msg;
						// These four types are handled from any sender; each goes to the handler
						// with its built object in obj.
						switch (pac.type) {
						case 2080:
							msg = Message.obtain(handler, 2080);
							msg.obj = DeviceParser.parse(pac);
							handler.sendMessage(msg);
							break;
						case 2096:
							msg = Message.obtain();
							msg.what = 2096;
							// Built from header fields alone: port from arg1, type 4, and version
							// 30 unless arg2 holds one. For example, arg2 0x05290012 has high bits
							// 0x529, which gives version 0x12 = 18.
							DeviceInfo d = DeviceInfo.fromAddress(pac.address);
							d.port = pac.arg1;
							d.type = 4;
							d.version = 30;
							// 高 16 位为 0x529 时，低 8 位是版本号
							if ((pac.arg2 >> 16) == 0x529) {
								d.version = pac.arg2 & 0xff;
							}
							// Without a payload the name is left as fromAddress set it.
							if (pac.length > 0) {
								d.name = new String(pac.data, Charset.forName("UTF-8"));
							}
							msg.obj = d;
							handler.sendMessage(msg);
							break;
						case 2098:
							msg = Message.obtain(handler, 2098);
							msg.obj = DeviceParser.parse(pac);
							handler.sendMessage(msg);
							break;
						case 2087:
							msg = Message.obtain(handler, 2087);
							if (pac.length > 0) {
								msg.obj = new String(pac.data, Charset.forName("UTF-8"));
							} else {
								msg.obj = null;
							}
							handler.sendMessage(msg);
							break;
						default:
							break;
						}
						// 以下消息只接受当前连接设备发来的
						if (address.equals(DeviceManager.getInstance().getDeviceAddress())) {
							switch (pac.type) {
							case 2101:
								msg = Message.obtain(handler, 2101, pac.arg1, pac.arg2);
								handler.sendMessage(msg);
								break;
							case 2102:
								msg = Message.obtain(handler, 2102, pac.arg1, pac.arg2);
								handler.sendMessage(msg);
								break;
							case 2103:
								// A payload that HeartBeatData turns into null sends no message.
								HeartBeatData hb = HeartBeatData.fromBytes(pac.data);
								if (hb != null) {
									msg = Message.obtain(handler, 2103, 0, 0, hb);
									handler.sendMessage(msg);
								}
								break;
							case 2104:
								int i = pac.arg1;
								msg = new Message();
								msg.what = 2104;
								msg.arg1 = i;
								handler.sendMessage(msg);
								break;
							case 2099:
								DeviceNameInfo d = null;
								// A payload shorter than its declared fields throws
								// BufferUnderflowException, and the name message is dropped.
								try {
									d = deserializeNameInfo(pac.data);
								} catch (BufferUnderflowException e) {
								}
								if (d != null) {
									msg = Message.obtain(handler, 2099, 0, 0, d);
									handler.sendMessage(msg);
								}
								break;
							case 2100:
								handler.sendEmptyMessage(2100);
								break;
							default:
								break;
							}
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 依次读取三段带长度前缀的文本和一个整数
	 */
	private DeviceNameInfo deserializeNameInfo(byte[] data) {
		DeviceNameInfo dev = new DeviceNameInfo();
		ByteBuffer receiveByte = ByteBuffer.wrap(data);
		// A text is read only when its length is 1 to 254. Otherwise no bytes are skipped, so the
		// next int is read right after the length. For example, length1 = 0 leaves text1 unset and
		// reads length2 from bytes 4 to 7.
		dev.length1 = receiveByte.getInt();
		if (dev.length1 < 255 && dev.length1 > 0) {
			byte[] byte1 = new byte[dev.length1];
			receiveByte.get(byte1);
			dev.text1 = new String(byte1, Charset.forName("UTF-8"));
		}
		dev.length2 = receiveByte.getInt();
		if (dev.length2 < 255 && dev.length2 > 0) {
			byte[] byte2 = new byte[dev.length2];
			receiveByte.get(byte2);
			dev.text2 = new String(byte2, Charset.forName("UTF-8"));
		}
		dev.length3 = receiveByte.getInt();
		if (dev.length3 < 255 && dev.length3 > 0) {
			byte[] byte3 = new byte[dev.length3];
			receiveByte.get(byte3);
			dev.text3 = new String(byte3, Charset.forName("UTF-8"));
		}
		// The trailing int follows the third text; any bytes after it are ignored.
		dev.value = receiveByte.getInt();
		return dev;
	}

	/**
	 * Bound to the Looper of the thread that builds the client, which is the first getInstance
	 * caller, so MessageHandler runs there; that thread needs a Looper.
	 */
	public Handler handler = new Handler(new MessageHandler(this));

	public final void sendVolume(int percent) {
		InetAddress address = DeviceManager.getInstance().getDeviceAddress();
		if (address == null) {
			return;
		}
		// Sent only to the current device on devicePort; returns silently when no device is set.
		Packet packet = Packet.obtain(address, devicePort);
		packet.type = 2081;
		packet.arg1 = percent;
		packet.arg2 = 0;
		send(packet);
	}

	public final void sendPointer(float x, float y, int what) {
		InetAddress address = DeviceManager.getInstance().getDeviceAddress();
		if (address == null) {
			return;
		}
		Packet p = Packet.obtain(address, devicePort);
		p.type = 2088;
		// The raw float bits go into the int header fields, so x and y are sent without rounding.
		p.arg1 = Float.floatToIntBits(x);
		p.arg2 = Float.floatToIntBits(y);
		// what is written big-endian to match the header; for example, 0x00000102 becomes bytes 00
		// 00 01 02.
		byte[] buffer = new byte[4];
		buffer[3] = (byte) (what & 0xff);
		buffer[2] = (byte) ((what >> 8) & 0xff);
		buffer[1] = (byte) ((what >> 16) & 0xff);
		buffer[0] = (byte) ((what >> 24) & 0xff);
		p.length = 4;
		p.data = buffer;
		send(p);
	}

	public final void sendSync() {
		InetAddress address = DeviceManager.getInstance().getDeviceAddress();
		if (address == null) {
			return;
		}
		Packet packet = Packet.obtain(address, devicePort);
		// Only the type is set here; the other fields keep whatever Packet.obtain gives.
		packet.type = 2089;
		send(packet);
	}

	
	public final int getVersionCode(Context context) {
		// Reads the version once from PackageManager; an exception leaves 0, so the next call
		// tries again.
		if (versionCode == 0) {
			try {
				PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				versionCode = info.versionCode;
			} catch (Exception e) {
			}
		}
		return versionCode;
	}
}
