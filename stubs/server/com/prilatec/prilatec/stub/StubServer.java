package com.prilatec.prilatec.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stub booking server: a small working stand-in for the app's booking back end, which can't be
 * had. It answers what helper.CustomRequest sends to <Configuration.SERVER_URL>android_1/<name>
 * (a POST with a JSON body, a JSON object back), GET / with 200 for the splash's reachability
 * check, and plain placeholder PNGs for the images its data names (slides, promos, the splash,
 * banks). All data lives in memory (Data) and is gone when it stops. Codes the real server would
 * send by SMS or e-mail are written to the log (System.out, lines starting "[stub]").
 *
 * Endpoints come in one class per area, each registering its names in register(StubServer);
 * adding an area is one class and one line in start().
 */
public class StubServer {

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "stub-server");
        thread.setDaemon(true);
        return thread;
    });
    private final Data data = new Data();
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();

    /**
     * Starts a server on 127.0.0.1 at port (0 picks a free one) with its own fresh data.
     */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        new StartApi(server.data).register(server);
        new AccountApi(server.data).register(server);
        new PaymentApi(server.data, server).register(server);
        new ReservationApi(server.data).register(server);
        new BookingApi(server.data).register(server);
        new FlightApi(server.data).register(server);
        server.http.start();
        return server;
    }

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(executor);
        http.createContext("/", this::root);
        http.createContext("/android_1/", this::call);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>/", the value for the app's server address settings. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The server's in-memory state. Lock it (synchronized) when touching it from outside. */
    public Data data() {
        return data;
    }

    /** Makes /android_1/<name> answer through endpoint. */
    public void endpoint(String name, Endpoint endpoint) {
        endpoints.put(name, endpoint);
    }

    /** Serves a path prefix that is not a JSON call (a web page, a file download). */
    public void page(String pathPrefix, HttpHandler handler) {
        http.createContext(pathPrefix, handler);
    }

    /** Writes one line to the stub's log, where a person trying the app reads the codes. */
    public static void log(String line) {
        System.out.println("[stub] " + line);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        log("booking server stand-in at " + server.baseUrl());
    }

    private void call(HttpExchange exchange) throws IOException {
        try {
            List<String> path = new ArrayList<>();
            for (String segment : exchange.getRequestURI().getPath().substring("/android_1/".length()).split("/")) {
                if (!segment.isEmpty()) {
                    path.add(segment);
                }
            }
            Endpoint endpoint = path.isEmpty() ? null : endpoints.get(path.get(0));
            if (endpoint == null) {
                send(exchange, 404, "text/plain; charset=utf-8", "no such endpoint\n".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String text = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
            JsonObject body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            JsonObject answer;
            synchronized (data) {
                answer = endpoint.answer(new Call(body, path.subList(1, path.size())));
            }
            send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            log("error in " + exchange.getRequestURI() + ": " + e);
            send(exchange, 500, "text/plain; charset=utf-8", (e + "\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    private void root(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/")) {
            send(exchange, 200, "text/plain; charset=utf-8", "booking server stand-in\n".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Data.Image image;
        synchronized (data) {
            image = data.images.get(path.substring(1));
        }
        if (image == null) {
            send(exchange, 404, "text/plain; charset=utf-8", "not found\n".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "image/png", png(image));
        }
    }

    /** A PNG of one solid colour. */
    private static byte[] png(Data.Image image) throws IOException {
        BufferedImage picture = new BufferedImage(image.width, image.height, BufferedImage.TYPE_INT_RGB);
        Arrays.fill(((DataBufferInt) picture.getRaster().getDataBuffer()).getData(), image.rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", out);
        return out.toByteArray();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Sends a whole answer; also used by the page handlers of the endpoint classes. */
    public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
