/*
 * Checks that contexts contributed by the test fragment turn on and off as views gain and lose
 * activation, by polling the active context ids while the outline and properties views are shown,
 * activated and hidden.
 */
package io.toro.coder.ui.tests;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextService;
import org.junit.jupiter.api.Test;

/** Job 18: the fragment's contextActivators contributions follow the active part. */
public class ContextActivationTest {

    static final String PROPERTIES_CONTEXT = "io.toro.coder.ui.tests.propertiesContext";
    static final String CONTENT_CONTEXT = "io.toro.coder.ui.tests.contentContext";

    static boolean active(String contextId) {
        // Reads ids from the workbench-level service, so it sees active contexts whatever part is
        // active.
        return PlatformUI.getWorkbench().getService(IContextService.class).getActiveContextIds().contains(contextId);
    }

    @Test
    public void contributedContextsAreActiveWhileTheirPartIsActive() throws Exception {
        IWorkbenchPage page = TestUtil.page();
        IViewPart properties = page.showView(IPageLayout.ID_PROP_SHEET);
        // Shown last, the outline becomes the active part.
        IViewPart outline = page.showView(IPageLayout.ID_OUTLINE);
        try {
            // "org.eclipse.ui.views.Content*" as a pattern matches the outline
            TestUtil.waitUntil(() -> active(CONTENT_CONTEXT));
            assertFalse(active(PROPERTIES_CONTEXT));
            // the exact part id of the properties view
            page.activate(properties);
            TestUtil.waitUntil(() -> active(PROPERTIES_CONTEXT) && !active(CONTENT_CONTEXT));
        } finally {
            page.hideView(outline);
            page.hideView(properties);
        }
        // Once both views are hidden, neither context may stay active.
        TestUtil.waitUntil(() -> !active(PROPERTIES_CONTEXT) && !active(CONTENT_CONTEXT));
    }
}
