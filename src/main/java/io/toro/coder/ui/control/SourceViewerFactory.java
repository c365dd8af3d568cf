/*
 * Builds JFace source viewers for XML, JSON and YAML text and adds editing behaviour to them. The
 * XML and JSON builders go through makeStructuredSourceViewer; each then gives the viewer an empty
 * structured document of its content type and the matching configuration. YAML goes through
 * makeSourceViewer with a plain Document. Both base builders add an optional line-number ruler and
 * apply a JFace font looked up by id. Once a viewer is built, callers can add undo and redo keys,
 * a Ctrl+Space content-assist trigger and a context menu assembled from the add...Action helpers.
 */
package io.toro.coder.ui.control;

import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.text.YamlSourceViewerConfiguration;
import io.toro.coder.ui.util.listener.KeyReleasedListener;

import java.util.ResourceBundle;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.TextViewerUndoManager;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.LineNumberRulerColumn;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.console.actions.TextViewerAction;
import org.eclipse.ui.internal.console.ConsoleMessages;
import org.eclipse.ui.internal.console.ConsoleResourceBundleMessages;
import org.eclipse.ui.internal.console.IConsoleHelpContextIds;
import org.eclipse.ui.texteditor.FindReplaceAction;
import org.eclipse.wst.json.core.contenttype.ContentTypeIdForJSON;
import org.eclipse.wst.json.ui.StructuredTextViewerConfigurationJSON;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.ui.internal.StructuredTextViewer;
import org.eclipse.wst.xml.core.internal.provisional.contenttype.ContentTypeIdForXML;
import org.eclipse.wst.xml.ui.StructuredTextViewerConfigurationXML;

public abstract class SourceViewerFactory {

	/**
	 * Font registry id used whenever a caller passes a null or empty fontId.
	 */
	public static String DEFAULT_FONT_ID = "org.eclipse.wst.sse.ui.textfont"; //$NON-NLS-1$

	private SourceViewerFactory() {
		// Static class
	}

	/**
	 * Passes a null fontId, so the viewer gets DEFAULT_FONT_ID.
	 */
	public static SourceViewer makeXMLSourceViewer(Composite parent, boolean showLineNumber, int styles) {
		return makeXMLSourceViewer(parent, showLineNumber, styles, null);
	}

	/**
	 * Builds the bare viewer, then sets an empty XML document before applying the XML
	 * configuration, in the same order the JSON and YAML builders use.
	 */
	public static SourceViewer makeXMLSourceViewer(Composite parent, boolean showLineNumber, int styles,
			String fontId) {
		SourceViewer sourceViewer = makeStructuredSourceViewer(parent, showLineNumber, styles, fontId);
		// The model manager creates an empty document whose content type matches the XML
		// configuration applied below.
		IDocument document = StructuredModelManager.getModelManager()
				.createStructuredDocumentFor(ContentTypeIdForXML.ContentTypeID_XML);
		sourceViewer.setDocument(document);
		sourceViewer.configure(new StructuredTextViewerConfigurationXML());
		return sourceViewer;
	}

	public static SourceViewer makeJSONSourceViewer(Composite parent, boolean showLineNumber, int styles) {
		return makeJSONSourceViewer(parent, showLineNumber, styles, null);
	}

	public static SourceViewer makeJSONSourceViewer(Composite parent, boolean showLineNumber, int styles,
			String fontId) {
		SourceViewer sourceViewer = makeStructuredSourceViewer(parent, showLineNumber, styles, fontId);
		IDocument document = StructuredModelManager.getModelManager()
				.createStructuredDocumentFor(ContentTypeIdForJSON.ContentTypeID_JSON);
		sourceViewer.setDocument(document);
		sourceViewer.configure(new StructuredTextViewerConfigurationJSON());
		return sourceViewer;
	}

	/**
	 * There is no font-id overload here; null is passed, so YAML viewers always use
	 * DEFAULT_FONT_ID. The document is a plain Document rather than a structured one, which is why
	 * the plain makeSourceViewer is used.
	 */
	public static SourceViewer makeYAMLSourceViewer(Composite parent, boolean showLineNumber, int styles) {
		SourceViewer sourceViewer = makeSourceViewer(parent, showLineNumber, styles, null);
		sourceViewer.setDocument(new Document());
		sourceViewer.configure(new YamlSourceViewerConfiguration());
		return sourceViewer;
	}

	/**
	 * Returns a viewer with no document set, so the caller must call setDocument and configure.
	 * When showLineNumber is false the ruler stays null and the viewer has no vertical ruler. The
	 * null, false arguments mean no overview ruler is shown.
	 */
	public static SourceViewer makeStructuredSourceViewer(Composite parent, boolean showLineNumber, int styles,
			String fontId) {
		CompositeRuler ruler = null;
		if (showLineNumber) {
			ruler = new CompositeRuler();
			LineNumberRulerColumn column = new LineNumberRulerColumn();
			column.setBackground(CoderUIPlugin.getColor("CODER_COLOR_RULER_BG"));
			column.setForeground(CoderUIPlugin.getColor("CODER_COLOR_RULER_FG"));
			// Index 0 places the line-number column first in the ruler.
			ruler.addDecorator(0, column);
		}
		StructuredTextViewer sourceViewer = new StructuredTextViewer(parent, ruler, null, false, styles);

		// Example: a fontId of "" or null becomes DEFAULT_FONT_ID, so JFaceResources.getFont
		// always gets a non-empty id from this method.
		if (fontId == null || fontId.isEmpty()) {
			fontId = DEFAULT_FONT_ID;
		}
		Font font = JFaceResources.getFont(fontId);
		sourceViewer.getTextWidget().setFont(font);
		// The ruler gets the same font as the text, so the numbers have the same line height as
		// the lines they label.
		if (ruler != null) {
			ruler.setFont(font);
		}

		return sourceViewer;
	}

	/**
	 * Follows the same steps as makeStructuredSourceViewer but creates a plain SourceViewer; the
	 * YAML builder uses this one.
	 */
	public static SourceViewer makeSourceViewer(Composite parent, boolean showLineNumber, int styles, String fontId) {
		CompositeRuler ruler = null;
		if (showLineNumber) {
			ruler = new CompositeRuler();
			LineNumberRulerColumn column = new LineNumberRulerColumn();
			column.setBackground(CoderUIPlugin.getColor("CODER_COLOR_RULER_BG"));
			column.setForeground(CoderUIPlugin.getColor("CODER_COLOR_RULER_FG"));
			ruler.addDecorator(0, column);
		}
		SourceViewer sourceViewer = new SourceViewer(parent, ruler, null, false, styles);

		if (fontId == null || fontId.isEmpty()) {
			fontId = DEFAULT_FONT_ID;
		}
		Font font = JFaceResources.getFont(fontId);
		sourceViewer.getTextWidget().setFont(font);
		if (ruler != null) {
			ruler.setFont(font);
		}
		return sourceViewer;
	}

	/**
	 * The undo history holds at most 20 edits. connect ties the manager to the viewer so that it
	 * records the viewer's text changes. The shortcut fires on key release only when MOD1 (Ctrl,
	 * or Command on macOS) is held with the z key. If MOD2 (Shift) is also held it redoes, so
	 * Ctrl+Shift+Z redoes and Ctrl+Z undoes.
	 */
	public static void supportUndo(SourceViewer viewer) {
		viewer.setUndoManager(new TextViewerUndoManager(20));
		viewer.getUndoManager().connect(viewer);
		viewer.getTextWidget().addKeyListener((KeyReleasedListener) e -> {
			if ((e.stateMask & SWT.MOD1) == 0 || e.keyCode != 'z')
				return;
			if ((e.stateMask & SWT.MOD2) != 0)
				viewer.getUndoManager().redo();
			else
				viewer.getUndoManager().undo();
		});
	}

	/**
	 * Runs on key release and checks SWT.CTRL rather than MOD1, so the trigger is Ctrl+Space on
	 * every platform. canDoOperation gates the call, so nothing happens unless the viewer's
	 * configuration provides content assist.
	 */
	public static void addContentAssistTrigger(SourceViewer viewer) {
		viewer.getTextWidget().addKeyListener(KeyListener.keyReleasedAdapter(e -> {
			if ((e.stateMask & SWT.CTRL) == 0 || e.keyCode != ' ')
				return;
			if (viewer.canDoOperation(SourceViewer.CONTENTASSIST_PROPOSALS))
				viewer.doOperation(SourceViewer.CONTENTASSIST_PROPOSALS);
		}));
	}

	/**
	 * The order of the add calls sets the menu order: Select All, Cut, Copy, Paste, Find/Replace.
	 * The menu is created for and set on the viewer's text widget, replacing any menu it had.
	 */
	public static void addBasicSourceViewerActions(SourceViewer viewer) {
		MenuManager menuManager = new MenuManager();
		addSelectAllAction(viewer, menuManager);
		addCutAction(viewer, menuManager);
		addCopyAction(viewer, menuManager);
		addPasteAction(viewer, menuManager);
		addFindReplaceAction(viewer, menuManager);
		Menu menu = menuManager.createContextMenu(viewer.getTextWidget());
		viewer.getTextWidget().setMenu(menu);
	}

	/**
	 * Basic actions for a read-only non-editable source viewer.
	 * 
	 * @param viewer The source view.
	 */
	public static void addBasicReadOnlySourceViewerActions(SourceViewer viewer) {
		// Same as the editable menu but without Cut and Paste.
		MenuManager menuManager = new MenuManager();
		addSelectAllAction(viewer, menuManager);
		addCopyAction(viewer, menuManager);
		addFindReplaceAction(viewer, menuManager);
		Menu menu = menuManager.createContextMenu(viewer.getTextWidget());
		viewer.getTextWidget().setMenu(menu);
	}

	/**
	 * Labels and descriptions come from the console's message strings. The selection listener
	 * calls update on every selection change, so the item's enabled state follows whether the
	 * viewer can copy at that moment.
	 */
	public static void addCopyAction(SourceViewer viewer, MenuManager menuManager) {
		TextViewerAction copyAction = new TextViewerAction(viewer, ITextOperationTarget.COPY);
		copyAction.configureAction(ConsoleMessages.TextConsolePage_CopyText, ConsoleMessages.TextConsolePage_CopyDescrip,
				ConsoleMessages.TextConsolePage_CopyDescrip);
		copyAction.setImageDescriptor(
				PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_COPY));
		copyAction.setActionDefinitionId(ActionFactory.COPY.getCommandId());
		viewer.addSelectionChangedListener(e -> copyAction.update());
		menuManager.add(copyAction);
	}

	/**
	 * Built like the copy action; its selection listener keeps Cut enabled only while the viewer
	 * can cut.
	 */
	public static void addCutAction(SourceViewer viewer, MenuManager menuManager) {
		TextViewerAction cutAction = new TextViewerAction(viewer, ITextOperationTarget.CUT);
		cutAction.configureAction(ConsoleMessages.TextConsolePage_CutText, ConsoleMessages.TextConsolePage_CutDescrip,
				ConsoleMessages.TextConsolePage_CutDescrip);
		cutAction.setImageDescriptor(
				PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_CUT));
		cutAction.setActionDefinitionId(ActionFactory.CUT.getCommandId());
		viewer.addSelectionChangedListener(e -> cutAction.update());
		menuManager.add(cutAction);
	}

	/**
	 * Unlike copy and cut, no selection listener is added here; instead, a console help context is
	 * attached to the action.
	 */
	public static void addPasteAction(SourceViewer viewer, MenuManager menuManager) {
		TextViewerAction pasteAction = new TextViewerAction(viewer, ITextOperationTarget.PASTE);
		pasteAction.configureAction(ConsoleMessages.TextConsolePage_PasteText,
				ConsoleMessages.TextConsolePage_PasteDescrip, ConsoleMessages.TextConsolePage_PasteDescrip);
		pasteAction.setImageDescriptor(
				PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_PASTE));
		pasteAction.setActionDefinitionId(ActionFactory.PASTE.getCommandId());
		PlatformUI.getWorkbench().getHelpSystem().setHelp(pasteAction,
				IConsoleHelpContextIds.CONSOLE_PASTE_ACTION);
		menuManager.add(pasteAction);
	}

	/**
	 * Has no image and no listener; it only carries the console help context.
	 */
	public static void addSelectAllAction(SourceViewer viewer, MenuManager menuManager) {
		TextViewerAction selectAllAction = new TextViewerAction(viewer, ITextOperationTarget.SELECT_ALL);
		selectAllAction.configureAction(ConsoleMessages.TextConsolePage_SelectAllText,
				ConsoleMessages.TextConsolePage_SelectAllDescrip, ConsoleMessages.TextConsolePage_SelectAllDescrip);
		selectAllAction.setActionDefinitionId(ActionFactory.SELECT_ALL.getCommandId());
		PlatformUI.getWorkbench().getHelpSystem().setHelp(selectAllAction,
				IConsoleHelpContextIds.CONSOLE_SELECT_ALL_ACTION);
		menuManager.add(selectAllAction);
	}

	/**
	 * The bundle entries prefixed "find_replace_action_" supply the action's label and related
	 * texts. The dialog opens on the viewer's shell and searches through the viewer's find/replace
	 * target.
	 */
	public static void addFindReplaceAction(SourceViewer viewer, MenuManager menuManager) {
		ResourceBundle bundle = ConsoleResourceBundleMessages.getBundle();
		FindReplaceAction findReplaceAction = new FindReplaceAction(bundle, "find_replace_action_", //$NON-NLS-1$
				viewer.getControl().getShell(), viewer.getFindReplaceTarget());
		// A read-only viewer cannot replace, so its item is labelled "Find..." instead of the
		// bundle's label.
		findReplaceAction.setText(viewer.isEditable() ? findReplaceAction.getText() : "Find..."); //$NON-NLS-1$
		// The text listener refreshes the action's state after every text change.
		viewer.addTextListener(e -> findReplaceAction.update());
		menuManager.add(findReplaceAction);
	}
}
