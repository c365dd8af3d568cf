/*
 * Provides in-place text editing for the String elements held in a generic table viewer's element
 * list. canEdit limits editing to String elements, and getValue hands the element itself to the
 * editor as its start value. getCellEditor returns one shared, lazily created TextCellEditor and
 * gives it a validator that rejects blank text, a value another element already holds, and
 * anything the viewer's optional elementValidator reports. setValue converts the accepted text,
 * puts it at the edited element's position in the list, and then selects the new value.
 */
package io.toro.coder.ui.control;

import com.google.common.base.Objects;

import io.toro.coder.messages.Messages;
import io.toro.coder.ui.control.celleditor.CellEditorListener;
import io.toro.coder.xtend.common.annotations.Lazy;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Table;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures;

@SuppressWarnings("all")
class ElementEditingSupport<T extends Object> extends EditingSupport {
  private final GenericTableViewer<T> elementViewer;
  
  private final TableViewer tableViewer;
  
  public ElementEditingSupport(final GenericTableViewer<T> elementViewer, final TableViewer tableViewer) {
    super(tableViewer);
    this.elementViewer = elementViewer;
    this.tableViewer = tableViewer;
  }
  
  public boolean canEdit(final Object element) {
    // Elements of any other type get no cell editor, so their cells stay read-only.
    return (element instanceof String);
  }
  
  public CellEditor getCellEditor(final Object element) {
    // The same editor instance serves every cell, so the validator is replaced on each call and
    // always refers to the element now being edited.
    TextCellEditor _textCellEditor = this.getTextCellEditor();
    final Procedures.Procedure1<TextCellEditor> _function = new Procedures.Procedure1<TextCellEditor>() {
      public void apply(final TextCellEditor it) {
        final ICellEditorValidator _function = new ICellEditorValidator() {
          public String isValid(final Object input) {
            String _xblockexpression = null;
            {
              final String value = input.toString();
              String _xifexpression = null;
              // Blank means empty or whitespace only, so both "" and "  " are rejected with the
              // cannot-be-blank message.
              boolean _isBlank = StringUtils.isBlank(input.toString());
              if (_isBlank) {
                _xifexpression = Messages.cannotBeBlank(ElementEditingSupport.this.elementViewer.elementLabel);
              } else {
                String _xifexpression_1 = null;
                // any other element (by identity) that already holds the new value
                final Functions.Function1<T, Boolean> _function = new Functions.Function1<T, Boolean>() {
                  public Boolean apply(final T it) {
                    // Reference inequality keeps the edited element from counting as its own
                    // duplicate. For example, editing "a" back to "a" passes, but editing it to
                    // "b" fails when another element equals "b".
                    return Boolean.valueOf(((it != element) && Objects.equal(value, it)));
                  }
                };
                boolean _exists = IterableExtensions.<T>exists(ElementEditingSupport.this.elementViewer.elements, _function);
                if (_exists) {
                  _xifexpression_1 = Messages.alreadyExists(ElementEditingSupport.this.elementViewer.elementLabel);
                } else {
                  String _xifexpression_2 = null;
                  // The extra validator is optional. Returning "" when it is absent counts as
                  // valid, because CellEditor accepts a null or empty message.
                  boolean _notEquals = (!Objects.equal(ElementEditingSupport.this.elementViewer.elementValidator, null));
                  if (_notEquals) {
                    _xifexpression_2 = ElementEditingSupport.this.elementViewer.elementValidator.apply(value);
                  } else {
                    _xifexpression_2 = "";
                  }
                  _xifexpression_1 = _xifexpression_2;
                }
                _xifexpression = _xifexpression_1;
              }
              _xblockexpression = (_xifexpression);
            }
            return _xblockexpression;
          }
        };
        it.setValidator(_function);
      }
    };
    return ObjectExtensions.<TextCellEditor>operator_doubleArrow(_textCellEditor, _function);
  }
  
  public Object getValue(final Object element) {
    return element;
  }
  
  public void setValue(final Object element, final Object value) {
    // The element viewer turns the raw editor value into the element type before it is stored.
    final T updatedValue = this.elementViewer.convert(value);
    int _indexOf = this.elementViewer.elements.indexOf(element);
    // The value is replaced at the old element's index, so the list keeps its order instead of
    // moving the edited entry to the end.
    this.elementViewer.elements.set(_indexOf, updatedValue);
    StructuredSelection _structuredSelection = new StructuredSelection(updatedValue);
    // The true flag also scrolls the table so the updated row is revealed.
    this.tableViewer.setSelection(_structuredSelection, true);
  }
  
  private TextCellEditor initTextCellEditor() {
    TextCellEditor _xblockexpression = null;
    {
      Table _table = this.tableViewer.getTable();
      final TextCellEditor textCellEditor = new TextCellEditor(_table);
      // The listener is attached only once, when the shared editor is first built.
      final CellEditorListener listener = new CellEditorListener(textCellEditor);
      textCellEditor.addListener(listener);
      _xblockexpression = (textCellEditor);
    }
    return _xblockexpression;
  }
  
  @Lazy
  private TextCellEditor textCellEditor = null;
  
  public TextCellEditor getTextCellEditor() {
    // The editor is built on first request and then reused for the life of this editing support.
    if (this.textCellEditor == null) {
      this.textCellEditor = initTextCellEditor();
    }
    return this.textCellEditor;
  }
}
