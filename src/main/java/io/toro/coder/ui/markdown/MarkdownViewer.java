package io.toro.coder.ui.markdown;

import com.vladsch.flexmark.ext.tables.TablesExtension;
import com.vladsch.flexmark.html.HtmlRenderer;
import com.vladsch.flexmark.parser.Parser;
import com.vladsch.flexmark.util.options.MutableDataSet;

import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.text.DelayedDocumentListener;
import io.toro.coder.ui.util.DocumentListener;

import java.util.Collections;

import org.apache.commons.lang3.StringEscapeUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

/**
 * This control shows a markdown source document and the rendered HTML for the markdown. The swt browser component shows
 * the rendered HTML.
 *
 */

public class MarkdownViewer extends Composite {

  /**
   * Six %s slots take the background RGB and then the foreground RGB, in the order toHtml passes
   * them.
   */
  private static final String DARK_STYLE = "<style>"
      + "body{background-color:rgb(%s,%s,%s);font-size:12px;font-family:\"Arial\";color:rgb(%s,%s,%s);word-wrap: break-word}"
      + "a {color:#459ECB}" + "</style>";
  /**
   * Has no %s slots, so the same String.format call leaves it unchanged and ignores the six colour
   * arguments.
   */
  private static final String LIGHT_STYLE = "<style>body{font-size:12px;font-family:\"Arial\";word-wrap: break-word}a {color:#459ECB}</style>";
  private Parser parser;
  private HtmlRenderer renderer;
  private Document document;
  private Browser browser;
  private SourceViewer sourceViewer;
  private SashForm sash;
  private boolean darkBrowserStyle = true;
  private boolean previewOnly;

  /**
   * Last split that showed both panes. The 500/500 start gives an even split.
   */
  private int oldSourceWeight = 500;
  private int oldPreviewWeight = 500;
  private MarkdownViewer.Layout viewerLayout;

  public enum Layout {
    SOURCE_ONLY, SOURCE_PREVIEW, PREVIEW_ONLY
  }

  public MarkdownViewer(Composite parent, MarkdownViewer.Layout layout, int style) {
    this(parent, layout, false, style);
  }

  public MarkdownViewer(Composite parent, MarkdownViewer.Layout layout, boolean previewOnly, int style) {
    super(parent, style);

    this.previewOnly = previewOnly;

    document = new Document();

    // Layout main control
    GridLayoutFactory.fillDefaults().margins(0, 0).applyTo(this);

    // Initialize markdown parser and html renderer
    MutableDataSet options = new MutableDataSet();
    // Tables are the only extension, so other extended syntax renders as plain markdown.
    options.set(Parser.EXTENSIONS, Collections.singletonList(TablesExtension.create()));
    this.parser = Parser.builder(options).build();
    this.renderer = HtmlRenderer.builder(options).build();

    sash = new SashForm(this, SWT.HORIZONTAL);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(sash);

    // Create source viewer
    Composite sourceComposite = new Composite(sash, SWT.NONE);
    GridLayoutFactory.fillDefaults().applyTo(sourceComposite);
    sourceViewer = new SourceViewer(sourceComposite, null,
        SWT.V_SCROLL | SWT.WRAP);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(sourceViewer.getControl());
    sourceViewer.configure(new MarkdownViewerConfiguration());
    // This content type must match the names used in MarkdownViewerConfiguration, or code blocks
    // get no highlighting.
    FastPartitioner partitioner = new FastPartitioner(new CodeBlockPartioner(),
        new String[] { "markdownCodeBlock" });
    // The partitioner is attached and connected before the viewer receives the document, so the
    // first paint already sees the code block partitions.
    document.setDocumentPartitioner(partitioner);
    partitioner.connect(document);

    sourceViewer.setDocument(document);
    // In preview only mode the source pane is hidden here, and setViewerLayout never touches the
    // weights afterwards.
    sourceComposite.setVisible(!previewOnly);

    // Create browser for preview
    Composite htmlComposite = new Composite(sash, SWT.NONE);
    GridLayoutFactory.fillDefaults().applyTo(htmlComposite);
    browser = new Browser(htmlComposite, SWT.NONE);
    updateBrowser("");
    GridDataFactory.fillDefaults().grab(true, true).applyTo(browser);

    // Every change re-renders the whole current text, not just the edited region.
    document.addDocumentListener(
        new DelayedDocumentListener(300, (DocumentListener)e -> updateBrowser(document.get())));

    // Runs after both panes exist, because it reads and sets two sash weights.
    setViewerLayout(layout);
  }

  /**
   * Get the SourceViewer in this control
   */
  public SourceViewer getSourceViewer() {
    return sourceViewer;
  }

  /**
   * Get the browser used to display HTML
   */
  public Browser getBrowser() {
    return browser;
  }

  /**
   * Get the associated document
   */
  public Document getDocument() {
    return document;
  }

  /**
   * Set the source markdown document
   */
  public void setMarkdown(String markdown) {
    document.set(markdown);

    // always reset the undo manager after setting the text so it won't be undoable
    sourceViewer.getUndoManager().reset();
  }

  /**
   * Set whether or not a dark browser stylesheet should be used by default
   */
  public void setDarkBrowserStyle(boolean darkBrowserStyle) {
    this.darkBrowserStyle = darkBrowserStyle;
  }

  /**
   * Get the layout mode
   */
  public MarkdownViewer.Layout getViewerLayout() {
    return viewerLayout;
  }

  /**
   * Whether or not the viewer shows the preview only
   */
  public boolean isPreviewOnly() {
    return previewOnly;
  }

  /**
   * Set the layout for the control. In preview only mode the layout is recorded but the panes are left unchanged.
   */
  public void setViewerLayout(MarkdownViewer.Layout layout) {
    // A null layout fails in the switch below, after previewOnly has been checked.
    this.viewerLayout = layout;
    if (previewOnly) {
      return;
    }

    // only a split that shows both panes is saved, and it is restored as a whole
    int[] weights = sash.getWeights();
    // A zero weight means a hidden pane. Saving it would leave SOURCE_PREVIEW showing one pane.
    if (weights[0] != 0 && weights[1] != 0) {
      oldSourceWeight = weights[0];
      oldPreviewWeight = weights[1];
    }

    switch (layout) {
      case SOURCE_ONLY:
        // Weights are relative, so 1000/0 gives the source pane the full width.
        sash.setWeights(new int[] { 1000, 0 });

        break;
      case SOURCE_PREVIEW:
        sash.setWeights(new int[] { oldSourceWeight, oldPreviewWeight });
        break;
      case PREVIEW_ONLY:
        sash.setWeights(new int[] { 0, 1000 });
    }
  }

  /**
   * Set whether or not the layout should be horizontal or vertical
   */
  public void setOrientation(boolean horizontal) {
    if (horizontal) {
      sash.setOrientation(SWT.HORIZONTAL);
    } else {
      sash.setOrientation(SWT.VERTICAL);
    }
    sash.requestLayout();
  }

  /**
   * Whether or not the orientation is horizontal
   */
  public boolean isHorizontalOrientation() {
    // Any orientation other than HORIZONTAL counts as vertical.
    if (sash.getOrientation() == SWT.HORIZONTAL) {
      return true;
    }

    return false;
  }

  /**
   * Set the weights of the source preview sash form
   */
  public void setWeights(int sourceWeight, int previewWeight) {
    // Weights are relative, so 1/1 and 500/500 give the same split. This does not update the split
    // restored by SOURCE_PREVIEW.
    sash.setWeights(new int[] { sourceWeight, previewWeight });
  }

  /**
   * Force browser to refresh
   */
  public void refresh() {
    updateBrowser(document.get());
  }

  private String toHtml(String markdown) {
    Color bg = CoderUIPlugin.getColor("CODER_COLOR_RULER_BG");
    Color fg = CoderUIPlugin.getColor("CODER_COLOR_RULER_FG");
    String style = darkBrowserStyle ? DARK_STYLE : LIGHT_STYLE;
    style = String.format(style, bg.getRed(), bg.getGreen(), bg.getBlue(), fg.getRed(), fg.getGreen(),
        fg.getBlue());
    // The style element goes inside the body, ahead of the rendered markdown.
    StringBuilder sb = new StringBuilder("<html><body>")
        .append(style)
        .append(renderer.render(parser.parse(document.get())))
        .append("</body></html>");

    return sb.toString();
  }

  /**
   * Update the browser
   */
  private void updateBrowser(String markdown) {
    // Document edits can still fire after the control is disposed.
    if (!browser.isDisposed()) {
      String html = toHtml(markdown);
      // escape for a single-quoted script string literal
      String escapedHtml = StringEscapeUtils.escapeEcmaScript(html);
      // Replaces the page content in place. The script fails if the escaping above is skipped and
      // the HTML holds a quote or a newline.
      String script = new StringBuilder("document.documentElement.innerHTML='")
          .append(escapedHtml)
          .append("'")
          .toString();
      // If the script cannot run, for example before a page is loaded, the whole page is set
      // directly.
      if (!browser.execute(script)) {
        browser.setText(html);
      }
    }
  }
}
