package standin.cloud;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * The cloud stand-in's routes for the TV's apps, from data/install: /mytv/wblist (the white and
 * black lists that order the TV apps tab, wblist.json), tvremote.example/remote/autoinstalledapp
 * (the apps recommended for a TV, autoinstalledapp.json: name, pkg, pic, url, info),
 * remote-update.example/appstore/update.php (the TV helper's current APK, update.apk, which a box
 * fetches to update its helper) and service.example/app/remote/speedtest (a body sent at a steady
 * pace, whose speed the phone measures).
 */
final class Install {
    private Install() {
    }

    static void register(final CloudServer cloud) {
        cloud.routes.put("/mytv/wblist", new CloudServer.Route() {
            @Override
            public void handle(CloudServer.Request request) throws IOException {
                request.envelope(cloud.data("install/wblist.json"));
            }
        });
        cloud.routes.put("tvremote.example/remote/autoinstalledapp", new CloudServer.Route() {
            @Override
            public void handle(CloudServer.Request request) throws IOException {
                request.json(cloud.data("install/autoinstalledapp.json"));
            }
        });
        cloud.routes.put("remote-update.example/appstore/update.php", new CloudServer.Route() {
            @Override
            public void handle(CloudServer.Request request) throws IOException {
                request.bytes("application/vnd.android.package-archive",
                        Files.readAllBytes(cloud.file("install/update.apk").toPath()));
            }
        });
        // 64 KB every 50 ms, for 10 s at most or until the phone has measured enough.
        cloud.routes.put("service.example/app/remote/speedtest", new CloudServer.Route() {
            @Override
            public void handle(CloudServer.Request request) throws IOException {
                request.exchange.sendResponseHeaders(200, 0);
                try (OutputStream out = request.exchange.getResponseBody()) {
                    for (int i = 0; i < 200; i++) {
                        out.write(new byte[65536]);
                        out.flush();
                        Thread.sleep(50);
                    }
                } catch (IOException | InterruptedException e) {
                    // the phone stopped reading
                }
            }
        });
    }
}
