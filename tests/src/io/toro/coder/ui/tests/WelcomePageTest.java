/*
 * Tests the welcome page under the intro that the product binds. withProductIntro swaps the
 * workbench's intro descriptor for the one registered to the product id, runs the test body with
 * the intro manager, and restores the previous descriptor afterwards. The first test shows the
 * intro, waits for the page to load, unticks its Show on Startup box and checks the preference. It
 * then restores the preference and the coolbar visibility. The second test checks how the
 * new-content detector uses the last-shown version and the show-on-startup preference.
 */
package io.toro.coder.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.Consumer;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.internal.intro.IntroDescriptor;
import org.eclipse.ui.intro.IIntroManager;
import org.eclipse.ui.intro.IIntroPart;
import org.junit.jupiter.api.Test;

import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.intro.CoderIntro;

/** Job 4: the welcome page, as the product io.toro.coder.ui.ide binds it (the test run has no product). */
@SuppressWarnings("restriction")
public class WelcomePageTest {

    @Test
    public void introShowsTheWelcomePageAndItsShowOnStartupBox() {
        WorkbenchWindow window = (WorkbenchWindow) Workbench.getInstance().getActiveWorkbenchWindow();
        // Saved because showing and closing the intro toggles the coolbar, and the test puts back
        // the visibility it found.
        boolean coolBar = window.getCoolBarVisible();
        withProductIntro(intros -> {
            // The false argument asks for the full intro rather than standby.
            IIntroPart intro = intros.showIntro(window, false);
            try {
                assertTrue(intro instanceof CoderIntro);
                Button show = TestUtil.find(window.getShell(), Button.class, b -> "Show on Startup".equals(b.getText()));
                // The browser is looked up in the same parent as the checkbox, so it is the
                // welcome page's own browser.
                Browser browser = TestUtil.find(show.getParent(), Browser.class, b -> true);
                // Polled until the page has loaded. The URL may be either the dark or the light
                // variant, and the title is read by running a script in the page.
                TestUtil.waitUntil(() -> browser.getUrl().matches("file:.*/welcome-page-(dark|light)\\.html")
                        && "Welcome to Coder Studio".equals(browser.evaluate("return document.title;")));
                show.setSelection(false);
                // setSelection alone sends no event, so Selection is sent by hand for the page to
                // store the preference.
                show.notifyListeners(SWT.Selection, new Event());
                assertFalse(CoderUIPlugin.getPreferences().getBoolean("showWelcomePage"));
            } finally {
                intros.closeIntro(intro);
                CoderUIPlugin.getPreferences().setToDefault("showWelcomePage");
                while (Display.getCurrent().readAndDispatch()) {
                    // let the intro's coolbar toggle run before restoring the coolbar
                }
                window.setCoolBarVisible(coolBar);
            }
        });
    }

    @Test
    public void detectorReportsNewContentOncePerVersionThenFollowsShowOnStartup() {
        IPreferenceStore prefs = CoderUIPlugin.getPreferences();
        // With the last-seen version back at its default and show-on-startup off, only the version
        // check can report new content. The first call reports it and records the bundle version;
        // the second reports nothing; turning show-on-startup on reports content again.
        prefs.setToDefault("lastVersionWelcomePage");
        prefs.setValue("showWelcomePage", false);
        try {
            withProductIntro(intros -> {
                assertTrue(intros.isNewContentAvailable());
                assertEquals(CoderUIPlugin.getInstance().getBundle().getVersion().toString(),
                        prefs.getString("lastVersionWelcomePage"));
                assertFalse(intros.isNewContentAvailable());
                prefs.setValue("showWelcomePage", true);
                assertTrue(intros.isNewContentAvailable());
            });
        } finally {
            prefs.setToDefault("showWelcomePage");
        }
    }

    /** Gives the workbench the intro bound to the product, as it does at start under that product. */
    private static void withProductIntro(Consumer<IIntroManager> test) {
        Workbench workbench = Workbench.getInstance();
        // Kept so the finally block restores whatever descriptor the test run had, whatever the
        // test body throws.
        IntroDescriptor before = workbench.getIntroDescriptor();
        workbench.setIntroDescriptor(
                (IntroDescriptor) WorkbenchPlugin.getDefault().getIntroRegistry().getIntroForProduct("io.toro.coder.ui.ide"));
        try {
            test.accept(workbench.getIntroManager());
        } finally {
            workbench.setIntroDescriptor(before);
        }
    }
}
