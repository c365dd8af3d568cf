/*
 * Runs Eclipse help searches against a documentation site and a support portal, whose base URIs
 * come from system properties with built-in defaults. run walks the categories of a
 * CoderSearchScope, giving each an equal share of progress. For each category, executeSearch calls
 * the matching async API and waits on the future through fetchResult. It then turns each hit into
 * a CoderHelpSearchResult and passes the batch to the collector. Interruption and timeout end the
 * whole search; other failures are reported for that category while the loop continues.
 */
package io.toro.coder.ui.help;

import com.google.common.collect.ImmutableMap;

import io.toro.coder.integrate.api.http.CoderURIBuilder;
import io.toro.coder.job.CoderJobRunner;
import io.toro.coder.ui.Images;
import io.toro.integrate.core.IntegrateApiFactory;
import io.toro.integrate.core.search.docs.DocumentationSearchResult;
import io.toro.integrate.core.search.support.SupportSearchResult;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.help.search.ISearchEngine2;
import org.eclipse.help.search.ISearchEngineResult;
import org.eclipse.help.search.ISearchEngineResultCollector;
import org.eclipse.help.search.ISearchScope;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CoderHelpSearchEngine implements ISearchEngine2 {

    private static final Logger logger = LoggerFactory.getLogger(CoderHelpSearchEngine.class);

    private IntegrateApiFactory apiFactory;
    /**
     * Only the "integrate" entry is read, as the label for documentation hits; support hits pick
     * their label from each result's source.
     */
    private Map<String, String> categoryLabels = ImmutableMap.of("integrate", "Integrate Docs",
            "supportPortalSearchCategory", "Support Portal");
    private URL integrateIconUrl;
    private URL knowledgeIconUrl;
    private URL communityIconUrl;
    private URI integrateDocsBaseUrl;

    public CoderHelpSearchEngine() {
        super();
        // A malformed icon URL is swallowed and leaves that field null, so those results carry no
        // icon.
        try {
            integrateIconUrl = new URL("platform:/plugin/io.toro.coder.ui/icons/" + Images.INTEGRATE + ".png");
            knowledgeIconUrl = new URL("platform:/plugin/io.toro.coder.ui/icons/" + Images.KNOWLEDGE + ".png");
            communityIconUrl = new URL("platform:/plugin/io.toro.coder.ui/icons/" + Images.COMMUNITY + ".png");
        } catch (MalformedURLException e) {
            // Ignored
        }
        // Read once here to configure the API factory; executeSearch reads the same property again
        // on each search to build result links.
        integrateDocsBaseUrl = URI.create(System.getProperty("integrateDocsUrl", "https://docs.vendor.example/"));

        // The category keys given here must match the ones CoderSearchScopeFactory puts in the
        // scope and executeSearch compares against.
        apiFactory = IntegrateApiFactory.builder()
                .documentationUri(integrateDocsBaseUrl, Collections.singleton("integrate"))
                .supportUris(Collections.singletonMap("supportPortalSearchCategory", 
                        URI.create(System.getProperty("supportPortalUrl", "http://support.vendor.example"))))
                .build();
    }

    @Override
    public void run(String searchWord, ISearchScope scope, ISearchEngineResultCollector collector, IProgressMonitor monitor)
            throws CoreException {

        // Any other scope type returns at once with no results.
        if (scope instanceof CoderSearchScope) {
            CoderSearchScope coderSearchScope = (CoderSearchScope) scope;
            // One unit per category; two enabled categories give two units, each taken by
            // split(1).
            SubMonitor subMon = SubMonitor.convert(monitor, coderSearchScope.getSearchCategories().size());
            for (String category : coderSearchScope.getSearchCategories()) {
                // Checks both the sub monitor and the caller's monitor before each category;
                // categories not yet searched are skipped.
                if (subMon.isCanceled() || monitor.isCanceled()) {
                    return;
                }
                try {
                    executeSearch(searchWord, category, collector, subMon.split(1));
                } catch (InterruptedException e) {
                    // Interruption becomes a cancel status that ends the whole run, not just this
                    // category.
                    throw new CoreException(Status.CANCEL_STATUS);
                } catch (TimeoutException e) {
                    // A timeout also ends the run, carrying the exception's message as the error.
                    throw new CoreException(new Status(IStatus.ERROR, "io.toro.coder.ui", e.getMessage()));
                } catch (Exception e) {
                    logger.error("Failed to search help", e);
                    // The category key becomes a readable name: "supportPortalSearchCategory"
                    // splits into support, Portal, Search, Category, which are joined and
                    // capitalized to "Support Portal Search Category".
                    collector.error(new Status(IStatus.ERROR, "io.toro.coder.ui", "Error while searching in "
                                + StringUtils.capitalize(
                                  String.join(" ", StringUtils.splitByCharacterTypeCamelCase(category))),
                            e));
                }
            }
        }
    }

    private void executeSearch(String searchWord, String category, ISearchEngineResultCollector collector, IProgressMonitor monitor)
            throws InterruptedException, ExecutionException, TimeoutException {


        String integrateDocsUri = System.getProperty("integrateDocsUrl", "https://docs.vendor.example/");
        String supportUri = System.getProperty("supportPortalUrl", "http://support.vendor.example");
        // Only these two keys are handled; any other category sends nothing to the collector.
        if ("supportPortalSearchCategory".equals(category)) {
            List<SupportSearchResult> searchResults = fetchResult(monitor, apiFactory.getSupportSearchApi().searchAsync(category, searchWord));
            List<ISearchEngineResult> results = new ArrayList<>();
            for (SupportSearchResult result : searchResults) {
                String categoryHref;
                URL iconUrl = null;
                String categoryLabel = null;
                // A hit with an article is shown as a knowledge-base entry; anything else is shown
                // as a community discussion, each with its own icon and section link.
                if (result.source().article() != null) {
                    categoryLabel = "Knowledge Base";
                    iconUrl = knowledgeIconUrl;
                    categoryHref = supportUri + "/support/solutions";
                } else {
                    iconUrl = communityIconUrl;
                    categoryHref = supportUri + "/support/discussions";
                    categoryLabel = "Community Q&amp;A";
                }
                // The link is the portal base URL, a slash, then the result's relative url; every
                // result gets a score of 0.
                String href = System.getProperty("supportPortalUrl", "http://support.vendor.example") + "/" + result.url();
                // Tags are stripped from support titles and descriptions; documentation results
                // below keep theirs as returned.
                CoderHelpSearchResult helpResult = new CoderHelpSearchResult(href, removeHtmlTags(result.title()), removeHtmlTags(result.description()), categoryLabel, categoryHref, 0, iconUrl);
                results.add(helpResult);
            }
            collector.accept(results.toArray(new ISearchEngineResult[0]));
        } else if ("integrate".equals(category)) {
            List<DocumentationSearchResult> searchResults = fetchResult(monitor, apiFactory.getDocsSearchApi().searchAsync(category, searchWord));
            String categoryHref = integrateDocsUri;
            List<ISearchEngineResult> results = new ArrayList<>();
            for (DocumentationSearchResult result : searchResults) {
                // Adds the path segments "integrate" and the result's url to the docs base URI.
                // The decode step then turns escapes the builder produced back into literal
                // characters in the link.
                String url = CoderURIBuilder.make().fromURI(URI.create(integrateDocsUri)).paths(new String[] { "integrate", result.url() }).build().toString();
                try {
                    url = URLDecoder.decode(url, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // Nothing to do
                }
                CoderHelpSearchResult helpResult = new CoderHelpSearchResult(url, result.title(), result.desc(), categoryLabels.get(category), categoryHref, 0, integrateIconUrl);
                results.add(helpResult);
            }
            collector.accept(results.toArray(new ISearchEngineResult[0]));
        }
    }

    /**
     * After CoderJobRunner's cancel check on the monitor, waits at most 30 seconds for the list. A
     * timeout raises TimeoutException, which run turns into an error for the whole search.
     */
    private <T> List<T> fetchResult(IProgressMonitor monitor, CompletableFuture<List<T>> result)
            throws InterruptedException, ExecutionException, TimeoutException {
        CoderJobRunner.getInstance().checkMonitorCanceled(monitor, result, 100);
        return result.get(30, TimeUnit.SECONDS);
    }

    private String removeHtmlTags(String message) {
        if (message != null) {
            // The lazy match removes each tag separately, so "<b>Log</b> in" becomes "Log in"; a
            // null message gives an empty string.
            return message.replaceAll("\\<.*?>", "");
        }
        return "";
    }

    @Override
    public boolean open(String id) {
        // Currently not implemented
        return false;
    }
}
