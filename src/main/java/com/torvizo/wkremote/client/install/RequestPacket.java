/*
 * Builds the control-socket request that asks a TV to run a named method on a target package.
 * MethodCall, wrapped in ControlMessage, and RequestIdJson are serialized to JSON. PacketBuilder
 * frames their UTF-8 bytes behind three big-endian 4-byte fields and publishes a 16-byte header
 * plus the frame through the static packetHeader and lastPacket. The inner classes read the outer
 * instance's targetPackage at serialization time, and the caller copies the outer requestId into
 * ControlMessage and RequestIdJson, so both must be set before a PacketBuilder is constructed.
 */
package com.torvizo.wkremote.client.install;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RequestPacket {

    /**
     * Static, so each new PacketBuilder overwrites the values from the previous one; both stay
     * null until the first build.
     */
    public static byte[] packetHeader = null;
    public static byte[] lastPacket = null;
    String targetPackage = "";
    /**
     * A fresh random id per instance, prefixed with 31:.
     */
    String requestId = "31:" + UUID.randomUUID().toString();

    public final class PacketBuilder {
        /**
         * Never changed, so bytes 4 to 7 of every frame are zero.
         */
        private int sequence = 0;
        /**
         * UTF-8 byte lengths of the JSON, computed once in the constructor; buildPacket serializes
         * again, so the JSON must not change in between.
         */
        private int controlLength;
        private int requestLength;
        private RequestIdJson requestHeader;
        private ControlMessage control;
        private byte[] packet;

        public PacketBuilder(ControlMessage controlJsonMessage, RequestIdJson requestHeaderJson) {
            control = controlJsonMessage;
            requestHeader = requestHeaderJson;
            try {
                controlLength = controlJsonMessage.toJson().toString().getBytes("UTF-8").length;
                requestLength = requestHeaderJson.toJson().toString().getBytes("UTF-8").length;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            packet = buildPacket();
            // The 16-byte header is sent on its own, just before lastPacket, whose length is in its
            // bytes 8-11. Callers read it from the static field instead of the builder.
            packetHeader = new byte[]{0x55, 0x10, 0x00, 0x00, 0x00, 0x00, 0x00, 0x10, 0x00, 0x00,
                                      0x01, 0x42, 0x04, 0x01, 0x04, 0x01};
            // Example: 200 bytes of control JSON and 50 of request JSON give a 262-byte packet, so
            // header bytes 8 to 11 become 0, 0, 1, 6.
            System.arraycopy(intToBytes(packet.length), 0, packetHeader, 8, 4);
            lastPacket = packet;
        }

        // layout: control length, sequence, request length (4 bytes each), then both JSON bodies
        private byte[] buildPacket() {
            byte[] aByte = null;
            try {
                byte[] controlLenBytes = intToBytes(controlLength);
                byte[] controlByte = control.toJson().toString().getBytes("UTF-8");
                byte[] sequenceBytes = intToBytes(sequence);
                byte[] requestLengthBytes = intToBytes(requestLength);
                byte[] requestHeaderByte = requestHeader.toJson().toString().getBytes("UTF-8");
                // 12 covers the three 4-byte fields; the copies below fill the array in order,
                // with count tracking the write position.
                aByte = new byte[12 + controlByte.length + requestHeaderByte.length];
                int count = 0;
                int i;
                for (i = 0; i < controlLenBytes.length; i++) {
                    aByte[count] = controlLenBytes[i];
                    count++;
                }
                for (i = 0; i < sequenceBytes.length; i++) {
                    aByte[count] = sequenceBytes[i];
                    count++;
                }
                for (i = 0; i < requestLengthBytes.length; i++) {
                    aByte[count] = requestLengthBytes[i];
                    count++;
                }
                for (i = 0; i < controlByte.length; i++) {
                    aByte[count] = controlByte[i];
                    count++;
                }
                for (i = 0; i < requestHeaderByte.length; i++) {
                    aByte[count] = requestHeaderByte[i];
                    count++;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return aByte;
        }
    }


    /**
     * Big-endian: 300 becomes 0, 0, 1, 44, and negative values keep their two's-complement bytes,
     * so -1 becomes four 0xFF bytes.
     */
    public static byte[] intToBytes(int value) {
        int[] intArray = new int[4];
        intArray[0] = value >> 24 & 0xFF;
        intArray[1] = value >> 16 & 0xFF;
        intArray[2] = value >> 8 & 0xFF;
        intArray[3] = value >> 0 & 0xFF;
        byte[] rets = new byte[4];
        for (int i = 0; i < 4; i++) {
            rets[i] = (byte) intArray[i];
        }
        return rets;
    }

    public final class MethodCall {
        private String methodName;
        private long methodCallId;
        private String invokerId;
        private String verifyCode;
        private MethodArgs args;

        /**
         * @param methodName   method name to be invoked
         * @param methodCallId method call id
         */
        private MethodCall(String methodName, long methodCallId) {
            this.methodName = methodName;
            this.methodCallId = methodCallId;

        }

        public MethodCall(String methodName, long methodCallId, MethodArgs args) {
            this(methodName, methodCallId);
            this.args = args;
        }

        /**
         *
         * @param values values to convert
         * @return json array
         */
        private JSONArray argsToJson(String[] values) {
            JSONArray pkgJsonArray = new JSONArray();
            for (int i = 0; i <= 0; i++) {
                pkgJsonArray.put(values[0]);
            }

            JSONArray resultJsonArray = new JSONArray();
            // The result holds methodCallId, then values[0]; toJson passes the outer targetPackage
            // as that value.
            resultJsonArray.put(methodCallId);
            resultJsonArray.put(values[0]);
            return resultJsonArray;
        }

        public final JSONObject toJson() {
            JSONObject object = new JSONObject();
            try {
                object.put("type", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject methodJSon = new JSONObject();
            try {
                methodJSon.put("methodName", methodName);
                methodJSon.put("methodCallID", methodCallId);
                // invokerId and verifyCode are never assigned in this class, and org.json's put
                // with a null value leaves the key out, so neither appears.
                methodJSon.put("invokerID", invokerId);
                methodJSon.put("verifyCode", verifyCode);
                JSONObject methodCallJSon = null;
                // Only whether args is non-null matters here; the MethodArgs values are not
                // serialized, and the argument list is rebuilt from targetPackage.
                if (args != null) {
                    methodCallJSon = new JSONObject();
                    methodCallJSon.put("useDataChannelReturn", true);
                    JSONArray argsJSon = argsToJson(new String[]{targetPackage});
                    methodCallJSon.put("args", argsJSon);
                    methodJSon.put("methodCall", methodCallJSon);
                }
                object.put("method", methodJSon);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return object;
        }
    }

    public final class ControlMessage {
        private int action = 0;
        private boolean request = true;
        private MethodCall method;
        String requestId;

        /**
         * @param method methodCall
         */
        public ControlMessage(MethodCall method) {
            this.method = method;
        }

        public final JSONObject toJson() {
            JSONObject object = new JSONObject();
            try {
                object.put("action", action);
                object.put("request", request);
                // The constructor does not set requestId; if the caller leaves it null, the key is
                // left out.
                object.put("requestId", requestId);
                // The resulting control.method.methodName shape is what the probe matches in the
                // TV's reply.
                object.put("control", method.toJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return object;
        }
    }

    public static final class RequestIdJson {
        private String requestId;

        public RequestIdJson(String requestId) {
            this.requestId = requestId;
        }

        /**
         * Serializes to a single requestId field, which forms the second JSON body in the frame.
         */
        public final JSONObject toJson() {
            JSONObject object = new JSONObject();
            try {
                object.put("requestId", requestId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return object;
        }
    }

    public final class MethodArgs {
        private Object[] values;
        private boolean hasArgs = true;

        public MethodArgs(Object[] args) {
            values = args;
            hasArgs = false;
        }

    }
}
