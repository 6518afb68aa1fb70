// Stand-in for the servers the app talks to (its REST services, GraphQL gateway, token endpoint, the
// device cloud's profile and the portal's web services), which can't be had here: one small server on
// the JDK's com.sun.net.httpserver, on 127.0.0.1, answering from one patient's record (Record). Each
// service is a handler file of its own (Service) that registers the calls the code makes.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

public final class StandInServer {

    /** One call a service answers: its method, its path template ({name} takes one segment) and how. */
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] template;
        final Handler handler;

        Route(String method, String template, Handler handler) {
            this.method = method;
            this.template = template.split("/", -1);
            this.handler = handler;
        }

        /** The path's values for the template's {names}, or null when the path doesn't fit. */
        Map<String, String> match(String method, String path) {
            if (!this.method.equals(method) && !this.method.equals("*")) return null;
            String[] parts = path.split("/", -1);
            if (parts.length != template.length) return null;
            Map<String, String> values = new LinkedHashMap<>();
            for (int i = 0; i < parts.length; i++) {
                String t = template[i];
                if (t.startsWith("{") && t.endsWith("}")) values.put(t.substring(1, t.length() - 1), Request.decode(parts[i]));
                else if (!t.equalsIgnoreCase(parts[i])) return null;
            }
            return values;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final HttpServer http;
    private final HttpsServer https;
    private volatile Record record;

    /**
     * Starts the server on free ports of 127.0.0.1, plain and, with an SSL context, TLS (the app's REST
     * client only speaks HTTPS), with every service registered, on the record read from the data file.
     */
    public StandInServer(File dataFile, SSLContext ssl) throws IOException {
        this.record = Record.load(dataFile);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::dispatch);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        if (ssl != null) {
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", this::dispatch);
            https.setExecutor(Executors.newCachedThreadPool());
            https.start();
        } else {
            https = null;
        }
        for (Service service : Services.all()) service.register(this);
    }

    /** Adds a call; the first registered route that fits a request answers it. */
    public void route(String method, String template, Handler handler) {
        synchronized (routes) {
            routes.add(new Route(method, template, handler));
        }
    }

    /** The patient's record the answers come from; writes change it. */
    public Record record() {
        return record;
    }

    /** Puts another data file's record in place (a test's own data); the tokens issued before go with the old one. */
    public void load(File dataFile) throws IOException {
        record = Record.load(dataFile);
    }

    public String httpUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String httpsUrl() {
        return "https://127.0.0.1:" + https.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        if (https != null) https.stop(0);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getRawPath();
            Handler handler = null;
            Map<String, String> values = null;
            synchronized (routes) {
                for (Route route : routes) {
                    values = route.match(exchange.getRequestMethod(), path);
                    if (values != null) {
                        handler = route.handler;
                        break;
                    }
                }
            }
            if (handler == null) {
                System.err.println("stand-in server: no call " + exchange.getRequestMethod() + " " + path);
                reply = Reply.status(404);
            } else {
                Request request = new Request(exchange, values, record);
                synchronized (record) {
                    reply = handler.handle(request);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.text(500, String.valueOf(e));
        }
        byte[] body = reply.body;
        exchange.getResponseHeaders().add("Content-Type", reply.contentType);
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().add(header.getKey(), header.getValue());
        }
        exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }

    static String utf8(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
