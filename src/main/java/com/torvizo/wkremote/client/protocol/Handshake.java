/*
 * A Packet of type 0x2710 that carries the client's name and type as a JSON object. toByteBuffer
 * calls prepareBody first, which builds payload from deviceName and clientType, so bodyLength and
 * writeBody both see fresh JSON. The body is a 4-byte length followed by the UTF-8 bytes, or a
 * lone 0 when the payload is empty.
 */
package com.torvizo.wkremote.client.protocol;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public final class Handshake extends Packet {
  public String clientType;
  public String deviceName;

  public Handshake() {
    super(0x2710);
  }

  private String payload;

  @Override
  public final void writeBody(ByteBuffer buffer) {
    boolean hasPayload = payload != null && payload.length() > 0;
    if (hasPayload) {
      try {
        byte[] payloadBytes = payload.getBytes("UTF-8");
        buffer.putInt(payloadBytes.length);
        buffer.put(payloadBytes);
      } catch (UnsupportedEncodingException e) {
        throw new RuntimeException(e);
      }
    } else {
      buffer.putInt(0);
    }
  }

  @Override
  public final int bodyLength() {
    return payload.getBytes().length + 4;
  }

  @Override
  public final void prepareBody() {
    JSONObject payloadJSON = new JSONObject();
    try {
      payloadJSON.put("name", deviceName);
      payloadJSON.put("client_type", clientType);
      payload = payloadJSON.toString();
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
  }
}
