package standin.tv;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * The TV box stand-in's TCP ports that the phone's subnet scan and typed-IP probe try (they only
 * connect): each port in {@link TvBox#scanPorts} accepts a connection, records it as
 * "tcp port connect" and closes it.
 */
class ScanPorts implements TvBox.Service {
    private final List<TcpService> ports = new ArrayList<TcpService>();

    @Override
    public void start(final TvBox box) throws IOException {
        for (final int port : box.scanPorts) {
            TcpService service = new TcpService(port) {
                @Override
                void serve(Socket socket) {
                    box.record("tcp", port + " connect");
                }
            };
            ports.add(service);
            service.start(box);
        }
    }

    @Override
    public void close() throws IOException {
        for (TcpService service : ports) {
            service.close();
        }
    }
}
