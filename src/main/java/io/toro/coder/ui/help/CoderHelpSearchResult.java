/*
 * Holds one search hit as the Eclipse help UI reads it: link, title, description, score, icon, and
 * a category whose label and href point at the hit's section. It always asks for an external
 * window and reports that it cannot open itself. It returns any href it is given unchanged, so the
 * hrefs built by the search engine are used as full URLs.
 */
package io.toro.coder.ui.help;

import java.net.URL;

import org.eclipse.help.IHelpResource;
import org.eclipse.help.search.ISearchEngineResult2;

public class CoderHelpSearchResult implements ISearchEngineResult2 {

    private String href;
    private String title;
    private String description;
    private IHelpResource helpResource;
    private float score;
    private URL iconUrl;

    public CoderHelpSearchResult(String href, String title, String description, String category, String categoryHref,
            float score, URL iconUrl) {
        this.href = href;
        this.title = title;
        this.description = description;
        this.score = score;
        this.iconUrl = iconUrl;
        // The category label and link are wrapped in the inner HelpResource, which getCategory
        // returns.
        this.helpResource = new HelpResource(category, categoryHref);
    }

    @Override
    public String getLabel() {
        return title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public IHelpResource getCategory() {
        return helpResource;
    }

    @Override
    public String getHref() {
        return href;
    }

    @Override
    public float getScore() {
        return score;
    }

    @Override
    public boolean getForceExternalWindow() {
        // Always true, so each hit is shown in a window outside the help view.
        return true;
    }

    @Override
    public String toAbsoluteHref(String href, boolean frames) {
        // Returns its argument rather than the stored href, and ignores frames.
        return href;
    }

    @Override
    public String getId() {
        // Results carry no id.
        return null;
    }

    @Override
    public URL getIconURL() {
        return iconUrl;
    }

    @Override
    public boolean canOpen() {
        // Always false, so the engine's open method is not used to show these hits.
        return false;
    }

    /**
     * Pairs the section label with its link, for example "Knowledge Base" with the portal's
     * solutions page.
     */
    private class HelpResource implements IHelpResource {

        private String category;
        private String href;

        public HelpResource(String category, String href) {
            this.category = category;
            this.href = href;
        }

        @Override
        public String getHref() {
            return href;
        }

        @Override
        public String getLabel() {
            return category;
        }

    }
}
