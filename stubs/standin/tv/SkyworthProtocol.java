package standin.tv;

import java.io.IOException;
import java.net.DatagramPacket;

/**
 * Skyworth's (Coocaa) remote control (UDP 1980), as the box speaks it: a connection request
 * ("@str:service=SkyInput;...;command=CONREQ;") is accepted ("@str:response=accepted;") from
 * this port, where the keys then come: "@str:action=SKY_COMMAND_INPUT_KEY_PRESS;type=input;
 * params=SKY_KEY_NAME;".
 */
final class SkyworthProtocol extends UdpService {
    static final String[] KEYS = {"POWER", "POWER", "MENU", "MENU", "UP", "DPAD_UP", "DOWN", "DPAD_DOWN", "LEFT",
            "DPAD_LEFT", "RIGHT", "DPAD_RIGHT", "CENTER", "DPAD_CENTER", "BACK", "BACK", "HOME", "HOME"};
    static final String KEY_PRESS = "@str:action=SKY_COMMAND_INPUT_KEY_PRESS;type=input;params=SKY_KEY_";

    SkyworthProtocol() {
        super(1980);
    }

    @Override
    void receive(DatagramPacket packet, String text) throws IOException {
        if (text.startsWith("@str:service=SkyInput;") && text.endsWith("command=CONREQ;")) {
            box.record("kukai", "connect " + text);
            reply(packet, "@str:response=accepted;");
        } else if (text.startsWith(KEY_PRESS) && text.endsWith(";")) {
            box.key("kukai", Keys.code(KEYS, text.substring(KEY_PRESS.length(), text.length() - 1)), 0);
        } else {
            box.record("kukai", "unknown " + text);
        }
    }
}
