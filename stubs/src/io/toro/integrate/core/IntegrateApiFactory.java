// Stand-in for TORO Integrate's client library (not served by any registry): builds the HTTP API clients of one setup.
package io.toro.integrate.core;

import io.toro.integrate.core.auth.SessionApi;
import io.toro.integrate.core.search.SearchApi;
import io.toro.integrate.core.search.docs.DocumentationSearchResult;
import io.toro.integrate.core.search.support.SupportSearchResult;

import java.net.URI;
import java.net.http.HttpClient;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class IntegrateApiFactory {

    private static final HttpClient client = HttpClient.newHttpClient();

    private final Builder settings;

    private IntegrateApiFactory(Builder settings) {
        this.settings = settings;
    }

    public static Builder builder() {
        return new Builder();
    }

    public SearchApi<DocumentationSearchResult> getDocsSearchApi() {
        return new SearchApi<>(client, settings.docsUris, f -> new DocumentationSearchResult(f[1], f[2], f[3]));
    }

    public SearchApi<SupportSearchResult> getSupportSearchApi() {
        return new SearchApi<>(client, settings.supportUris, f -> new SupportSearchResult(f[1], f[2], f[3],
                new SupportSearchResult.Source("article".equals(f[0]) ? f[3] : null)));
    }

    public SessionApi getSessionApi() {
        return new SessionApi(client, settings.instanceUri, settings.username, settings.password);
    }

    /** Collects the URIs and credentials of the services; each search category maps to the base URI of its service. */
    public static class Builder {
        private final Map<String, URI> docsUris = new HashMap<>();
        private final Map<String, URI> supportUris = new HashMap<>();
        private URI instanceUri;
        private String username;
        private String password;

        public Builder documentationUri(URI base, Set<String> categories) {
            categories.forEach(category -> docsUris.put(category, base));
            return this;
        }

        public Builder supportUris(Map<String, URI> uris) {
            supportUris.putAll(uris);
            return this;
        }

        public Builder instanceUri(URI uri) {
            instanceUri = uri;
            return this;
        }

        public Builder credentials(String username, String password) {
            this.username = username;
            this.password = password;
            return this;
        }

        public IntegrateApiFactory build() {
            return new IntegrateApiFactory(this);
        }
    }
}
