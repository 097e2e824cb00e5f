package standin.tv;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.DatagramPacket;

/**
 * LeTV's remote control (UDP 9900), as the box speaks it: each key is a datagram
 * {"CONTROL_ACTION":"name"}.
 */
final class LetvProtocol extends UdpService {
    static final String[] KEYS = {"num_0", "0", "num_1", "1", "num_2", "2", "num_3", "3", "num_4", "4", "num_5", "5",
            "num_6", "6", "num_7", "7", "num_8", "8", "num_9", "9", "volume_up", "VOLUME_UP", "volume_down",
            "VOLUME_DOWN", "power", "POWER", "menu", "MENU", "up", "DPAD_UP", "down", "DPAD_DOWN", "left",
            "DPAD_LEFT", "right", "DPAD_RIGHT", "ok", "DPAD_CENTER", "mute", "VOLUME_MUTE", "return", "BACK",
            "home", "HOME"};

    LetvProtocol() {
        super(9900);
    }

    @Override
    void receive(DatagramPacket packet, String text) {
        try {
            JsonObject o = new JsonParser().parse(text).getAsJsonObject();
            box.key("leshi", Keys.code(KEYS, o.get("CONTROL_ACTION").getAsString()), 0);
        } catch (RuntimeException e) {
            box.record("leshi", "unknown " + text);
        }
    }
}
