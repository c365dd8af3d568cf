// Stand-in for TORO Integrate's client library (not served by any registry): one documentation search hit.
package io.toro.integrate.core.search.docs;

/** A documentation page; url is relative to the category's documentation root. */
public record DocumentationSearchResult(String title, String desc, String url) {
}
