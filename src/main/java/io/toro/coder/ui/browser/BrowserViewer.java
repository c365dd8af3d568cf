/*
 * Wraps an SWT Browser in a composite, with an optional toolbar holding back, forward and a
 * combined refresh/stop item, an optional location field and a progress bar. The constructor
 * builds the toolbar before the browser, so createBrowser finds progressBar and locationText
 * already set and attaches progress and location listeners only for widgets that exist. Progress
 * events switch the refresh/stop item between modes and store a Boolean in its data; its click
 * handler reads that Boolean to decide between refreshing and stopping. Pages that request a new
 * window get a fresh shell holding another BrowserViewer with toolbar and location shown.
 */
package io.toro.coder.ui.browser;

import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.control.builder.CompositeBuilder;
import io.toro.coder.ui.theme.CoderStyleUtil;
import io.toro.coder.ui.util.ISelectionListener;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.OpenWindowListener;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.browser.WindowEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class BrowserViewer {
  private Browser browser;
  
  /**
   * Stays null when no toolbar is built, which makes updateRefreshStopToolItem do nothing.
   */
  private ToolItem refreshStopToolItem;
  
  /**
   * Null without a toolbar, and then createBrowser attaches no progress listener.
   */
  private ProgressBar progressBar;
  
  private Control control;
  
  /**
   * Set only when both a toolbar and a location field are requested.
   */
  private Text locationText;
  
  /**
   * The style applies only to the outer composite. The parent parameter is reassigned to that
   * composite so the toolbar and browser become its children, stacked in its single-column grid.
   */
  public BrowserViewer(Composite parent, final boolean showToolBar, final boolean showLocation, final int style) {
    Composite _control = new Composite(parent, style);
    parent = _control;
    GridLayoutFactory.fillDefaults().applyTo(parent);
    if (showToolBar) {
      this.createToolBar(parent, showLocation);
    }
    Browser _createBrowser = this.createBrowser(parent);
    this.browser = _createBrowser;
    this.control = parent;
  }
  
  public Control getControl() {
    return this.control;
  }
  
  public Browser getBrowser() {
    return this.browser;
  }
  
  public void refresh() {
    this.browser.refresh();
  }
  
  public void forward() {
    this.browser.forward();
  }
  
  public void backward() {
    this.browser.back();
  }
  
  /**
   * Only changes the item's icon, tooltip and data; no load is started or stopped.
   */
  public void setRefreshing(final boolean refreshing) {
    this.updateRefreshStopToolItem(refreshing);
  }
  
  /**
   * The row has 3 columns with a location field (toolbar, text, progress bar) or 2 without one.
   * The toolbar grabs the spare width only when no location field is there to take it.
   */
  protected Composite createToolBar(final Composite parent, final boolean showLocation) {
    Composite _xblockexpression = null;
    {
      final Composite toolbarComposite = CompositeBuilder.newComposite(parent).build();
      GridLayoutFactory _extendedMargins = GridLayoutFactory.swtDefaults().margins(5, 0).extendedMargins(0, 0, 5, 0);
      int _xifexpression = (int) 0;
      if (showLocation) {
        _xifexpression = 3;
      } else {
        _xifexpression = 2;
      }
      _extendedMargins.spacing(5, 0).numColumns((_xifexpression)).equalWidth(false).applyTo(toolbarComposite);
      GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(toolbarComposite);
      final ToolBar toolbar = new ToolBar(toolbarComposite, ((SWT.FLAT | SWT.WRAP) | SWT.RIGHT));
      CoderStyleUtil.styleFlatButton(toolbar);
      GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab((!showLocation), false).applyTo(toolbar);
      final ToolItem backToolItem = new ToolItem(toolbar, SWT.PUSH);
      backToolItem.setImage(CoderUIPlugin.getImage("back"));
      backToolItem.setToolTipText("Back");
      final ISelectionListener _function = (SelectionEvent e) -> {
        this.backward();
      };
      backToolItem.addSelectionListener(_function);
      final ToolItem forwardToolItem = new ToolItem(toolbar, SWT.PUSH);
      forwardToolItem.setImage(CoderUIPlugin.getImage("forward"));
      forwardToolItem.setToolTipText("Forward");
      final ISelectionListener _function_1 = (SelectionEvent e) -> {
        this.forward();
      };
      forwardToolItem.addSelectionListener(_function_1);
      ToolItem _toolItem = new ToolItem(toolbar, SWT.PUSH);
      this.refreshStopToolItem = _toolItem;
      // Starts in refresh mode, so the item has an image and Boolean.FALSE data before any load
      // happens.
      this.updateRefreshStopToolItem(false);
      final ISelectionListener _function_2 = (SelectionEvent e) -> {
        // FALSE data means idle, so a click refreshes. TRUE data, or data that is not a Boolean,
        // stops the load and returns the progress bar to hidden and zero.
        if (((e.widget.getData() instanceof Boolean) && !((Boolean) e.widget.getData()))) {
          this.refresh();
        } else {
          this.browser.stop();
          this.updateRefreshStopToolItem(false);
          this.progressBar.setVisible(false);
          this.progressBar.setSelection(0);
        }
      };
      this.refreshStopToolItem.addSelectionListener(_function_2);
      if (showLocation) {
        Text locationText = new Text(toolbarComposite, SWT.BORDER);
        this.locationText = locationText;
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(this.locationText);
        // Only Enter navigates, and the typed text is passed to setUrl unchanged.
        final KeyListener _function_3 = KeyListener.keyReleasedAdapter((KeyEvent e) -> {
          if (e.keyCode == SWT.CR && this.browser != null) {
            this.browser.setUrl(this.locationText.getText());
          }
        });
        this.locationText.addKeyListener(_function_3);
      }
      ProgressBar pb = new ProgressBar(toolbarComposite, SWT.SMOOTH);
      this.progressBar = pb;
      GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).applyTo(pb);
      // 100 is only a starting maximum, because progress events replace it with event.total.
      pb.setMaximum(100);
      _xblockexpression = toolbarComposite;
    }
    return _xblockexpression;
  }
  
  /**
   * Must run after createToolBar, because it adds listeners only when progressBar and locationText
   * are already non-null.
   */
  protected Browser createBrowser(final Composite parent) {
    Browser _xblockexpression = null;
    {
      final Browser browser = new Browser(parent, SWT.NONE);
      GridDataFactory.fillDefaults().grab(true, true).applyTo(browser);
      // Handing e.browser the new viewer's browser makes the requested window load there. The
      // shell copies the parent shell's icon, applies the requested location and size when they
      // are given, and follows page titles.
      final OpenWindowListener _function = (WindowEvent e) -> {
        final Shell shell = new Shell(parent.getShell(), SWT.SHELL_TRIM);
        shell.setLayout(new FillLayout());
        shell.setText("Browser");
        shell.setImage(parent.getShell().getImage());
        if (e.location != null) {
          shell.setLocation(e.location);
        }
        if (e.size != null) {
          shell.setSize(e.size);
        }
        final BrowserViewer browserViewer = new BrowserViewer(shell, true, true, 0);
        e.browser = browserViewer.getBrowser();
        final TitleListener _function_1 = (TitleEvent evt) -> {
          shell.setText(evt.title);
        };
        browserViewer.getBrowser().addTitleListener(_function_1);
        shell.setVisible(true);
      };
      browser.addOpenWindowListener(_function);
      // A one-element array lets the anonymous listener change the flag. It is set when an event
      // reports current 0 and cleared on completion.
      final boolean[] loading = new boolean[1];
      if (this.progressBar != null) {
        browser.addProgressListener(new ProgressListener() {
          @Override
          public void completed(final ProgressEvent event) {
            // Completion restores refresh mode, hides the bar and zeroes it for the next load.
            BrowserViewer.this.updateRefreshStopToolItem(false);
            BrowserViewer.this.progressBar.setSelection(event.current);
            BrowserViewer.this.progressBar.setVisible(false);
            BrowserViewer.this.progressBar.setSelection(0);
            loading[0] = false;
          }
          
          @Override
          public void changed(final ProgressEvent event) {
            if ((event.current == 0)) {
              loading[0] = true;
            }
            // Progress shows only after a load has started at 0 and while current is below total.
            // For example, current 30 of total 120 sets the maximum to 120 and the selection to
            // 30, shows the bar and switches the item to stop. An event with current equal to
            // total changes nothing here.
            if ((loading[0] && (event.current < event.total))) {
              if (!BrowserViewer.this.progressBar.isVisible()) {
                BrowserViewer.this.progressBar.setVisible(true);
              }
              BrowserViewer.this.updateRefreshStopToolItem(true);
              BrowserViewer.this.progressBar.setMaximum(event.total);
              BrowserViewer.this.progressBar.setSelection(event.current);
            }
          }
        });
      }
      if (this.locationText != null) {
        // Keeps the location field in step with every navigation, including link clicks inside the
        // page.
        final LocationListener _function_1 = LocationListener.changedAdapter((LocationEvent e) -> {
          this.locationText.setText(e.location);
        });
        browser.addLocationListener(_function_1);
      }
      _xblockexpression = browser;
    }
    return _xblockexpression;
  }
  
  protected void updateRefreshStopToolItem(final boolean refreshing) {
    if (this.refreshStopToolItem == null) {
      return;
    }
    // The Boolean stored as data is what the refresh/stop click handler reads to pick its action.
    this.refreshStopToolItem.setImage(CoderUIPlugin.getImage((refreshing ? "stop" : "refresh")));
    this.refreshStopToolItem.setToolTipText((refreshing ? "Stop" : "Refresh"));
    this.refreshStopToolItem.setData(Boolean.valueOf(refreshing));
  }
}
