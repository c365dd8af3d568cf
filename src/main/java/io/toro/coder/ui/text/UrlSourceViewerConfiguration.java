/*
 * Configures a source viewer for URL paths whose parameters are written in braces, optionally led
 * by a prefix character. A rule scanner colours brace groups and slash separators. Hovering inside
 * a parameter shows a control built by the registered presenter. Content assist completes a
 * partial parameter name from the names and images the proposal provider supplies. The presenter,
 * provider and prefix are read each time a hover or proposal is computed; the prefix is read only
 * once for colouring, when getPresentationReconciler runs.
 */
package io.toro.coder.ui.text;

import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.text.rules.SingleCharacterRule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.text.AbstractInformationControl;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextHoverExtension;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class UrlSourceViewerConfiguration extends SourceViewerConfiguration {
	
	public interface PathParameterPresenter {
		Control present(Composite parent, String pathParameter);
	}
	
	/**
	 * Serves as its own hover control creator: the text for the hover is the parameter name
	 * covered by getHoverRegion, and PathParameterInformationControl displays it.
	 */
	private class PathParameterHover implements 
		ITextHover, ITextHoverExtension, IInformationControlCreator {

		@Override
		public IInformationControlCreator getHoverControlCreator() {
			return this;
		}

		@Override
		public String getHoverInfo(ITextViewer textViewer,
				IRegion hoverRegion) {
			// An empty region means the offset is not inside a parameter, and a null result shows
			// no hover.
			if (hoverRegion.getLength() > 0) {
				try {
					return textViewer.getDocument().get(
							hoverRegion.getOffset(), hoverRegion.getLength());
				} catch (BadLocationException e) {
					return null;
				}
			}
			
			return null;
		}

		@Override
		public IRegion getHoverRegion(ITextViewer textViewer, int offset) {
			try {
				IDocument doc = textViewer.getDocument();
				
				// Walks left to the nearest opening brace or prefix and gives up at a slash;
				// running past offset 0 also leaves start at -1. For example, in "/users/{id}/x"
				// at offset 9 the walk stops at '{' at 7, so start becomes 8.
				int start = offset;
				for (; start >= 0; start--) {
					char c = doc.getChar(start);
					
					if (c == '{' || (prefix != null && c == prefix)) {
						start++;
						break;
					}
					
					if (c == '/') {
						start = -1;
						break;
					}
				}
				
				// Walks right to the closing brace and gives up at a slash; in the example it
				// stops at '}' at 10, giving region (8, 2) covering "id". With no closing brace,
				// the region runs to the end of the document.
				int end = offset;
				int max = doc.getLength();
				if (start != -1) {
					for (; end < max; end++) {
						char c = doc.getChar(end);
						if (c == '}') {
							break;
						}
						
						if (c == '/') {
							end = -1;
							break;
						}
					}
				}
				
				if (start != -1 && end != -1) {
					return new Region(start, end - start);
				}
			} catch (BadLocationException e) {}
			
			return new Region(offset, 0);
		}

		@Override
		public IInformationControl createInformationControl(Shell parent) {
			return new PathParameterInformationControl(parent, true);
		}
		
	}
	
	/**
	 * create() builds the popup and calls createContent, which only keeps the parent composite;
	 * the real content is built in setInformation for each hover.
	 */
	private class PathParameterInformationControl extends AbstractInformationControl {
		
		private String pathParam;
		private Control control;
		private Composite parent;
		
		public PathParameterInformationControl(Shell parent, boolean isResizable) {
			super(parent, isResizable);
			
			create();
		}

		@Override
		public boolean hasContents() {
			// Returning false when there is no presenter or the text is blank stops the hover from
			// opening.
			if (pathParamPresenter != null && StringUtils.isNotBlank(pathParam)) {
				return true;
			}
			
			return false;
		}

		@Override
		protected void createContent(Composite parent) {
			this.parent = parent;
		}

		@Override
		public void setInformation(String information) {
			this.pathParam = information;
			
			// The previous presenter control is disposed first so repeated hovers do not stack
			// controls in the same parent.
			if (control != null) {
				control.dispose();
			}
			
			if (pathParamPresenter != null) {
				control = pathParamPresenter.present(parent, this.pathParam);
				parent.pack(true);
				
				// The hover's size constraints come from the packed presenter control, so the
				// popup fits it.
				Point size = control.getSize();
				setSizeConstraints(size.x, size.y);
			}
		}
		
	}
	
	private class PathParameterContentAssistProcessor implements IContentAssistProcessor {

		@Override
		public ICompletionProposal[] computeCompletionProposals(
				ITextViewer viewer, int offset) {
			List<ICompletionProposal> proposals = new ArrayList<>();
			try {
				IDocument doc = viewer.getDocument();

				// An empty document has no character to inspect, so no proposals are offered.
				if (doc.getLength() == 0) {
					return new ICompletionProposal[0];
				}

				// Scans left from the character before the caret to find where the partial
				// parameter starts. The start is an opening brace, moved back one when the prefix
				// precedes it, or the prefix itself, or just after a slash. For example, with no
				// prefix in "/users/{na" and the caret at 10, the scan stops at '{' at 7.
				int start = offset == 0 ? 0 : offset - 1;
				for (; start >= 0; start--) {
					char c = doc.getChar(start);
					
					if (c == '{' || (prefix != null && c == prefix)) {
						// a brace after the prefix is replaced together with the prefix
						if (c == '{' && prefix != null && start > 0 && doc.getChar(start - 1) == prefix) {
							start--;
						}
						break;
					}
					
					if (c == '/') {
						start++;
						break;
					}
				}
				
				// A scan that found no brace, prefix or slash ran off the front of the document
				// and takes the text from offset 0.
				if (start < 0) {
					start = 0;
				}
				
				String lastParam = "";
				if (offset - start > 0) {
					lastParam = doc.get(start, offset - start);
				}
				
				if (proposalProvider != null) {
					Map<String, Image> params = new HashMap<>();
					// Only the partial name goes to the provider: braces, and the prefix directly
					// before a brace, are removed. In the example, "{na" becomes "na".
					String text = lastParam.replaceAll("\\{", "");
					if (prefix != null) {
						text = lastParam.replaceAll("\\" + prefix + "?\\{", "");
					}
					// The provider fills the map with parameter names and their images; each entry
					// becomes one proposal, in HashMap iteration order.
					proposalProvider.accept(
							text, 
							params);
					
					// Each proposal replaces the whole of lastParam with the full braced name,
					// prefixed when a prefix is set, and puts the caret after it. In the example,
					// parameter "name" turns "{na" at 7 into "{name}" with the caret at 13.
					int replacementOffset = start;
					int replacedLength = lastParam.length();
					params.forEach((param, image) -> {
						String replacementString = new StringBuilder("{")
								.append(param)
								.append("}")
								.toString();
						
						if (prefix != null) {
							replacementString = prefix + replacementString;
						}
						proposals.add(new CompletionProposal(
										replacementString, 
										replacementOffset, 
										replacedLength, 
										replacementString.length(), 
										image, 
										param, 
										null, 
										null));
					});
				}
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
			
			return proposals.toArray(new ICompletionProposal[0]);
		}

		@Override
		public IContextInformation[] computeContextInformation(
				ITextViewer viewer, int offset) {
			return null;
		}

		@Override
		public char[] getCompletionProposalAutoActivationCharacters() {
			// Typing an opening brace or a slash opens assist automatically; the zero delay set in
			// getContentAssistant makes it appear at once.
			return new char[] { '{', '/' };
		}

		@Override
		public char[] getContextInformationAutoActivationCharacters() {
			return null;
		}

		@Override
		public String getErrorMessage() {
			return null;
		}

		@Override
		public IContextInformationValidator getContextInformationValidator() {
			return null;
		}
		
	}
	
	private PathParameterPresenter pathParamPresenter;
	/**
	 * Receives the partial name typed so far and a map to fill with matching parameter names and
	 * the images shown beside them.
	 */
	private BiConsumer<String, Map<String, Image>> proposalProvider;
	
	/**
	 * Null until setPrefix is called; every prefix-aware branch in this class tests for null
	 * first.
	 */
	private Character prefix;
	
	@Override
	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
		PresentationReconciler pr = new PresentationReconciler();
		
		RuleBasedScanner scanner = new RuleBasedScanner();
		
		List<IRule> rules = new ArrayList<>();
		
		rules.add(new SingleLineRule("{", "}", 
				new Token(new TextAttribute(CoderUIPlugin.getColor("CODER_COLOR_PATH_PARAMETER")))));
		
		// The prefixed rule extends the parameter colour over the prefix character. It exists only
		// if setPrefix was called before the viewer requested this reconciler.
		if (prefix != null) {
			rules.add(new SingleLineRule(prefix + "{", "}", 
					new Token(new TextAttribute(CoderUIPlugin.getColor("CODER_COLOR_PATH_PARAMETER")))));
		}
		
		// Slashes get their own separator colour; text outside brace groups and slashes is not
		// given a colour by these rules.
		SingleCharacterRule charRule = new SingleCharacterRule();
		charRule.addToken('/', new Token(new TextAttribute(CoderUIPlugin.getColor("CODER_COLOR_PATH_SEPARATOR"))));
		rules.add(charRule);
		
		scanner.setRules(rules.toArray(new IRule[0]));
		
		DefaultDamagerRepairer ddr = new DefaultDamagerRepairer(scanner);
		
		pr.setRepairer(ddr, IDocument.DEFAULT_CONTENT_TYPE);
		pr.setDamager(ddr, IDocument.DEFAULT_CONTENT_TYPE);
		
		return pr;
	}

	@Override
	public ITextHover getTextHover(ISourceViewer sourceViewer,
			String contentType) {
		return new PathParameterHover();
	}
	
	@Override
	public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
		ContentAssistant contentAssistant = new ContentAssistant();
		
		contentAssistant.setContentAssistProcessor(
				new PathParameterContentAssistProcessor(), 
				IDocument.DEFAULT_CONTENT_TYPE);
		contentAssistant.setInformationControlCreator(
				getInformationControlCreator(sourceViewer));
		contentAssistant.enableAutoActivation(true);
		contentAssistant.setAutoActivationDelay(0);
		
		return contentAssistant;
	}
	
	public void setHoverPathParamPresenter(PathParameterPresenter pathParamPresenter) {
		this.pathParamPresenter = pathParamPresenter;
	}
	
	public void setPathParameterProposalProvider(BiConsumer<String, Map<String, Image>> proposalProvider) {
		this.proposalProvider = proposalProvider;
	}
	
	public void setPrefix(char prefix) {
		this.prefix = prefix;
	}

}
