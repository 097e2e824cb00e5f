/*
 * Checks the UDP packet format end to end. `datagram` builds the byte layout a sender writes,
 * `Packet.parse` reads it back, and the tests check the fields, the rejection of damaged input,
 * announce parsing by `DeviceParser` and heartbeat decoding. The pool test pushes a packet onto
 * `Packet`'s shared free list under its lock, the way a finished send would, and checks that
 * `obtain` hands it out again.
 */
package com.torvizo.core.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.torvizo.common.data.HeartBeatData;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.device.DeviceParser;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import org.junit.Test;

public class PacketTest {
    static final Charset UTF8 = Charset.forName("UTF-8");

    /** The datagram as RemoteClient.SendTask writes it, in the 1024-byte buffer ReceiveThread reads. */
    static byte[] datagram(int type, int arg1, int arg2, byte[] data) {
        // Six big-endian ints make a 24-byte header before the data: two fixed header values,
        // type, arg1, arg2 and the data length. The whole 1024-byte array comes back, zero padding
        // included, as a receive buffer would hold it.
        ByteBuffer b = ByteBuffer.allocate(1024);
        b.putInt(47123).putInt(20120222).putInt(type).putInt(arg1).putInt(arg2).putInt(data.length).put(data);
        return b.array();
    }

    static byte[] texts(String... texts) {
        // Encodes each string as a 4-byte length followed by its UTF-8 bytes, back to back; the
        // 512-byte buffer caps the total.
        ByteBuffer b = ByteBuffer.allocate(512);
        for (String t : texts) {
            byte[] bytes = t.getBytes(UTF8);
            b.putInt(bytes.length).put(bytes);
        }
        // `position` is the number of bytes written, so `out` is sized to exactly those; `rewind`
        // then reads them from offset 0.
        byte[] out = new byte[b.position()];
        b.rewind();
        b.get(out);
        return out;
    }

    @Test
    public void pointerPacketRoundTripsAndIsPooledAfterSend() throws Exception {
        InetAddress tv = InetAddress.getByName("127.0.0.1");
        Packet p = Packet.obtain(tv, 12305);
        p.type = 2088;
        // Floats travel as their raw int bits, so 1.5f and -2f compare exactly, with delta 0,
        // after the round trip.
        p.arg1 = Float.floatToIntBits(1.5f);
        p.arg2 = Float.floatToIntBits(-2f);
        p.length = 4;
        p.data = new byte[] {0, 0, 1, 2};

        // The packet keeps the port passed to `parse` (12819 here), not the one the original
        // packet was obtained with.
        Packet back = Packet.parse(tv, 12819, datagram(p.type, p.arg1, p.arg2, p.data));
        assertEquals(2088, back.type);
        assertEquals(1.5f, Float.intBitsToFloat(back.arg1), 0f);
        assertEquals(-2f, Float.intBitsToFloat(back.arg2), 0f);
        assertEquals(4, back.length);
        assertArrayEquals(p.data, back.data);
        assertEquals(12819, back.port);

        // SendTask puts the sent packet back in the pool; obtain hands it out again
        synchronized (Packet.poolLock) {
            p.next = Packet.pool;
            Packet.pool = p;
            Packet.poolSize++;
        }
        int size = Packet.poolSize;
        // `obtain` pops the head, so the packet just pushed comes back with its port set to the
        // new value and the count one lower.
        assertSame(p, Packet.obtain(tv, 12303));
        assertEquals(12303, p.port);
        assertEquals(size - 1, Packet.poolSize);
    }

    @Test
    public void parseDropsForeignAndTruncatedDatagrams() throws Exception {
        InetAddress tv = InetAddress.getByName("127.0.0.1");
        byte[] foreign = datagram(2080, 0, 0, new byte[0]);
        // With big-endian ints, byte 3 is the low byte of the first header int, so that fixed
        // value no longer matches and `parse` returns null.
        foreign[3] = 0;
        assertNull(Packet.parse(tv, 12305, foreign));
        byte[] tooLong = datagram(2080, 0, 0, new byte[0]);
        // Offset 20 is the length field: 24 header bytes plus 1001 data bytes need 1025 bytes, one
        // more than the 1024-byte datagram.
        ByteBuffer.wrap(tooLong).putInt(20, 1001);
        assertNull(Packet.parse(tv, 12305, tooLong));
    }

    @Test
    public void announceFromVersion38CarriesDeviceDetail() throws Exception {
        InetAddress tv = InetAddress.getByName("127.0.0.1");
        byte[] detail = texts("Living room", "M1", "Acme", "box", "id1", "id2");
        // The low 16 bits of arg2 carry the version, 40 here, which `DeviceParser` reports as
        // `d.version`.
        Packet p = Packet.parse(tv, 12305, datagram(2080, 12305, (1321 << 16) | 40, detail));

        DeviceInfo d = DeviceParser.parse(p);
        assertEquals(40, d.version);
        assertEquals(12305, d.port);
        assertEquals("Living room", d.name);
        assertEquals("M1", d.detail.model);
        assertEquals("Acme", d.detail.brand);
        assertEquals("box", d.detail.module);
        assertEquals("id2", d.detail.secondaryId);
    }

    @Test
    public void heartBeatReadsVersionAndMemory() {
        // Three big-endian ints hold version, memory and total memory; 8 bytes are too short for
        // all three, so `fromBytes` returns null.
        byte[] data = ByteBuffer.allocate(12).putInt(41).putInt(300).putInt(1024).array();
        HeartBeatData hb = HeartBeatData.fromBytes(data);
        assertEquals(41, hb.version);
        assertEquals(300, hb.memory);
        assertEquals(1024, hb.totalMemory);
        assertNull(HeartBeatData.fromBytes(new byte[8]));
    }
}
