package standin.tv;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The box's ADB over the network on TCP 5555 (the device side of ADB's transport, which this
 * machine lacks): CNXN, then streams opened with OPEN: "shell:" runs the two commands a phone
 * sends the box (am start of an activity, which starts only when its app is installed, and pm
 * install of a pushed file, which the box installs when it is an APK); "sync:" takes a file pushed
 * with SEND/DATA/DONE. Recorded as "adb shell ..." and "adb push ...".
 */
class Adb extends TcpService {
    private static final int CNXN = 0x4e584e43;
    private static final int OPEN = 0x4e45504f;
    private static final int OKAY = 0x59414b4f;
    private static final int WRTE = 0x45545257;
    private static final int CLSE = 0x45534c43;

    /** Files pushed, by their path on the box. */
    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

    Adb() {
        super(5555);
    }

    @Override
    void serve(Socket socket) throws IOException {
        // the sync bytes each open sync stream has received, by the box's id for it
        Map<Integer, ByteArrayOutputStream> syncs = new HashMap<Integer, ByteArrayOutputStream>();
        int lastId = 0;
        DataInputStream in = new DataInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        byte[] header = new byte[24];
        while (true) {
            in.readFully(header);
            ByteBuffer b = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
            int command = b.getInt();
            int arg0 = b.getInt();
            int arg1 = b.getInt();
            byte[] data = new byte[b.getInt()];
            in.readFully(data);
            if (command == CNXN) {
                // Answers CNXN at once with a banner holding only the model, where adbd on a
                // device that requires authentication first sends AUTH, and its banner also lists
                // other properties and features.
                send(out, CNXN, 0x01000000, 4096, "device::ro.product.model=" + box.model + ";\0");
            } else if (command == OPEN) {
                String service = new String(data, StandardCharsets.UTF_8).replace("\0", "");
                int id = ++lastId;
                send(out, OKAY, id, arg0, null);
                if (service.startsWith("shell:")) {
                    String output = shell(service.substring(6).trim());
                    send(out, WRTE, id, arg0, output);
                    send(out, CLSE, id, arg0, null);
                } else if (service.equals("sync:")) {
                    syncs.put(id, new ByteArrayOutputStream());
                } else {
                    send(out, CLSE, id, arg0, null);
                }
            } else if (command == WRTE && syncs.containsKey(arg1)) {
                send(out, OKAY, arg1, arg0, null);
                ByteArrayOutputStream sync = syncs.get(arg1);
                sync.write(data);
                if (push(sync.toByteArray())) {
                    syncs.remove(arg1);
                    send(out, WRTE, arg1, arg0, "OKAY\0\0\0\0");
                }
            }
        }
    }

    /**
     * Reads a push (SEND path,mode; DATA...; DONE) from the sync bytes; false while it is not
     * complete.
     */
    private boolean push(byte[] sync) {
        ByteBuffer b = ByteBuffer.wrap(sync).order(ByteOrder.LITTLE_ENDIAN);
        String path = null;
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        while (b.remaining() >= 8) {
            byte[] id = new byte[4];
            b.get(id);
            int length = b.getInt();
            String request = new String(id, StandardCharsets.US_ASCII);
            if (request.equals("DONE")) {
                files.put(path, file.toByteArray());
                box.record("adb", "push " + path + " " + file.size() + " bytes");
                return true;
            }
            if (b.remaining() < length) {
                return false;
            }
            byte[] data = new byte[length];
            b.get(data);
            if (request.equals("SEND")) {
                String target = new String(data, StandardCharsets.UTF_8);
                path = target.substring(0, target.lastIndexOf(','));
            } else {
                file.write(data, 0, length);
            }
        }
        return false;
    }

    private String shell(String command) throws IOException {
        box.record("adb", "shell " + command);
        String[] words = command.split("\\s+");
        if (words.length == 4 && words[0].equals("am") && words[1].equals("start") && words[2].equals("-n")) {
            String pkg = words[3].substring(0, words[3].indexOf('/'));
            boolean installed = Apps.installed(box, pkg);
            return installed ? "Starting: Intent { cmp=" + words[3] + " }\n"
                    : "Error: Activity class {" + words[3] + "} does not exist.\n";
        }
        if (words.length == 4 && words[0].equals("pm") && words[1].equals("install")) {
            byte[] apk = files.get(words[3]);
            return apk == null ? "Failure [INSTALL_FAILED_INVALID_URI]\n"
                    : Apps.install(box, apk) != null ? "Success\n" : "Failure [INSTALL_FAILED_INVALID_APK]\n";
        }
        // Any other command gets "not found" in this stub, where a device's shell would run it.
        return "/system/bin/sh: " + words[0] + ": not found\n";
    }

    private static void send(OutputStream out, int command, int arg0, int arg1, String text) throws IOException {
        byte[] data = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
        int sum = 0;
        for (byte d : data) {
            sum += d & 0xff;
        }
        out.write(ByteBuffer.allocate(24 + data.length).order(ByteOrder.LITTLE_ENDIAN).putInt(command).putInt(arg0)
                .putInt(arg1).putInt(data.length).putInt(sum).putInt(~command).put(data).array());
        out.flush();
    }
}
