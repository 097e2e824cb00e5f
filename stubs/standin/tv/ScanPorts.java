package standin.tv;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * The TV box stand-in's TCP ports that the phone's subnet scan and typed-IP probe try (they only
 * connect): each port in {@link TvBox#scanPorts} accepts a connection, records it as
 * "tcp port connect" and closes it.
 */
class ScanPorts implements TvBox.Service {
    private final List<ServerSocket> servers = new ArrayList<ServerSocket>();

    @Override
    public void start(final TvBox box) throws IOException {
        for (final int port : box.scanPorts) {
            final ServerSocket server = new ServerSocket();
            servers.add(server);
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(box.address(), port));
            Thread t = new Thread("tv-tcp-" + port) {
                @Override
                public void run() {
                    while (!server.isClosed()) {
                        try (Socket socket = server.accept()) {
                            box.record("tcp", port + " connect");
                        } catch (IOException e) {
                            // closed
                        }
                    }
                }
            };
            t.setDaemon(true);
            t.start();
        }
    }

    @Override
    public void close() throws IOException {
        for (ServerSocket server : servers) {
            server.close();
        }
    }
}
