/*
 * Tests a browser editor opened on a page of a local server that accepts one known user. Each test
 * starts a new server, opens the editor through the workbench with an instance built from the
 * server's base URL, and then polls the browser widget, its cookie store or the server until the
 * expected state appears. The login result is checked in two ways: through the cookie the browser
 * holds, and by sending that cookie again over a plain HTTP request. Toolbar buttons are driven
 * either by firing a selection event or by posting real mouse events, and the editor subclass
 * records which navigation methods ran.
 */
package io.toro.coder.ui.tests;

import static io.toro.coder.ui.tests.TestUtil.page;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse.BodyHandlers;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.coder.ui.browser.AbstractCoderBrowserEditor;
import io.toro.coder.ui.browser.CoderBrowserEditorInput;
import io.toro.integrate.core.server.StandInServer;

/**
 * Job 6: a browser editor on an Integrate instance page, with the session cookie set by its login job.
 * SWT 4.30's Browser.setCookie needs WebKitGTK 4.0 (libsoup 2); with WebKitGTK 4.1 (libsoup 3) it sets nothing.
 */
public class BrowserEditorTest {

    /** The smallest browser editor, registered in fragment.xml as another Coder plug-in would register it. */
    public static class TestBrowserEditor extends AbstractCoderBrowserEditor {
        /**
         * Records each navigation method that ran, in call order, so a test can tell which toolbar
         * button reached which action.
         */
        final List<String> actions = new ArrayList<>();

        @Override
        public void backward() {
            // The entry is recorded before delegating, so it is kept whatever the superclass call
            // then does.
            actions.add("back");
            super.backward();
        }

        @Override
        public void forward() {
            actions.add("forward");
            super.forward();
        }
    }

    private StandInServer server;
    private String home;

    @BeforeEach
    public void startServer() throws Exception {
        // The server accepts only user "coder" with password "secret"; passing "wrong" to open
        // gives a refused login.
        server = StandInServer.integrate("coder", "secret");
        // The value returned by start serves as the base URL; home appends "/home" to it, and open
        // strips that suffix off again.
        home = server.start(0) + "/home";
    }

    @AfterEach
    public void stopServer() throws Exception {
        // closeAllEditors(false) closes without asking to save, so teardown never waits on a
        // prompt.
        page().closeAllEditors(false);
        server.stop();
    }

    @Test
    public void editorLogsInAndLoadsThePageWithTheSessionCookie() throws Exception {
        // This is the correct password, so the editor's login is expected to succeed.
        AbstractCoderBrowserEditor editor = open("secret");
        // the cookie holds a session id that the stand-in gave (a stale one of an earlier server would not do)
        TestUtil.waitUntil(() -> signedIn(Browser.getCookie("SESSION", home)));
        // Besides the cookie, the rendered page must show the text the server returns for a valid
        // session; it is polled because the page loads asynchronously.
        TestUtil.waitUntil(() -> editor.getBrowser().getText().contains("Signed in to Integrate"));
    }

    @Test
    public void withoutSessionTheRefreshClearsTheCookie() throws Exception {
        // With a wrong password the login is refused, so the page loads without a session.
        AbstractCoderBrowserEditor editor = open("wrong");
        TestUtil.waitUntil(() -> editor.getBrowser().getText().contains("Not signed in"));
        // wrong credentials: the stand-in refuses the login
        Browser.setCookie("SESSION=stale; path=/", home);
        // This guards the precondition: if setCookie stores nothing here, the test fails with this
        // message instead of the final wait passing trivially on null.
        assertEquals("stale", Browser.getCookie("SESSION", home), "Browser.setCookie works");
        // The predicate accepts any toolbar, so this takes the first one found under the browser's
        // parent.
        ToolBar toolBar = TestUtil.find(editor.getBrowser().getParent(), ToolBar.class, t -> true);
        // Index 2 is taken to be Refresh, after Back at 0 and Forward at 1 as the next test uses
        // them; the tooltip wait confirms the index before the button is fired.
        ToolItem refresh = toolBar.getItem(2);
        TestUtil.waitUntil(() -> "Refresh".equals(refresh.getToolTipText()));
        // The selection is fired directly, with no mouse. A refresh without a valid session is
        // expected to clear the planted cookie.
        refresh.notifyListeners(SWT.Selection, new Event());
        // getCookie returns null once no SESSION cookie remains for home.
        TestUtil.waitUntil(() -> Browser.getCookie("SESSION", home) == null);
    }

    @Test
    public void eachToolbarButtonRunsOnlyItsOwnAction() throws Exception {
        // The cast holds because the editor id used in open is registered for TestBrowserEditor.
        TestBrowserEditor editor = (TestBrowserEditor) open("secret");
        TestUtil.waitUntil(() -> editor.getBrowser().getText().contains("Signed in to Integrate"));
        ToolBar toolBar = TestUtil.find(editor.getBrowser().getParent(), ToolBar.class, t -> true);
        // These are real clicks rather than notifyListeners, so the native toolbar dispatches the
        // selection, and a button that ran more than its own action would add an extra entry.
        click(toolBar.getItem(0)); // Back
        click(toolBar.getItem(1)); // Forward
        // The wait is for at least two entries, not exactly two, so any extra action still reaches
        // the assert and fails it with the whole list shown.
        TestUtil.waitUntil(() -> editor.actions.size() >= 2);
        assertEquals(List.of("back", "forward"), editor.actions);
    }

    /** A real click of the mouse, as the user makes it, with time for each step to arrive. */
    private static void click(ToolItem item) {
        Display display = item.getDisplay();
        Rectangle bounds = item.getBounds();
        // Item bounds are relative to the toolbar, so the centre is converted to display
        // coordinates. For example, bounds (24, 0, 24, 22) give toolbar point (36, 11) before
        // conversion.
        Point center = item.getParent().toDisplay(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
        Event move = new Event();
        move.type = SWT.MouseMove;
        move.x = center.x;
        move.y = center.y;
        // Display.post puts the event into the OS input queue, so it passes through the native
        // toolkit like user input.
        display.post(move);
        // The pause lets the pointer arrive over the item before the button goes down.
        settle();
        // Button 1 is pressed and then released. No coordinates are set, so both events act at the
        // pointer position set by the move.
        for (int type : new int[] { SWT.MouseDown, SWT.MouseUp }) {
            Event button = new Event();
            button.type = type;
            button.button = 1;
            display.post(button);
            settle();
        }
    }

    private static void settle() {
        // A fixed 300 ms pause, written as a waitUntil condition on the clock.
        long end = System.currentTimeMillis() + 300;
        TestUtil.waitUntil(() -> System.currentTimeMillis() >= end);
    }

    private AbstractCoderBrowserEditor open(String password) throws Exception {
        // Turns home back into the base URL that start returned.
        String url = home.replace("/home", "");
        // The user name matches the server's, so only the password decides whether login succeeds.
        IntegrateInstance instance = new IntegrateInstance("i9web", url, "coder", password);
        // An explicit editor id is passed, so the test's editor subclass is the one created for
        // this input.
        return (AbstractCoderBrowserEditor) IDE.openEditor(page(), new CoderBrowserEditorInput(instance, home),
                "io.toro.coder.ui.tests.browserEditor");
    }

    private boolean signedIn(String session) {
        try {
            // Sends the browser's session cookie from a separate HTTP client, so the check is
            // whether the server accepts the session, not what the browser shows.
            HttpRequest request = HttpRequest.newBuilder(URI.create(home)).header("Cookie", "SESSION=" + session).build();
            // A null session means no cookie yet. The && short-circuits before send, and the false
            // result makes waitUntil keep polling.
            return session != null && HttpClient.newHttpClient().send(request, BodyHandlers.ofString()).body()
                    .equals("Signed in to Integrate");
        } catch (Exception e) {
            // An I/O failure fails the test at once instead of reading as "not signed in yet".
            throw new AssertionError(e);
        }
    }
}
