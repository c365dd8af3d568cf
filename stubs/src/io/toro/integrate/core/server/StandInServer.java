// Stand-in for TORO Integrate's remote services (not served by any registry): the documentation search, the support
// portal search and an Integrate server's session login, each a small HTTP server on 127.0.0.1 over its starter's data.
package io.toro.integrate.core.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class StandInServer {

    /** A searchable document; kind is "docs", "article" (knowledge base) or "discussion" (community Q&A). */
    public record Document(String kind, String title, String description, String url) {
    }

    private final HttpServer server;

    private StandInServer() throws IOException {
        server = HttpServer.create();
    }

    /** A documentation or support portal search: GET /search?q=words lists the documents having all the words. */
    public static StandInServer search(List<Document> documents) throws IOException {
        StandInServer stub = new StandInServer();
        stub.server.createContext("/search", exchange -> {
            Set<String> query = words(params(exchange.getRequestURI().getRawQuery()).getOrDefault("q", ""));
            String body = documents.stream()
                    .filter(d -> !query.isEmpty() && words(d.title() + " " + d.description()).containsAll(query))
                    .map(d -> String.join("\t", d.kind(), d.title(), d.description(), d.url()) + "\n")
                    .collect(Collectors.joining());
            respond(exchange, 200, body);
        });
        return stub;
    }

    /** An Integrate server: POST /login with the given credentials answers a new session id, other ones get 401. */
    public static StandInServer integrate(String username, String password) throws IOException {
        StandInServer stub = new StandInServer();
        Set<String> sessions = ConcurrentHashMap.newKeySet();
        stub.server.createContext("/login", exchange -> {
            Map<String, String> form = params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if ("POST".equals(exchange.getRequestMethod()) && username.equals(form.get("username"))
                    && password.equals(form.get("password"))) {
                String id = UUID.randomUUID().toString();
                sessions.add(id);
                exchange.getResponseHeaders().add("Set-Cookie", "SESSION=" + id + "; Path=/");
                respond(exchange, 200, id);
            } else {
                respond(exchange, 401, "Wrong credentials");
            }
        });
        stub.server.createContext("/", exchange -> {
            String cookies = String.join(";", exchange.getRequestHeaders().getOrDefault("Cookie", List.of()));
            boolean signedIn = Arrays.stream(cookies.split(";")).map(String::trim)
                    .anyMatch(c -> c.startsWith("SESSION=") && sessions.contains(c.substring(8)));
            respond(exchange, 200, signedIn ? "Signed in to Integrate" : "Not signed in");
        });
        return stub;
    }

    /** Starts on 127.0.0.1 at the given port (0 picks a free one) and returns the base URI, without a trailing slash. */
    public URI start(int port) throws IOException {
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.start();
        return URI.create("http://127.0.0.1:" + server.getAddress().getPort());
    }

    public void stop() {
        server.stop(0);
    }

    private static Set<String> words(String text) {
        return Arrays.stream(text.toLowerCase(Locale.ROOT).split("(?U)\\W+")).filter(w -> !w.isEmpty())
                .collect(Collectors.toSet());
    }

    private static Map<String, String> params(String encoded) {
        Map<String, String> params = new HashMap<>();
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Starts the three services beside the IDE: {@code StandInServer <documents.tsv> <username> <password> [port]}.
     * Each line of the file is kind TAB title TAB description TAB url, kind being docs, article or discussion.
     * With a port, the services take it and the next two; otherwise free ports.
     */
    public static void main(String[] args) throws IOException {
        List<Document> documents = Files.readAllLines(Path.of(args[0])).stream().filter(l -> !l.isBlank())
                .map(l -> l.split("\t", 4)).map(f -> new Document(f[0], f[1], f[2], f[3])).collect(Collectors.toList());
        int port = args.length > 3 ? Integer.parseInt(args[3]) : 0;
        URI docs = search(documents.stream().filter(d -> d.kind().equals("docs")).collect(Collectors.toList()))
                .start(port);
        URI support = search(documents.stream().filter(d -> !d.kind().equals("docs")).collect(Collectors.toList()))
                .start(port == 0 ? 0 : port + 1);
        URI instance = integrate(args[1], args[2]).start(port == 0 ? 0 : port + 2);
        System.out.println("-DintegrateDocsUrl=" + docs + " -DsupportPortalUrl=" + support);
        System.out.println("Integrate instance URL: " + instance + " (user " + args[1] + ")");
    }
}
