// Part of the backend stand-in (see BackendServer): the web base that ApiEndpoints.buildWebUrl builds
// on (setting garvevel.web): the files the app uploaded, and a plain placeholder picture for each
// image path that the seed data names (goods, banners, avatars, video covers, guide pictures).
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

final class WebFiles {

    private WebFiles() {
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        byte[] file;
        synchronized (BackendServer.class) {
            file = CommonHandler.uploaded(path);
            if (file == null && path.matches(".*\\.(png|jpg|jpeg|gif)") && BackendServer.data.toString().contains("\"" + path + "\"")) {
                file = DownloadHandler.image();
            }
        }
        ex.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
        if (file != null) {
            ex.getResponseBody().write(file);
        }
        ex.close();
    }
}
