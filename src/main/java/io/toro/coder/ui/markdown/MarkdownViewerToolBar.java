/*
 * A tool bar of flat buttons that drives one MarkdownViewer: three layout buttons, an orientation
 * toggle, and back and forward for the viewer's browser. The constructor creates the items and
 * points persistence at the plugin preferences under default keys. setMarkdownViewer must then be
 * called to attach listeners. Each layout or orientation click first changes the viewer, then
 * updateToolBar re-renders the icons from the viewer's new layout, then savePreferences stores
 * layout and orientation so getPreferredLayout and getPreferredOrientation can read them back
 * later. For preview-only viewers just back and forward remain.
 */
package io.toro.coder.ui.markdown;

import com.google.common.base.Preconditions;

import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.theme.CoderStyleUtil;

import java.util.stream.Stream;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * A tool bar which provides buttons to apply to a markdown viewer
 *
 */
public class MarkdownViewerToolBar extends Composite {

  private ToolItem showSourceOnlyItem;
  private ToolItem showSourcePreviewItem;
  private ToolItem showPreviewOnlyItem;
  private ToolItem backItem;
  private ToolItem forwardItem;
  private MarkdownViewer markdownViewer;
  private IPreferenceStore prefStore;
  private String layoutPrefKey;
  private String orientationPrefKey;
  private ToolItem orientationItem;

  public MarkdownViewerToolBar(Composite parent, int style) {
    // The style argument is passed to the inner ToolBar together with SWT.FLAT; this composite
    // itself always uses SWT.NONE.
    super(parent, SWT.NONE);

    // configure control
    GridLayoutFactory.fillDefaults().applyTo(this);
    CoderStyleUtil.styleFlatButton(this);

    // initialize toolbar
    ToolBar toolBar = new ToolBar(this, style | SWT.FLAT);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(toolBar);
    CoderStyleUtil.styleFlatButton(toolBar);

    showSourceOnlyItem = new ToolItem(toolBar, SWT.PUSH);
    showSourceOnlyItem.setImage(CoderUIPlugin.getImage(Images.SHOW_SOURCE_ONLY));
    showSourceOnlyItem.setToolTipText("Show source only");
    showSourcePreviewItem = new ToolItem(toolBar, SWT.PUSH);
    showSourcePreviewItem.setImage(CoderUIPlugin.getImage(Images.SHOW_SOURCE_AND_PREVIEW));
    showSourcePreviewItem.setToolTipText("Show source and preview");
    showPreviewOnlyItem = new ToolItem(toolBar, SWT.PUSH);
    showPreviewOnlyItem.setImage(CoderUIPlugin.getImage(Images.SHOW_PREVIEW_ONLY));
    showPreviewOnlyItem.setToolTipText("Show preview only");

    orientationItem = new ToolItem(toolBar, SWT.PUSH);
    orientationItem.setImage(CoderUIPlugin.getImage(Images.LAYOUT));
    orientationItem.setToolTipText("Toggle horizontal or vertical orientation");

    backItem = new ToolItem(toolBar, SWT.PUSH);
    backItem.setImage(CoderUIPlugin.getImage(Images.BACK));
    backItem.setToolTipText("Back");
    forwardItem = new ToolItem(toolBar, SWT.PUSH);
    forwardItem.setImage(CoderUIPlugin.getImage(Images.FORWARD));
    forwardItem.setToolTipText("Forward");

    // These defaults let the preference getters work before any caller supplies a store; a later
    // setPreferenceStore call replaces them, and savePreferences writes to whichever keys are
    // current.
    setPreferenceStore(CoderUIPlugin.getPreferences(), "markdownViewerLayout",
        "markdownViewerOrientation");
  }

  /**
   * Set the markdown viewer for the toolbar to use
   */
  public void setMarkdownViewer(MarkdownViewer markdownViewer) {
    // Only the first viewer is bound, so listeners are attached at most once; later calls change
    // nothing.
    if (this.markdownViewer != null) {
      return;
    }
    this.markdownViewer = markdownViewer;

    // Orientation is restored here from preferences, but the preferred layout is not applied;
    // callers fetch it through getPreferredLayout.
    if (!markdownViewer.isPreviewOnly()) {
      // set initial orientation
      this.markdownViewer.setOrientation(getPreferredOrientation());

      // source only
      showSourceOnlyItem.addSelectionListener(
          SelectionListener.widgetSelectedAdapter(e -> {
            // The viewer is updated first so that updateToolBar and savePreferences both read the
            // newly chosen layout.
            markdownViewer.setViewerLayout(MarkdownViewer.Layout.SOURCE_ONLY);
            updateToolBar();
            savePreferences();
          }));

      // source and preview
      showSourcePreviewItem.addSelectionListener(
          SelectionListener.widgetSelectedAdapter(e -> {
            markdownViewer.setViewerLayout(MarkdownViewer.Layout.SOURCE_PREVIEW);
            updateToolBar();
            savePreferences();
          }));

      // show preview only
      showPreviewOnlyItem.addSelectionListener(
          SelectionListener.widgetSelectedAdapter(e -> {
            markdownViewer.setViewerLayout(MarkdownViewer.Layout.PREVIEW_ONLY);
            updateToolBar();
            savePreferences();
          }));

      // flip orientation
      orientationItem.addSelectionListener(
          SelectionListener.widgetSelectedAdapter(e -> {
            // Toggles between horizontal and vertical; saving also rewrites the layout key with
            // the current layout.
            markdownViewer.setOrientation(!markdownViewer.isHorizontalOrientation());
            savePreferences();
          }));
    } else {
      // remove tool items not supported by preview only mode
      showSourceOnlyItem.dispose();
      // Disposed items are never touched again, because updateToolBar returns early for
      // preview-only viewers.
      showSourcePreviewItem.dispose();
      showPreviewOnlyItem.dispose();
      orientationItem.dispose();
    }

    // back
    backItem.addSelectionListener(
        SelectionListener.widgetSelectedAdapter(e -> {
          // Browser.back reports false when there is no earlier page; refresh then renders the
          // current document again.
          if (!markdownViewer.getBrowser().back()) {
            // if you click back and there is no prev url to display then just refresh it
            markdownViewer.refresh();
          }
        }));

    // forward
    forwardItem.addSelectionListener(
        SelectionListener.widgetSelectedAdapter(e -> markdownViewer.getBrowser().forward()));

    // Sets the icons from the layout the viewer already holds from its constructor.
    updateToolBar();
  }

  /**
   * Set the preference store to persist layout/orientation state with.
   */
  public void setPreferenceStore(IPreferenceStore prefStore, String layoutPrefKey,
      String orientationPrefKey) {
    // Fields are assigned one by one, so a null key throws after prefStore has already been
    // replaced and leaves the older keys in place.
    this.prefStore = Preconditions.checkNotNull(prefStore, "null prefStore");
    this.layoutPrefKey = Preconditions.checkNotNull(layoutPrefKey, "null layoutPrefKey");
    this.orientationPrefKey = Preconditions.checkNotNull(orientationPrefKey, "null orientationPrefKey");
  }

  /**
   * Get the preferred layout from the preference store
   */
  public MarkdownViewer.Layout getPreferredLayout() {
    // The stored enum name is compared case-sensitively: "SOURCE_PREVIEW" yields SOURCE_PREVIEW,
    // while "source_preview" or an unknown value falls back to SOURCE_ONLY.
    String pref = prefStore.getString(layoutPrefKey);
    if (pref != null) {
      return Stream.of(MarkdownViewer.Layout.values())
          .filter(layout -> layout.toString().equals(pref))
          .findFirst()
          .orElse(MarkdownViewer.Layout.SOURCE_ONLY);
    }
    return MarkdownViewer.Layout.SOURCE_ONLY;
  }

  /**
   * Get the preferred orientation (horizontal vs vertical) from the preference store
   */
  public boolean getPreferredOrientation() {
    // true means horizontal, matching the argument to MarkdownViewer.setOrientation; an unset key
    // reads as false, so the layout is vertical.
    return prefStore.getBoolean(orientationPrefKey);
  }

  /**
   * Update the toolbar display depending on the markdown viewer's current state
   */
  private void updateToolBar() {
    // This guard is required because the layout items are disposed in preview-only mode.
    if (markdownViewer.isPreviewOnly()) {
      return;
    }

    // Exactly one of the three layout items shows its normal image, the one for the active layout;
    // the other two show disabled images.
    switch (markdownViewer.getViewerLayout()) {
      case SOURCE_ONLY:
        showSourceOnlyItem.setImage(CoderUIPlugin.getImage(Images.SHOW_SOURCE_ONLY));
        showSourcePreviewItem.setImage(
            CoderUIPlugin.getDisabledImage(Images.SHOW_SOURCE_AND_PREVIEW));
        showPreviewOnlyItem.setImage(CoderUIPlugin.getDisabledImage(Images.SHOW_PREVIEW_ONLY));
        break;
      case SOURCE_PREVIEW:
        showSourceOnlyItem.setImage(
            CoderUIPlugin.getDisabledImage(Images.SHOW_SOURCE_ONLY));
        showSourcePreviewItem.setImage(
            CoderUIPlugin.getImage(Images.SHOW_SOURCE_AND_PREVIEW));
        showPreviewOnlyItem.setImage(CoderUIPlugin.getDisabledImage(Images.SHOW_PREVIEW_ONLY));
        break;
      case PREVIEW_ONLY:
        showSourceOnlyItem.setImage(
            CoderUIPlugin.getDisabledImage(Images.SHOW_SOURCE_ONLY));
        showSourcePreviewItem.setImage(
            CoderUIPlugin.getDisabledImage(Images.SHOW_SOURCE_AND_PREVIEW));
        showPreviewOnlyItem.setImage(CoderUIPlugin.getImage(Images.SHOW_PREVIEW_ONLY));
        break;
    }
  }

  /**
   * Save preferences to the preference store
   */
  private void savePreferences() {
    // The layout is written as the enum name that getPreferredLayout matches on, and orientation
    // is written as the boolean that getPreferredOrientation returns.
    prefStore.setValue(layoutPrefKey, markdownViewer.getViewerLayout().toString());
    prefStore.setValue(orientationPrefKey, markdownViewer.isHorizontalOrientation());
  }
}
