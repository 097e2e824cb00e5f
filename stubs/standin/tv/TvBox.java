package standin.tv;

import java.io.Closeable;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for a TV box running the app's helper (the box is a device this machine lacks). One
 * small program with plain state: its name and description, its helper version, its installed
 * apps, what it received.
 * It listens on its own loopback address, {@link #HOST}, alone, so that its ports never collide
 * with the phone's (12819, 1980, ...), and talks to the phone at {@link #phone} (127.0.0.1).
 * <p>
 * Each protocol is a {@link Service} in its own class, started by {@link #start()}:
 * {@link OwnProtocol} (the helper's UDP packets on 12305/12303: announce, heartbeat),
 * {@link HelperHttp} (the helper's HTTP actions, on TCP {@link #PORT}; each feature registers its
 * actions from its own class, as {@link Apps} does) and {@link ScanPorts} (the TCP ports the
 * phone's scan finds the box on); a box of a vendor's brand also speaks that vendor's key
 * protocol ({@link #speak(String)}), each recording the keys it receives with {@link #key}.
 * Everything the box receives is recorded as one line, "via what", which {@link #received()}
 * lists and {@link #await(String, long)} waits for.
 * <p>
 * Run alone: {@code java standin.tv.TvBox [name]} (see the README); tests and the start command
 * call {@link #start()} and {@link #stop()} in-process.
 */
public class TvBox {
    /** The box's own loopback address. */
    public static final String HOST = "127.0.0.2";
    /**
     * The helper's UDP port; its HTTP server listens on the same number over TCP, since the phone
     * takes the HTTP port from the source port of the box's announce.
     */
    public static final int PORT = 12305;
    /** The helper's second UDP port (install requests, the 2096 reply). */
    public static final int HELPER_PORT = 12303;
    /** The phone's UDP port, where announces and events go. */
    public static final int PHONE_PORT = 12819;

    public volatile String name = "Stand-in TV";
    public volatile String model = "SB-1";
    public volatile String brand = "standin";
    public volatile String module = "standin";
    public volatile String primaryId = "1";
    public volatile String secondaryId = "1";
    /**
     * The helper's version, announced in the low byte of arg2, sent in the heartbeat and answered
     * to getversion; 0 while the helper is not installed (its APK, server.apk, brings its own).
     */
    public volatile int version = 160;
    /** Memory in use and in all (MB), sent in the heartbeat. */
    public volatile int memory = 620;
    public volatile int totalMemory = 1024;
    /** Cache in use and in all (bytes); getconfig reports them with the memory. */
    public volatile long cache = 734003200L, totalCache = 4294967296L;
    /** The child lock's timer (minutes; 0 while unlocked). */
    public volatile int childLock;
    /**
     * Whether the helper announces the box: it repeats its announce until the phone talks to it
     * (see {@link OwnProtocol}) and answers the phone's search; false for a quiet helper.
     */
    public volatile boolean announces = true;
    /** Set once the phone has sent the helper a packet or a request. */
    public volatile boolean heard;
    /**
     * The TCP ports the scan finds the box on: 8899, which the scan types as a Himedia box (the
     * scan's other ports carry vendor protocols, or lie in the range the system hands out to
     * sockets). Set before {@link #start()}.
     */
    public volatile int[] scanPorts = {8899};
    /**
     * A Xiaomi box's system ({@link XiaomiProtocol}): its platform number (isAlive); 204 and
     * below is too old for an install from a phone.
     */
    public volatile int platform = 306;
    /** The check code its screen shows for an install from a phone; null when it asks for none. */
    public volatile String checkCode;
    /** The number its screen shows for a file pushed to it, at http://box:6095/number. */
    public volatile String pushNumber = "8023";
    /** ADB over the network (set before start): {@link Adb} on 5555. */
    public volatile boolean adb;
    /** Where the phone listens. */
    public volatile InetAddress phone;
    /** The installed apps, in install order; preinstalled ones first. */
    final List<Apps.App> apps = new CopyOnWriteArrayList<Apps.App>();
    /** The package last opened. */
    public volatile String foreground;

    /** Ports the box leaves closed although its protocols use them (a model without one of them). */
    public final Set<Integer> closedPorts = Collections.synchronizedSet(new HashSet<Integer>());

    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    /** What was typed since the last ENTER, and whether the last key was SHIFT. */
    private final StringBuilder typed = new StringBuilder();
    private boolean shift;
    private final List<Closeable> running = new ArrayList<Closeable>();
    OwnProtocol own;
    HelperHttp http;

    public TvBox() {
        try {
            phone = InetAddress.getByName("127.0.0.1");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        apps.add(new Apps.App("com.standin.launcher", "Launcher", "1.0", "/system/app/Launcher.apk"));
        apps.add(new Apps.App("com.standin.settings", "Settings", "1.0", "/system/app/Settings.apk"));
        apps.add(new Apps.App("com.standin.player", "Player", "2.1", "/data/app/com.standin.player-1.apk"));
    }

    /** The installed app with this package, or null. */
    Apps.App app(String pkg) {
        for (Apps.App app : apps) {
            if (app.pkg.equals(pkg)) {
                return app;
            }
        }
        return null;
    }

    /** Puts an app its user installed earlier on the box (a run that wants more apps on it). */
    public void add(String pkg, String label) {
        apps.add(new Apps.App(pkg, label, "1.0", "/data/app/" + pkg + "-1.apk"));
    }

    /** The packages installed, in order. */
    public List<String> packages() {
        List<String> list = new ArrayList<String>();
        for (Apps.App app : apps) {
            list.add(app.pkg);
        }
        return list;
    }

    /** A protocol the box speaks; started with the box, closed with it. */
    public interface Service extends Closeable {
        void start(TvBox box) throws IOException;
    }

    public synchronized TvBox start() throws IOException {
        own = new OwnProtocol();
        http = new HelperHttp();
        for (Service service : new Service[] {own, http, new ScanPorts(), new Player(), adb ? new Adb() : null}) {
            if (service == null) {
                continue;
            }
            running.add(service);
            try {
                service.start(this);
            } catch (IOException e) {
                stop();
                throw e;
            }
        }
        return this;
    }

    /**
     * The vendor protocol a box of this brand speaks beside the helper's (brands named as the app
     * names the protocols), or null.
     */
    static Service vendor(String brand) {
        switch (brand) {
            case "ali":
                return new AliProtocol();
            case "xiaomi":
                return new XiaomiProtocol();
            case "changhong":
                return new ChanghongProtocol();
            case "tcl":
                return new TclProtocol();
            case "baidu":
                return new BaiduUpnp();
            case "konka":
                return new KonkaProtocol();
            case "iqiyi":
                return new IqiyiProtocol();
            case "leshi":
                return new LetvProtocol();
            case "kukai":
                return new SkyworthProtocol();
            default:
                return null;
        }
    }

    /** Makes the box one of the brand's: it announces the brand and speaks its vendor protocol. */
    public synchronized void speak(String brand) throws IOException {
        this.brand = brand;
        Service service = vendor(brand);
        running.add(service);
        service.start(this);
    }

    public synchronized void stop() {
        for (Closeable c : running) {
            try {
                c.close();
            } catch (IOException | RuntimeException ignore) {
                // not started
            }
        }
        running.clear();
    }

    public InetAddress address() throws IOException {
        return InetAddress.getByName(HOST);
    }

    /** Notes one thing the box received: "via what", e.g. "udp 2081 key=19". */
    public void record(String via, String what) {
        String line = via + " " + what;
        synchronized (received) {
            received.add(line);
            received.notifyAll();
        }
        System.out.println("[tv] " + line);
    }

    /**
     * Notes a key that came by a protocol: "via key=NAME", with " down" or " up" for a key held
     * (action 1 or 2; 0 is a whole press). Pressed characters are typed, SHIFT making the next one
     * upper case; ENTER notes the text typed as "via text=...". POWER turns the box off: its
     * services stop, and its helper answers nothing more.
     */
    public void key(String via, int code, int action) {
        record(via, "key=" + Keys.name(code) + (action == 1 ? " down" : action == 2 ? " up" : ""));
        if (action == 2) {
            return;
        }
        if (code == 26) {
            stop();
            return;
        }
        synchronized (typed) {
            char c = Keys.character(code);
            if (code == 66) {
                record(via, "text=" + typed);
                typed.setLength(0);
            } else if (c != 0) {
                typed.append(shift ? Character.toUpperCase(c) : c);
            }
            shift = code == 59;
        }
    }

    public List<String> received() {
        synchronized (received) {
            return new ArrayList<String>(received);
        }
    }

    /** Waits up to millis for a received line that starts with prefix; returns it, or null. */
    public String await(String prefix, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        synchronized (received) {
            while (true) {
                for (String line : received) {
                    if (line.startsWith(prefix)) {
                        return line;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                received.wait(left);
            }
        }
    }

    /** Sends one of the helper's packets to the phone (events, announces). */
    public void send(int type, int arg1, int arg2, byte[] data) throws IOException {
        own.send(phone, PHONE_PORT, type, arg1, arg2, data);
    }

    /** Announces the box to the phone (2080), as the helper does when it starts. */
    public void announce() {
        try {
            own.announce();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Renames the box, as its settings do; the helper tells the phone the new name (2087). */
    public void rename(String name) throws IOException {
        this.name = name;
        send(2087, 0, 0, name.getBytes(StandardCharsets.UTF_8));
    }

    /** Opens an installed app with the TV's own remote (see {@link Apps#toFront}). */
    public void open(String pkg) throws IOException {
        Apps.toFront(this, app(pkg));
    }

    public static void main(String[] args) throws Exception {
        TvBox box = new TvBox();
        if (args.length > 0) {
            box.name = args[0];
        }
        box.start();
        System.out.println("TV box stand-in \"" + box.name + "\" on " + HOST + "; Ctrl-C stops it");
        Thread.currentThread().join();
    }
}
