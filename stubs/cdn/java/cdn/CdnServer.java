// Stand-in for the game's CDN: a static file server on 127.0.0.1 over one folder, under the path
// of Constant.CDN_URL, which it points at itself. It answers 404 for what the folder lacks and
// keeps the names asked for. Requests wait while a caller holds this object's lock.
package cdn;

import com.sun.net.httpserver.HttpServer;

import org.egret.android_template.Constant;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CdnServer {

    public final List<String> requested = Collections.synchronizedList(new ArrayList<String>());

    private final HttpServer server;

    private CdnServer(final File root, final String path) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(path, exchange -> {
            String name = exchange.getRequestURI().getPath().substring(path.length());
            synchronized (this) {
                requested.add(name);
            }
            File file = new File(root, name);
            if (file.isFile()) {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
    }

    /** Serves the folder and points Constant.CDN_URL at it, keeping the URL's path. */
    public static CdnServer serve(File root) throws IOException {
        String path = URI.create(Constant.CDN_URL).getPath();
        CdnServer cdn = new CdnServer(root, path);
        Constant.CDN_URL = "http://127.0.0.1:" + cdn.server.getAddress().getPort() + path;
        return cdn;
    }

    public void stop() {
        server.stop(0);
    }
}
