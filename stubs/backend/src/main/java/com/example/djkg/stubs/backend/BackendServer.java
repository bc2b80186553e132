/*
 * Stand-in for the company's backend (the one server the app's net/ApiService talks to), which
 * can't be had here: serves 127.0.0.1:<port> with the JDK's HttpServer. Every call is a POST
 * answered by the {success, code, msg, data} envelope; the areas (Accounts with Profile,
 * Addresses, Money, Shop, Orders, Mall, Statements) register their paths, State keeps everything
 * in memory, seeded from a JSON data file. GET /files/... serves what was uploaded or exported.
 * One line is printed per request.
 * Arguments: [port (default 8090)] [data file (default: the data.json it ships)].
 */
package com.example.djkg.stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

/**
 * Runs a loopback HTTP server whose one context passes every exchange to exchange: a GET is
 * answered from the files held in State, and any other method becomes a Call that is dispatched by
 * its path to the handler the area classes registered, run while holding the State lock. The reply
 * is always HTTP 200 with a JSON envelope of success, code, msg and data; a Fail supplies its own
 * code, an unknown path gives code 404 and any other runtime exception gives 500. A Set-Cookie
 * header is added when the handler opened a session. The worker threads are daemons, so main waits
 * forever to keep the process alive.
 */
public final class BackendServer {
    public static final int DEFAULT_PORT = 8090;

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer http;
    private final State state;
    private final Routes routes = new Routes();

    private BackendServer(int port, String dataFile) throws IOException {
        state = State.load(dataFile);
        new Accounts(state).register(routes);
        new Addresses(state).register(routes);
        new Money(state).register(routes);
        new Shop(state).register(routes);
        new Orders(state).register(routes);
        new Mall(state).register(routes);
        new Statements(state).register(routes);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** Starts a stand-in on port (0 = a free one) seeded from dataFile (null = the shipped data.json). */
    public static BackendServer start(int port, String dataFile) throws IOException {
        return new BackendServer(port, dataFile);
    }

    /** The address the app's djkg.baseUrl takes, ending with "/". */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        BackendServer server = start(port, args.length > 1 ? args[1] : null);
        System.out.println("backend stand-in serving " + server.url());
        // the HTTP threads are daemons: keep the process alive until it is stopped
        Object forever = new Object();
        synchronized (forever) {
            try {
                forever.wait();
            } catch (InterruptedException e) {
                server.stop();
            }
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            byte[] in = readAll(ex.getRequestBody());
            if ("GET".equals(ex.getRequestMethod())) {
                serveFile(ex, path);
                return;
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            Call call = new Call(state, path, ex.getRequestHeaders().getFirst("Content-Type"), in,
                    ex.getRequestHeaders().getFirst("Cookie"), "http://" + (host != null ? host : "127.0.0.1") + "/");
            JsonObject envelope = new JsonObject();
            String outcome;
            Routes.Handler handler = routes.get(path);
            try {
                if (handler == null) throw new Fail(404, "没有这个接口: " + path);
                Object data;
                synchronized (state) {
                    data = handler.handle(call);
                }
                envelope.addProperty("success", true);
                envelope.addProperty("code", 0);
                envelope.addProperty("msg", "");
                envelope.add("data", data == null ? JsonNull.INSTANCE : GSON.toJsonTree(data));
                outcome = "ok";
            } catch (Fail f) {
                envelope.addProperty("success", false);
                envelope.addProperty("code", f.code);
                envelope.addProperty("msg", f.getMessage());
                envelope.add("data", f.data == null ? JsonNull.INSTANCE : GSON.toJsonTree(f.data));
                outcome = f.code + " " + f.getMessage();
            } catch (RuntimeException e) {
                e.printStackTrace();
                envelope.addProperty("success", false);
                envelope.addProperty("code", 500);
                envelope.addProperty("msg", "服务器错误: " + e);
                envelope.add("data", JsonNull.INSTANCE);
                outcome = "500 " + e;
            }
            System.out.println("POST /" + path + " [" + call.who() + "] " + trim(call.body.toString()) + " -> " + outcome);
            if (call.newCookie != null) ex.getResponseHeaders().add("Set-Cookie", call.newCookie);
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        State.StoredFile f;
        synchronized (state) {
            f = state.file(path);
        }
        System.out.println("GET /" + path + (f == null ? " -> 404" : " -> " + f.bytes.length + " bytes"));
        if (f == null) send(ex, 404, "text/plain", new byte[0]);
        else send(ex, 200, f.type, f.bytes);
    }

    private static String trim(String s) {
        return s.length() > 300 ? s.substring(0, 300) + "…" : s;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
