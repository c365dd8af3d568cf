// Stand-in for TORO Integrate's client library (not served by any registry): one support portal search hit.
package io.toro.integrate.core.search.support;

/** A support portal document; url is relative to the portal's root. */
public record SupportSearchResult(String title, String description, String url, Source source) {

    /** Where the hit comes from: article is the knowledge-base article, null for a community discussion. */
    public record Source(String article) {
    }
}
