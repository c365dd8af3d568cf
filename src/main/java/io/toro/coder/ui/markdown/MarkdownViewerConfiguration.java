/*
 * Sets up the markdown source viewer: the presentation reconciler colors default content with
 * MarkdownScanner and "markdownCodeBlock" partitions with CodeBlockScanner, and URLs get hyperlink
 * detection. These content types only take effect because MarkdownViewer's FastPartitioner
 * produces the same "markdownCodeBlock" partitions.
 */
package io.toro.coder.ui.markdown;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;

public class MarkdownViewerConfiguration extends SourceViewerConfiguration {

  @Override
  public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
    // The cast relies on the superclass returning a PresentationReconciler, which is what makes
    // setDamager and setRepairer available.
    PresentationReconciler pr = (PresentationReconciler)super.getPresentationReconciler(sourceViewer);

    // handle highlighting markdown doc
    MarkdownScanner scanner = new MarkdownScanner();
    DefaultDamagerRepairer ddr = new DefaultDamagerRepairer(scanner);
    pr.setRepairer(ddr, IDocument.DEFAULT_CONTENT_TYPE);
    pr.setDamager(ddr, IDocument.DEFAULT_CONTENT_TYPE);

    // handle highlighting code blocks in docs
    ddr = new DefaultDamagerRepairer(new CodeBlockScanner());
    // This string must match the partition type in MarkdownViewer and the one in
    // getConfiguredContentTypes, or code blocks get no highlighting.
    pr.setRepairer(ddr, "markdownCodeBlock");
    pr.setDamager(ddr, "markdownCodeBlock");

    return pr;
  }

  @Override
  public IHyperlinkDetector[] getHyperlinkDetectors(ISourceViewer sourceViewer) {
    // A fresh detector array is built on each call.
    return new IHyperlinkDetector[] { new MarkdownURLHyperlinkDetector() };
  }

  @Override
  public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
    return new String[] { IDocument.DEFAULT_CONTENT_TYPE, "markdownCodeBlock" };
  }
}
