/*
 * Checks the bytes a Handshake is sent as: a header of five ints, then its fields as a UTF-8 JSON
 * object. The fourth int gives the whole packet's length and the fifth the JSON's length.
 */
package com.torvizo.wkremote.client.protocol;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PacketFramingTest {
    @Test
    public void handshakeIsFramedWithHeaderAndJsonBody() throws Exception {
        Handshake h = new Handshake();
        h.deviceName = "ali-tvhelper";
        h.clientType = "android";
        ByteBuffer b = h.toByteBuffer();
        // Reads from byte 0, whatever position toByteBuffer left.
        b.rewind();
        // The first three header ints are fixed values, pinned as they are.
        assertEquals(130311, b.getInt());
        assertEquals(-130324, b.getInt());
        assertEquals(10000, b.getInt());
        // The length field counts header and body together, so it must equal the capacity: 20
        // header bytes (five ints) plus the JSON.
        assertEquals(b.capacity(), b.getInt());
        byte[] json = new byte[b.getInt()];
        b.get(json);
        // Nothing may follow the body, so the capacity is exactly 20 plus the fifth int.
        assertEquals(0, b.remaining());
        JSONObject o = new JSONObject(new String(json, "UTF-8"));
        assertEquals("android", o.getString("client_type"));
        assertEquals("ali-tvhelper", o.getString("name"));
    }
}
