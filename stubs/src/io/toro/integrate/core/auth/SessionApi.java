// Stand-in for TORO Integrate's client library (not served by any registry): logs in to an Integrate instance.
package io.toro.integrate.core.auth;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

public class SessionApi {

    private final HttpClient client;
    private final URI instanceUri;
    private final String username;
    private final String password;

    public SessionApi(HttpClient client, URI instanceUri, String username, String password) {
        this.client = client;
        this.instanceUri = instanceUri;
        this.username = username;
        this.password = password;
    }

    /** POSTs the credentials to {instance}/login; a refused login gives a session without id. */
    public Session getSession() {
        String form = "username=" + URLEncoder.encode(Objects.toString(username, ""), StandardCharsets.UTF_8)
                + "&password=" + URLEncoder.encode(Objects.toString(password, ""), StandardCharsets.UTF_8);
        HttpRequest request = HttpRequest.newBuilder(URI.create(instanceUri.toString().replaceAll("/+$", "") + "/login"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form)).build();
        try {
            HttpResponse<String> response = client.send(request, BodyHandlers.ofString());
            return new Session(response.statusCode() == 200 ? response.body().trim() : null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return new Session(null);
        }
    }
}
