// Stand-in for TORO Integrate's client library (not served by any registry): search over the docs or support portal.
package io.toro.integrate.core.search;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import java.util.stream.Collectors;

/** GETs {base}/search?q=query; the answer has one result a line: kind TAB title TAB description TAB url. */
public class SearchApi<R> {

    private final HttpClient client;
    private final Map<String, URI> uris;
    private final Function<String[], R> parser;

    public SearchApi(HttpClient client, Map<String, URI> uris, Function<String[], R> parser) {
        this.client = client;
        this.uris = uris;
        this.parser = parser;
    }

    public CompletableFuture<List<R>> searchAsync(String category, String query) {
        URI base = uris.get(category);
        if (base == null) {
            return CompletableFuture.failedFuture(new IllegalArgumentException("Unknown search category " + category));
        }
        URI uri = URI.create(base.toString().replaceAll("/+$", "") + "/search?q="
                + URLEncoder.encode(query, StandardCharsets.UTF_8));
        return client.sendAsync(HttpRequest.newBuilder(uri).build(), BodyHandlers.ofLines()).thenApply(response -> {
            if (response.statusCode() != 200) {
                throw new UncheckedIOException(new IOException("HTTP " + response.statusCode() + " from " + uri));
            }
            return response.body().filter(line -> !line.isEmpty())
                    .map(line -> parser.apply(line.split("\t", -1))).collect(Collectors.toList());
        });
    }
}
