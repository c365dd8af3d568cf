package io.toro.coder.ui.markdown;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.text.hyperlink.URLHyperlink;
import org.eclipse.jface.text.hyperlink.URLHyperlinkDetector;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

@SuppressWarnings("all")
public class MarkdownURLHyperlinkDetector extends URLHyperlinkDetector {
  public IHyperlink[] detectHyperlinks(final ITextViewer textViewer, final IRegion region, final boolean canShowMultipleHyperlinks) {
    IHyperlink _xblockexpression = null;
    {
      IHyperlink _xifexpression = null;
      IHyperlink[] _detectHyperlinks = super.detectHyperlinks(textViewer, region, canShowMultipleHyperlinks);
      if (_detectHyperlinks!=null) {
        // Only the first detected link is kept, even when several may be shown.
        _xifexpression = IterableExtensions.<IHyperlink>head(((Iterable<IHyperlink>)Conversions.doWrapArray(_detectHyperlinks)));
      }
      final URLHyperlink internal = ((URLHyperlink) _xifexpression);
      if ((internal == null)) {
        return null;
      }
      final IRegion internalRegion = internal.getHyperlinkRegion();
      String _uRLString = internal.getURLString();
      String foundString = _uRLString;
      boolean _contains = foundString.contains(")");
      if (_contains) {
        // Cuts at the last ')', not the first, so "a(b)c)" becomes "a(b)c".
        int _lastIndexOf = foundString.lastIndexOf(")");
        String _substring = foundString.substring(0, _lastIndexOf);
        foundString = _substring;
      }
      int _offset = internalRegion.getOffset();
      int _length = foundString.length();
      // The offset is unchanged, and the length follows the trimmed text, so the clickable region
      // shrinks by the characters removed.
      final Region foundRegion = new Region(_offset, _length);
      URLHyperlink _uRLHyperlink = new URLHyperlink(foundRegion, foundString);
      _xblockexpression = _uRLHyperlink;
    }
    return new IHyperlink[] { _xblockexpression };
  }
}
