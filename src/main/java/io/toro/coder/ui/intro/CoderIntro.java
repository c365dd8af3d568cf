/*
 * Shows a welcome page in an embedded browser, with a toolbar for back, forward and refresh/stop,
 * and a "Show on Startup" checkbox that writes the showWelcomePage preference. The constructor
 * registers a theme-manager listener, and dispose removes it again. loadHtml picks the dark or
 * light HTML variant from the current theme id, copies it out of the plugin bundle into the temp
 * directory and points the browser at that copy. It runs when the control is created, on each
 * refresh click and on each theme property change. The refresh item's data flag and the browser's
 * progress events together keep the refresh/stop icon in step with loading.
 */
package io.toro.coder.ui.intro;

import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.control.DefaultPropertySheetPage;
import io.toro.coder.ui.theme.CoderStyleUtil;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.function.Consumer;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.IntroPart;
import org.eclipse.ui.themes.ITheme;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CoderIntro extends IntroPart {

  private static final Logger logger = LoggerFactory.getLogger(CoderIntro.class);

  /**
   * Null until createPartControl runs, which is why setFocus checks it.
   */
  private Browser browser;

  /**
   * Kept in a field so dispose can pass the very same listener object to
   * removePropertyChangeListener.
   */
  private IPropertyChangeListener themeChangedHandler;

  public CoderIntro() {
    setTitle("Welcome");

    setTitleImage(CoderUIPlugin.getImage(Images.CODER));

    themeChangedHandler = this::handleThemeChanged;

    PlatformUI.getWorkbench().getThemeManager().addPropertyChangeListener(themeChangedHandler);
  }

  @Override
  public void standbyStateChanged(boolean isStandby) {
  }

  @Override
  public void createPartControl(Composite parent) {
    GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(parent);

    ToolBar toolBar = new ToolBar(parent, SWT.FLAT);
    CoderStyleUtil.styleFlatButton(toolBar);

    ToolItem backItem = new ToolItem(toolBar, SWT.PUSH);
    backItem.setToolTipText("Back");
    backItem.setImage(CoderUIPlugin.getImage(Images.BACK));

    ToolItem forwardItem = new ToolItem(toolBar, SWT.PUSH);
    forwardItem.setToolTipText("Forward");
    forwardItem.setImage(CoderUIPlugin.getImage(Images.FORWARD));

    ToolItem refreshItem = new ToolItem(toolBar, SWT.PUSH);
    // The item's data holds a Boolean: true means a click reloads the page, false means a click
    // stops loading. It must be set before any click, because the listener casts it without a null
    // check.
    refreshItem.setData(true);
    refreshItem.setToolTipText("Refresh");
    refreshItem.setImage(CoderUIPlugin.getImage(Images.REFRESH));

    browser = new Browser(parent, SWT.NONE);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(browser);

    Button showWelcomePageBtn = new Button(parent, SWT.CHECK);
    showWelcomePageBtn.setText("Show on Startup");
    showWelcomePageBtn.setSelection(CoderUIPlugin.getPreferences().getBoolean("showWelcomePage"));
    showWelcomePageBtn
            .addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> CoderUIPlugin.getPreferences()
                    .setValue("showWelcomePage", showWelcomePageBtn.getSelection())));

    // Keeps the flag and the icon together: false shows STOP while a page loads, and true shows
    // REFRESH once it is idle.
    Consumer<Boolean> updateRefreshBtn = refresh -> {
      if (!refresh) {
        refreshItem.setData(false);
        refreshItem.setImage(CoderUIPlugin.getImage(Images.STOP));
      } else {
        refreshItem.setData(true);
        refreshItem.setImage(CoderUIPlugin.getImage(Images.REFRESH));
      }
    };

    backItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> browser.back()));
    forwardItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> browser.forward()));
    // Example: mid-load the flag is false, so a click calls browser.stop() and switches back to
    // REFRESH. When idle, a click reloads and shows STOP at once, without waiting for the first
    // progress event.
    refreshItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
      if ((boolean) refreshItem.getData()) {
        loadHtml();
        updateRefreshBtn.accept(false);
      } else {
        browser.stop();
        updateRefreshBtn.accept(true);
      }
    }));

    // Each progress change while loading puts the item into stop mode, and completion returns it
    // to refresh mode, so the toolbar also follows loads started by links or by back and forward.
    browser.addProgressListener(new ProgressListener() {
      @Override
      public void completed(ProgressEvent event) {
        updateRefreshBtn.accept(true);
      }

      @Override
      public void changed(ProgressEvent event) {
        updateRefreshBtn.accept(false);
      }
    });

    // Must come after the browser is created, since loadHtml calls browser.setUrl.
    loadHtml();

    //toggle the coolbar by executing the toggle coolbar command
    Display.getCurrent().asyncExec(() -> {
      try {

        // The catch below logs any failure here, including a missing active window, instead of
        // letting it escape the async runnable.
        IHandlerService service = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                .getService(IHandlerService.class);

        if (service != null) {
          service.executeCommand("org.eclipse.ui.ToggleCoolbarAction", null);
        }

      } catch (Exception e) {
        logger.error("Failed to toggle back the coolbar", e);
      }
    });
  }

  @Override
  public <T> T getAdapter(Class<T> adapter) {
    // Each call builds a new DefaultPropertySheetPage rather than sharing one.
    if (adapter == IPropertySheetPage.class) {
      return adapter.cast(new DefaultPropertySheetPage());
    }

    return super.getAdapter(adapter);
  }

  @Override
  public void setFocus() {
    if (browser != null) {
      browser.setFocus();
    }
  }

  @Override
  public void dispose() {
    if (themeChangedHandler != null) {
      PlatformUI.getWorkbench().getThemeManager().removePropertyChangeListener(themeChangedHandler);
    }

    super.dispose();
  }

  /**
   * The event is not inspected, so any theme-manager property change reloads the page, not only a
   * switch of theme.
   */
  private void handleThemeChanged(PropertyChangeEvent event) {
    loadHtml();
  }

  private void loadHtml() {
    try {
      // Dark is the default when there is no current theme or it has no id.
      boolean dark = true;

      ITheme currentTheme = PlatformUI.getWorkbench().getThemeManager().getCurrentTheme();
      if (currentTheme != null && currentTheme.getId() != null) {
        // Example: an id containing "Light" in any case gives the light page, and every other id
        // gives the dark page.
        dark = !currentTheme.getId().toLowerCase().contains("light");
      }

      String fileName;

      if (dark) {
        fileName = "welcome-page-dark.html";
      } else {
        fileName = "welcome-page-light.html";
      }

      URL url = new URL(String.format("platform:/plugin/io.toro.coder.ui/%s", fileName));

      // Uses a fixed name in the system temp directory, so each load of a variant overwrites the
      // same file through REPLACE_EXISTING.
      Path tmpFile = Paths.get(FileUtils.getTempDirectoryPath(), fileName);

      try (InputStream in = url.openStream()) {
        Files.copy(in, tmpFile, StandardCopyOption.REPLACE_EXISTING);
        browser.setUrl(tmpFile.toUri().toString());
      }
    } catch (Exception e) {
      logger.error("Failed to load welcome page html", e);
    }
  }
}
