/*
 * Opens a URL either through the operating system's default program or in a workbench-managed
 * browser that shows location, navigation and status bars.
 */
package io.toro.coder.ui.browser;

import java.net.URL;

import org.eclipse.swt.program.Program;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.xtext.xbase.lib.Exceptions;

public abstract class BrowserUtil {
  private BrowserUtil() {
  }
  
  /**
   * When forceExternal is false, the text must parse as a java.net.URL. Parse errors and
   * browser-support errors are rethrown unchecked through sneakyThrow instead of being declared.
   */
  public static void openUrl(final String url, final boolean forceExternal) {
    try {
      if (forceExternal) {
        Program.launch(url);
      } else {
        final IWebBrowser browser = PlatformUI.getWorkbench().getBrowserSupport().createBrowser(((IWorkbenchBrowserSupport.LOCATION_BAR | IWorkbenchBrowserSupport.NAVIGATION_BAR) | IWorkbenchBrowserSupport.STATUS), url, null, null);
        final URL browserUrl = new URL(url);
        browser.openURL(browserUrl);
      }
    } catch(Throwable _e) {
      throw Exceptions.sneakyThrow(_e);
    }
  }
}
