/*
 * Checks whether a helper app on a TV answers an open request and, if not, pushes an APK to the
 * TV, reporting the outcome through InstallCallback. start stores host, context, callback and
 * device, then ProbeTask speaks a binary control protocol on ports 6093 and 6091. A failed first
 * probe starts InstallTask, which, alone or through InstallListener, ends in UploadTask posting
 * the file over HTTP. Session, platform, apkStream and retried live in package fields that the
 * helper classes read and write, so start must run before any task. The callback codes sent here
 * are 0, 2, 3, 4 and 5.
 */
package com.torvizo.wkremote.client.install;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.torvizo.wkremote.client.device.DeviceInfo;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public final class RemoteInstaller {

    public boolean allowPrompt;
    InstallCallback callback;
    DeviceInfo device;
    String host;
    /**
     * Opened by InstallTask after copying the asset, then consumed and closed by uploadApk;
     * uploadApk sends no file data when it is null.
     */
    FileInputStream apkStream;
    Context context;
    int platform;
    String session;
    /**
     * Flips on the first failed probe, so a later failed probe on this instance reports 4 instead
     * of installing again.
     */
    boolean retried = false;
    /**
     * Fixed byte sequences sent in order during the probe: helloPacket on the data socket, then
     * initPacket and ackPacket on the control socket.
     */
    byte[] helloPacket = new byte[]{0x05, 0x00, 0x2f, 0x01, 0x01, 0x01, 0x00, 0x00, 0x00, 0x02,
                                    0x00, 0x26, 0x52, 0x65, 0x6d, 0x6f, 0x74, 0x65, 0x20, 0x43,
                                    0x6f, 0x6e, 0x74, 0x72, 0x6f, 0x6c, 0x6c, 0x65, 0x72, 0x20,
                                    0x50, 0x72, 0x6f, 0x74, 0x6f, 0x63, 0x6f, 0x6c, 0x20, 0x56,
                                    0x65, 0x72, 0x73, 0x69, 0x6f, 0x6e, 0x20, 0x31, 0x2e, 0x30};
    byte[] initPacket = new byte[]{0x55, 0x10, 0x00, 0x00, 0x00, 0x00, 0x00, 0x10, 0x00, 0x00,
                                   0x00, 0x0a, 0x00, 0x00, 0x00, 0x00};
    byte[] ackPacket = new byte[]{0x00, 0x00, 0x00, 0x00, 0x05, 0x00, 0x04, 0x01, 0x04, 0x01};

    public interface InstallCallback {
        public void onResult(int status, DeviceInfo info);
    }

    @SuppressLint("NewApi")
    public final void start(String host, Context context, InstallCallback callback, DeviceInfo info) {
        this.context = context;
        this.host = host;
        this.callback = callback;
        device = info;
        startProbe();
    }

    @SuppressLint("NewApi")
    public final void startProbe() {
        // From API 11, executeOnExecutor with the thread pool lets the probe run alongside other
        // tasks; older releases lack that method and only offer execute.
        if (Build.VERSION.SDK_INT >= 11)
            new ProbeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{host});
        else {
            new ProbeTask().execute(new String[]{host});
        }
    }

    final class ProbeTask extends AsyncTask {

        // asks the TV to open the helper app; a connection error counts as not installed
        private Boolean probeDevice(String... ips) {
            boolean ret;
            // Null input counts as not installed.
            if (ips == null)
                return false;
            String ip = ips[0];
            ret = true;
            Socket controlSocket = new Socket();
            Socket dataSocket = new Socket();
            try {
                // If either connect fails, within 10 and 30 seconds respectively, the IOException
                // makes the probe return false.
                controlSocket.connect(new InetSocketAddress(ip, 6093), 10000);
                dataSocket.connect(new InetSocketAddress(ip, 6091), 30000);
                dataSocket.getOutputStream().write(helloPacket);
                // Pauses of 500, 500 and 1000 ms space out the handshake packets before the
                // request goes out.
                Thread.sleep(500);
                controlSocket.getOutputStream().write(initPacket);
                Thread.sleep(500);
                controlSocket.getOutputStream().write(ackPacket);
                Thread.sleep(1000);

                RequestPacket requestPacket = new RequestPacket();
                requestPacket.targetPackage = "com.torvizo.wkhelper";
                final long time = System.currentTimeMillis();
                final RequestPacket.MethodArgs methodArgs = requestPacket.new MethodArgs(new Object[]{time});
                String requestId = requestPacket.requestId;
                RequestPacket.MethodCall methodCall = requestPacket.new MethodCall("openApp", time, methodArgs);
                RequestPacket.ControlMessage controlMessage = requestPacket.new ControlMessage(methodCall);
                controlMessage.requestId = requestId;
                // Constructing the builder fills the static RequestPacket.packetHeader and
                // lastPacket, which the next lines send. The builder object is not kept, so this
                // call must come before both writes.
                requestPacket.new PacketBuilder(controlMessage, new RequestPacket.RequestIdJson(requestId));
                ByteBuffer packet = ByteBuffer.wrap(RequestPacket.packetHeader, 0, RequestPacket.packetHeader.length);
                controlSocket.getOutputStream().write(packet.array());
                ByteBuffer buff = ByteBuffer.wrap(RequestPacket.lastPacket, 0, RequestPacket.lastPacket.length);
                controlSocket.getOutputStream().write(buff.array());


                // A read that waits more than ten seconds throws SocketTimeoutException, an
                // IOException, so the probe returns false.
                controlSocket.setSoTimeout(10000);
                InputStream in = null;
                in = controlSocket.getInputStream();
                byte[] read = new byte[1024];
                int inn = 5;

                // no openApp reply within five reads means not installed
                ret = false;
                while (inn-- > 0) {
                    int length = in.read(read);
                    if (length > 0) {
                        // Only the bytes returned by this read are decoded. The brace slicing
                        // below takes the text from the first '{' to the last '}'.
                        String reply = new String(read, 0, length, "utf-8");

                        if (reply.contains("{") && reply.contains("}")) {
                            String jsonResult = reply.substring(reply.indexOf("{"), reply.lastIndexOf("}") + 1);
                            try {
                                JSONObject result = new JSONObject(jsonResult);
                                JSONObject controlJson = result.optJSONObject("control");
                                if (controlJson != null) {
                                    JSONObject method = controlJson.optJSONObject("method");
                                    if (method != null && method.optString("methodName").equals("openApp")) {
                                        JSONObject methodRet = method.optJSONObject("methodReturn");
                                        if (methodRet != null) {
                                            String msg = methodRet.optString("error_msg");
                                            // getInt throws when status is missing; that
                                            // JSONException is caught and the loop moves to the
                                            // next read. Any status other than 1, without the
                                            // failure message, counts as opened.
                                            int status = methodRet.getInt("status");
                                            if (status == 1 || msg.equals("openApp failed")) {
                                                ret = false;
                                            } else {
                                                ret = true;
                                            }
                                            break;
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            } catch (IOException e) {
                ret = false;
            } catch (InterruptedException e) {
                ret = true;
            } finally {
                // Both sockets are closed whatever the outcome; a failure while closing is
                // ignored.
                try {
                    dataSocket.close();
                    controlSocket.close();
                } catch (Exception ie) {
                }
            }
            return ret;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return probeDevice((String[]) params);
        }

        @Override
        protected final void onPostExecute(Object o) {
            Boolean result = (Boolean) o;
            super.onPostExecute(result);
            // The first failure starts the install path with the bundled asset path; a true result
            // reports 3.
            if (!result) {
                if (!retried) {
                    retried = true;
                    new InstallTask(RemoteInstaller.this).execute(new String[]{"asset:\\\\server.apk"});
                } else if (callback != null) {
                    callback.onResult(4, device);
                }
            } else {
                if (callback != null) {
                    callback.onResult(3, device);
                }
            }
        }
    }

    final class UploadTask extends AsyncTask {

        @Override
        protected final Object doInBackground(Object[] params) {
            String[] strings = (String[]) params;
            Boolean result = false;
            // Expects url, session and file path in that order; fewer than three values give
            // false, which is reported as 0.
            if (strings != null && strings.length > 2) {
                result = uploadApk(strings[0], strings[1], strings[2]);
            }
            return result;
        }

        @Override
        protected final void onPostExecute(Object o) {
            Boolean result = (Boolean) o;
            super.onPostExecute(result);
            // Reports 2 when the upload got HTTP 200, otherwise 0.
            if (result) {
                callback.onResult(2, device);
            } else {
                callback.onResult(0, device);
            }
        }
    }


    /**
     * Posts apkStream as one multipart part named Filedata, with file name server.apk, to url plus
     * sessionId. filePath travels only in the FileName header, and the body always comes from
     * apkStream, read in 1 KB chunks and then closed. Only a 200 response returns true; any
     * IOException is printed and returns false.
     */
    public final boolean uploadApk(String url, String sessionId, String filePath) {
        boolean ok = false;
        try {
            URL uploadUrl = new URL(url + sessionId);
            HttpURLConnection httpURLConnection = (HttpURLConnection) uploadUrl.openConnection();
            String BOUNDARY = "--------httpPostFromPhone";
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
            httpURLConnection.setRequestProperty("Accept", "text/*");
            httpURLConnection.addRequestProperty("FileName", filePath);
            httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            DataOutputStream dos = new DataOutputStream(httpURLConnection.getOutputStream());
            // Part layout: the boundary line, the Content-Disposition line, a blank line, the raw
            // bytes, then the closing boundary with two trailing dashes, each line ending in CRLF.
            dos.writeBytes("--" + BOUNDARY + "\r\n");
            dos.writeBytes("Content-Disposition: form-data;name=\"Filedata\"; filename=\"");
            byte[] serverApk = "server.apk".getBytes("UTF-8");
            dos.write(serverApk);
            dos.writeBytes("\"\r\n");
            dos.writeBytes("\r\n");
            byte[] buffer = new byte[1024];
            int len = 0;
            // With no stream the connection is already open, but nothing is written after the part
            // header and false is returned.
            if (apkStream != null) {
                while ((len = apkStream.read(buffer)) != -1) {
                    dos.write(buffer, 0, len);
                }
                dos.writeBytes("\r\n--" + BOUNDARY + "--" + "\r\n");
                apkStream.close();
                dos.flush();
                dos.close();
                int res = httpURLConnection.getResponseCode();
                if (HttpURLConnection.HTTP_OK == res) {
                    ok = true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ok;
    }
}
