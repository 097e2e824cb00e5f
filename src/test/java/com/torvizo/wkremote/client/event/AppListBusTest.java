package com.torvizo.wkremote.client.event;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.discovery.RemoteClient;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The TV's app list, fetched by AppListLoader, is posted on the Otto bus and reaches AppListRepository's @Subscribe handler. */
@RunWith(RobolectricTestRunner.class)
public class AppListBusTest {
    @Test
    public void loadedAppListReachesRepository() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "[{\"dir\":\"a.Main\",\"pkg\":\"com.example.a\",\"label\":\"A\",\"version\":\"1.0\"}]".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        DeviceInfo tv = DeviceInfo.fromAddress(InetAddress.getByName("127.0.0.1"));
        tv.port = server.getAddress().getPort();
        RemoteClient.setDevice(tv);
        // A new process's bus and repository: an earlier test's box list stays out.
        ReflectionHelpers.setStaticField(EventBusHolder.class, "instance", null);
        ReflectionHelpers.setStaticField(AppListRepository.class, "instance", null);
        AppListRepository repository = AppListRepository.getInstance();
        try {
            repository.loadAppList(true);
            for (int i = 0; i < 500 && repository.appList.apps.isEmpty(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            server.stop(0);
            RemoteClient.setDevice(null);
        }
        assertEquals(1, repository.appList.apps.size());
        assertEquals("com.example.a", repository.appList.apps.get(0).packageName);
    }
}
