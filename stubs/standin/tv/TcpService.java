package standin.tv;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A protocol over TCP on one port of the box's address: each connection is served on its own
 * thread until the phone closes it; closing the service closes the connections too, and returns
 * once the port is free (a socket closed while a thread waits in accept lets go of its port only
 * when that thread wakes). A port in the box's closedPorts is left closed.
 */
abstract class TcpService implements TvBox.Service {
    final int port;
    TvBox box;
    private ServerSocket server;
    private Thread acceptor;
    private final List<Socket> connections = new CopyOnWriteArrayList<Socket>();

    TcpService(int port) {
        this.port = port;
    }

    /** Reads what the phone sends on one connection; returning or throwing ends it. */
    abstract void serve(Socket socket) throws IOException;

    @Override
    public void start(TvBox box) throws IOException {
        this.box = box;
        if (box.closedPorts.contains(port)) {
            return;
        }
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(box.address(), port));
        acceptor = thread("tv-tcp-" + port, new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket socket = server.accept();
                        connections.add(socket);
                        thread("tv-tcp-" + port + "-" + socket.getPort(), new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    serve(socket);
                                } catch (IOException e) {
                                    // the phone went away
                                } finally {
                                    close(socket);
                                }
                            }
                        });
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        });
    }

    static Thread thread(String name, Runnable run) {
        Thread t = new Thread(run, name);
        t.setDaemon(true);
        t.start();
        return t;
    }

    private void close(Socket socket) {
        connections.remove(socket);
        try {
            socket.close();
        } catch (IOException ignore) {
        }
    }

    @Override
    public void close() throws IOException {
        if (server != null) {
            server.close();
        }
        for (Socket socket : connections) {
            close(socket);
        }
        if (acceptor != null) {
            try {
                acceptor.join(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
