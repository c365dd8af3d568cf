package io.toro.coder.integrate.api.http;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/** Fluent builder that joins encoded path segments onto a base URI. */
public class CoderURIBuilder {

    private URI base = URI.create("");
    private final List<String> segments = new ArrayList<>();

    public static CoderURIBuilder make() {
        return new CoderURIBuilder();
    }

    public CoderURIBuilder fromURI(URI uri) {
        base = uri;
        return this;
    }

    /** Adds path segments; slashes inside a path split it into segments, empty segments are dropped. */
    public CoderURIBuilder paths(String... paths) {
        for (String path : paths) {
            for (String segment : path.split("/")) {
                if (!segment.isEmpty()) {
                    segments.add(segment);
                }
            }
        }
        return this;
    }

    public URI build() {
        StringBuilder path = new StringBuilder(base.getPath() == null ? "" : base.getPath().replaceAll("/+$", ""));
        for (String segment : segments) {
            path.append('/').append(segment);
        }
        try {
            // The multi-argument constructor percent-encodes every character that is illegal in a path (and '%').
            return new URI(base.getScheme(), base.getAuthority(), path.toString(), base.getQuery(), base.getFragment());
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
