/*
 * Runs the Coder help search engine the way the Help view's federated search does: each test takes
 * a new EngineDescriptor from EngineDescriptorManager and runs its engine with a Collector that
 * records results and error statuses. Two local search servers, one for the docs and one for the
 * support portal, are started on free ports once before all tests. Their URIs reach the engine
 * through the integrateDocsUrl and supportPortalUrl system properties. The tests check result
 * labels, links, categories and icons, the scope page's support portal switch, and that one
 * failing service reports an error while the other's results still arrive.
 */
package io.toro.coder.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.help.search.ISearchEngineResult;
import org.eclipse.help.search.ISearchEngineResultCollector;
import org.eclipse.help.ui.RootScopePage;
import org.eclipse.help.ui.internal.views.EngineDescriptor;
import org.eclipse.help.ui.internal.views.EngineDescriptorManager;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.help.CoderHelpSearchResult;
import io.toro.integrate.core.server.StandInServer;
import io.toro.integrate.core.server.StandInServer.Document;

/** Job 3: help search, through the engine that the Help view's federated search takes from the registry. */
@SuppressWarnings("restriction")
public class HelpSearchTest {

    private static StandInServer docs;
    private static StandInServer support;
    private static URI docsUri;
    private static URI supportUri;

    @BeforeAll
    static void startServers() throws IOException {
        // Of the two docs, only the first mentions HTTP, so a search for http should give one docs
        // result.
        docs = StandInServer.search(List.of(
                new Document("docs", "HTTP endpoints", "Serving services over HTTP", "services/http-endpoints.html"),
                new Document("docs", "Scheduler", "Runs services on a timetable", "services/scheduler.html")));
        // Both support documents mention HTTP. The tests expect article to map to the Knowledge
        // Base category and discussion to Community Q&A, and expect the bold tags in the article
        // summary to be stripped from its description.
        support = StandInServer.search(List.of(
                new Document("article", "HTTP proxy", "Setting the <b>proxy</b> of HTTP calls", "solutions/articles/12"),
                new Document("discussion", "HTTP timeouts", "Why do my HTTP calls time out?", "discussions/topics/34")));
        // Port 0 asks for any free port, and the returned URI carries the port chosen.
        docsUri = docs.start(0);
        supportUri = support.start(0);
        // Set here, before any test calls engine(), because the engine takes these URLs when it is
        // made.
        System.setProperty("integrateDocsUrl", docsUri.toString());
        System.setProperty("supportPortalUrl", supportUri.toString());
    }

    @AfterAll
    static void stopServers() {
        docs.stop();
        support.stop();
    }

    @Test
    public void wordFindsMatchingDocsAndSupportPortalResults() throws Exception {
        Collector found = search(engine(), "http");
        assertEquals(List.of(), found.errors);
        // toMap throws on a duplicate key, so this also checks that no label comes back twice.
        Map<String, CoderHelpSearchResult> byLabel = found.results.stream().map(CoderHelpSearchResult.class::cast)
                .collect(Collectors.toMap(CoderHelpSearchResult::getLabel, Function.identity()));
        assertEquals(List.of("HTTP endpoints", "HTTP proxy", "HTTP timeouts"),
                byLabel.keySet().stream().sorted().collect(Collectors.toList()));
        CoderHelpSearchResult doc = byLabel.get("HTTP endpoints");
        // Docs hrefs gain an /integrate segment before the document path; support hrefs below use
        // the path as given.
        assertEquals(docsUri + "/integrate/services/http-endpoints.html", doc.getHref());
        assertEquals("Integrate Docs", doc.getCategory().getLabel());
        // Opening and closing the stream shows that the icon URL resolves to a readable resource.
        doc.getIconURL().openStream().close();
        CoderHelpSearchResult article = byLabel.get("HTTP proxy");
        assertEquals(supportUri + "/solutions/articles/12", article.getHref());
        assertEquals("Setting the proxy of HTTP calls", article.getDescription());
        assertEquals("Knowledge Base", article.getCategory().getLabel());
        assertTrue(article.getIconURL().toString().endsWith("/knowledge.png"));
        // The category label is expected with its ampersand escaped as &amp;.
        assertEquals("Community Q&amp;A", byLabel.get("HTTP timeouts").getCategory().getLabel());
        assertTrue(byLabel.get("HTTP timeouts").getIconURL().toString().endsWith("/community.png"));
    }

    @Test
    public void scopePageTurnsTheSupportPortalOff() throws Exception {
        EngineDescriptor engine = engine();
        RootScopePage page = engine.createRootPage("Default");
        // The page gets an empty in-memory store. The switch is expected to land in the plug-in
        // preferences, whose searchSupportPortalEnabled key the finally block resets.
        page.setPreferenceStore(new PreferenceStore());
        Shell shell = new Shell(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
        try {
            page.createControl(shell);
            // Unticking the support portal box and pressing OK should leave only the docs result
            // for http.
            TestUtil.find(shell, Button.class, b -> "TORO Support Portal".equals(b.getText())).setSelection(false);
            page.performOk();
            assertEquals(List.of("HTTP endpoints"), labels(search(engine, "http")));
        } finally {
            shell.dispose();
            // Restores the default so that later tests search the support portal again.
            CoderUIPlugin.getPreferences().setToDefault("searchSupportPortalEnabled");
        }
    }

    @Test
    public void stoppedServiceGivesItsErrorAndTheOtherResultsStillArrive() throws Exception {
        // Starting and then stopping an empty server gives a URI on which nothing listens, so the
        // support portal request fails.
        StandInServer stopped = StandInServer.search(List.of());
        System.setProperty("supportPortalUrl", stopped.start(0).toString());
        stopped.stop();
        try {
            Collector found = search(engine(), "http");
            assertEquals(List.of("HTTP endpoints"), labels(found));
            assertEquals(1, found.errors.size());
            assertEquals("Error while searching in Support Portal Search Category", found.errors.get(0).getMessage());
        } finally {
            // Points later tests back at the running support server.
            System.setProperty("supportPortalUrl", supportUri.toString());
        }
    }

    /** A new engine, as the Help view makes it from the extension registry (it reads the URL settings). */
    private static EngineDescriptor engine() {
        return new EngineDescriptorManager().findEngine("io.toro.coder.ui.helpSearch");
    }

    private static Collector search(EngineDescriptor engine, String word) throws CoreException {
        Collector collector = new Collector();
        // The collector is read as soon as run returns, so the tests rely on run delivering every
        // result and error before it returns.
        engine.getEngine().run(word, engine.createSearchScope(new PreferenceStore()), collector,
                new NullProgressMonitor());
        return collector;
    }

    private static List<String> labels(Collector found) {
        // Sorting makes the comparison independent of the order in which the two services answer.
        return found.results.stream().map(ISearchEngineResult::getLabel).sorted().collect(Collectors.toList());
    }

    /**
     * Both accept forms append to results, so single and batched results are counted alike.
     */
    private static class Collector implements ISearchEngineResultCollector {
        final List<ISearchEngineResult> results = new ArrayList<>();
        final List<IStatus> errors = new ArrayList<>();

        @Override
        public void accept(ISearchEngineResult result) {
            results.add(result);
        }

        @Override
        public void accept(ISearchEngineResult[] found) {
            results.addAll(Arrays.asList(found));
        }

        @Override
        public void error(IStatus status) {
            errors.add(status);
        }
    }
}
