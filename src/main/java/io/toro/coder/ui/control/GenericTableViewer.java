/*
 * Abstract JFace viewer that shows an observable list of elements in a one-column editable table,
 * with a vertical toolbar beside it, and offers add, edit and delete through toolbar buttons, a
 * context menu and key shortcuts. The constructor runs init, then builds the widgets, then links
 * the shared selection list to fireSelectionChanged, so any change to that list notifies viewer
 * listeners. setInput replaces elements and stores the list in the input value, whose listener
 * hands it to the table. Subclasses supply makeNewElement and convert, and can override the
 * configure and create hooks to change columns, menus, keys or toolbar items.
 */
package io.toro.coder.ui.control;

import com.google.common.collect.Iterables;

import io.toro.coder.messages.Messages;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.databind.DataBindingContext;
import io.toro.coder.ui.theme.CoderStyleUtil;
import io.toro.coder.xtend.common.ui.control.Controls;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.databinding.observable.ChangeEvent;
import org.eclipse.core.databinding.observable.IChangeListener;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.list.WritableList;
import org.eclipse.core.databinding.observable.sideeffect.ISideEffect;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.IValueChangeListener;
import org.eclipse.core.databinding.observable.value.ValueChangeEvent;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.xtend.lib.annotations.AccessorType;
import org.eclipse.xtend.lib.annotations.Accessors;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions.Function1;
import org.eclipse.xtext.xbase.lib.InputOutput;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.Procedures.Procedure1;
import org.eclipse.xtext.xbase.lib.Pure;

@SuppressWarnings("all")
public abstract class GenericTableViewer<T extends Object> extends Viewer {
  /**
   * Its bindMultiSelection call in createViewer keeps the table's multi-selection and the
   * selection list in step.
   */
  @Extension
  protected final DataBindingContext _dataBindingContext = new DataBindingContext();
  
  /**
   * The table binding and setSelection write this list. Edit and delete read it, and so do the
   * side effects that enable or disable their items.
   */
  protected final IObservableList<T> selection = ((IObservableList<T>) new WritableList());
  
  /**
   * A listener registered in createViewer passes each new value to the table viewer's setInput, so
   * setting this value is how the table gets its content.
   */
  protected final IObservableValue<IObservableList<T>> input = new WritableValue<IObservableList<T>>();
  
  @Accessors(AccessorType.PACKAGE_GETTER)
  protected IObservableList<T> elements = ((IObservableList<T>) new WritableList());
  
  @Accessors(AccessorType.PUBLIC_SETTER)
  protected T defaultElement;
  
  @Accessors({ AccessorType.PUBLIC_SETTER, AccessorType.PACKAGE_GETTER })
  protected String elementLabel;
  
  @Accessors({ AccessorType.PUBLIC_SETTER, AccessorType.PACKAGE_GETTER })
  protected Function1<? super String, ? extends String> elementValidator;
  
  @Accessors(AccessorType.PUBLIC_GETTER)
  protected Control control;
  
  /**
   * Assigned in createViewer to open the cell editor for an element in column 0. It is null before
   * that, and edit does nothing while it is null.
   */
  protected Consumer<T> editAction;
  
  public GenericTableViewer(final Composite parent, final int style) {
    // init runs before createViewer, so subclass setup happens before hooks such as
    // configureTableViewer are called. Subclass field initializers have not run yet at this point,
    // as Java always runs the superclass constructor first.
    this.init();
    this.createViewer(parent, style);
    // Every change to selection, whether from the table binding or from setSelection, is sent on
    // as a SelectionChangedEvent that wraps the current selection list.
    final IChangeListener listener = (ChangeEvent it) -> {
      StructuredSelection _structuredSelection = new StructuredSelection(this.selection);
      SelectionChangedEvent _selectionChangedEvent = new SelectionChangedEvent(this, _structuredSelection);
      this.fireSelectionChanged(_selectionChangedEvent);
    };
    this.selection.addChangeListener(listener);
  }
  
  /**
   * Subclass hook that runs before any widget exists; it does nothing by default.
   */
  protected void init() {
  }
  
  @Override
  public Object getInput() {
    // Returns the elements list itself, not the input value that wraps it.
    return this.elements;
  }
  
  @Override
  public ISelection getSelection() {
    return new StructuredSelection(this.selection);
  }
  
  /**
   * Left empty because the observable content provider updates the table as the list changes.
   */
  @Override
  public void refresh() {
  }
  
  public void setInput(final Object input) {
    // Only an IObservableList is accepted. null fails the instanceof test, so it is rejected with
    // IllegalArgumentException too.
    if ((!(input instanceof IObservableList))) {
      throw new IllegalArgumentException("input must be of type IObservableList<T>");
    }
    this.elements = ((IObservableList<T>) input);
    this.input.setValue(this.elements);
  }
  
  @Override
  public void setSelection(final ISelection selection, final boolean reveal) {
    // Non-structured selections are ignored, and reveal is not used. The new selection is applied
    // only when every element is already in elements: with elements [a, b], selecting [a, c]
    // leaves the selection as it was, while selecting [b] replaces it.
    if ((selection instanceof IStructuredSelection)) {
      final IStructuredSelection structuredSelection = ((IStructuredSelection) selection);
      final List list = structuredSelection.toList();
      final boolean containsAll = this.elements.containsAll(list);
      if (containsAll) {
        this.selection.clear();
        Iterables.addAll(this.selection, list);
      }
    }
  }
  
  protected void add() {
    // A null result from makeNewElement cancels the add. Otherwise the new element is appended and
    // opened for editing at once through edit.
    final T newElem = this.makeNewElement();
    if ((newElem != null)) {
      this.elements.add(newElem);
      this.edit(newElem);
    }
  }
  
  protected abstract T makeNewElement();
  
  protected boolean remove(final List<T> selection) {
    // Removes each element equal to one in the given list and returns true if anything was
    // removed. Callers pass the live selection list.
    return Iterables.removeAll(this.elements, selection);
  }
  
  protected void edit(final T selection) {
    boolean _and = false;
    // Nothing happens if no element is given or editAction is still null. An empty selection
    // reaches here as null, because head returns null for it.
    if (!(selection != null)) {
      _and = false;
    } else {
      _and = (this.editAction != null);
    }
    if (_and) {
      final Runnable action = () -> {
        this.editAction.accept(selection);
      };
      // asyncExec runs the edit only after the current event has been handled, such as the add or
      // the key release that triggered it.
      this.control.getDisplay().asyncExec(action);
    }
  }
  
  /**
   * Subclass hook that turns an arbitrary object into an element of type T.
   */
  protected abstract T convert(final Object element);
  
  protected void configureTableViewer(final TableViewer tableViewer) {
    // Adds the single column with an empty header. Its labels are plain, its editing comes from
    // createEditingSupport, and it takes weight 100 in the table column layout.
    final Procedure1<TableViewerColumn> _function = (TableViewerColumn it) -> {
      it.setLabelProvider(new ColumnLabelProvider());
      EditingSupport _createEditingSupport = this.createEditingSupport(tableViewer);
      it.setEditingSupport(_createEditingSupport);
      Controls.weight(it, 100, false);
    };
    Controls.newTableViewerColumn(tableViewer, "", _function);
  }
  
  protected EditingSupport createEditingSupport(final TableViewer tableViewer) {
    // Override this to change how cells are edited; the default ElementEditingSupport receives
    // this viewer and the table.
    return new ElementEditingSupport<T>(this, tableViewer);
  }
  
  private Control createViewer(final Composite parent, final int style) {
    // Lays out a two-column grid: a composite on the left holds the table and grabs all spare
    // space, and a flat vertical toolbar sits on the right. The outer composite becomes control.
    final Procedure1<Composite> _function = (Composite it) -> {
      Controls.<Composite>fillGridLayout(it, 2);
      final Procedure1<Composite> _function_1 = (Composite it_1) -> {
        Controls.<Composite>tableColumnLayout(it_1);
        Controls.<Composite>grabBoth(Controls.<Composite>fillGridData(it_1));
        final Procedure1<TableViewer> _function_2 = (TableViewer it_2) -> {
          // The content provider follows the observable list set as input, so later adds and
          // removes appear without a refresh.
          final ObservableListContentProvider<Object> contentProvider = new ObservableListContentProvider<Object>();
          it_2.setContentProvider(contentProvider);
          final TableViewer tableViewer = it_2;
          final Consumer<T> editor = (T it_3) -> {
            tableViewer.editElement(it_3, 0);
          };
          // editAction is built here because it needs the table viewer; Controls.guard wraps it
          // together with the table.
          this.editAction = Controls.<T>guard(it_2.getTable(), editor);
          Controls.newMenu(it_2.getTable(), (Menu it_3) -> {
            this.createTableMenuItems(it_3);
          });
          this.createTableKeyListeners(it_2);
          // Cell editors open only on double-click, on programmatic requests such as editElement
          // from editAction, and on tab traversal. Single clicks and key presses do not start
          // editing.
          final ColumnViewerEditorActivationStrategy actStrat = new ColumnViewerEditorActivationStrategy(tableViewer) {
            @Override
            public boolean isEditorActivationEvent(final ColumnViewerEditorActivationEvent event) {
              boolean _switchResult = false;
              int _eventType = event.eventType;
              switch (_eventType) {
                case ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION:
                  _switchResult = true;
                  break;
                case ColumnViewerEditorActivationEvent.PROGRAMMATIC:
                  _switchResult = true;
                  break;
                case ColumnViewerEditorActivationEvent.TRAVERSAL:
                  _switchResult = true;
                  break;
                default:
                  _switchResult = false;
                  break;
              }
              return _switchResult;
            }
          };
          // Tab moves between cells and into neighbouring rows, and a double-click inside an
          // active editor keeps the editor open.
          TableViewerEditor.create(it_2, actStrat, (((ColumnViewerEditor.TABBING_MOVE_TO_ROW_NEIGHBOR | ColumnViewerEditor.TABBING_VERTICAL) | ColumnViewerEditor.TABBING_HORIZONTAL) | ColumnViewerEditor.KEEP_EDITOR_ON_DOUBLE_CLICK));
          // Two-way link between the table selection and the selection list; this feeds the
          // listener set up in the constructor.
          this._dataBindingContext.bindMultiSelection(it_2, this.selection);
          // Registered inside the constructor, before any setInput call, so every input set later
          // reaches the table.
          final IValueChangeListener<IObservableList<T>> inputListener = (ValueChangeEvent<? extends IObservableList<T>> event) -> {
            tableViewer.setInput(this.input.getValue());
          };
          this.input.addValueChangeListener(inputListener);
          // Columns are added last, after the content provider, editor activation and bindings are
          // in place.
          this.configureTableViewer(it_2);
        };
        Controls.<TableViewer>newTable(it_1, style, _function_2);
      };
      Controls.<Composite>newComposite(it, _function_1);
      final Procedure1<ToolBar> _function_2 = (ToolBar it_1) -> {
        CoderStyleUtil.styleFlatButton(it_1);
        Controls.<ToolBar>topLeft(Controls.<ToolBar>defaultGridData(it_1));
        this.createToolbarItems(it_1);
      };
      Controls.<Composite>newVFlatToolBar(it, _function_2);
    };
    // Assigns and returns the outer composite. edit later reads control to get the display.
    return this.control = Controls.<Composite>newComposite(parent, _function);
  }
  
  /**
   * Menu items match the toolbar buttons and key bindings: add with MOD3+A, edit of the first
   * selected element with F2, and delete of all selected elements with Del. ISideEffect reruns
   * each enablement check whenever selection changes, so edit and delete are enabled only while
   * something is selected.
   */
  protected void createTableMenuItems(final Menu menu) {
    Controls.<MenuItem>newPushItem(menu, Messages.add(), (MenuItem it) -> {
      it.setImage(CoderUIPlugin.getImage("add"));
      char _charAt = "a".charAt(0);
      int _bitwiseOr = (SWT.MOD3 | _charAt);
      it.setAccelerator(_bitwiseOr);
      Controls.onSelection(it, (SelectionEvent e) -> {
        this.add();
      });
    });
    Controls.<MenuItem>newPushItem(menu, Messages.edit(), (MenuItem it) -> {
      it.setImage(CoderUIPlugin.getImage("edit"));
      it.setAccelerator(SWT.F2);
      Controls.onSelection(it, (SelectionEvent e) -> {
        this.edit(IterableExtensions.<T>head(this.selection));
      });
      final Runnable _function = () -> {
        boolean _isEmpty = this.selection.isEmpty();
        boolean _not = (!_isEmpty);
        it.setEnabled(_not);
      };
      ISideEffect.create(Controls.guard(it, _function));
    });
    Controls.<MenuItem>newPushItem(menu, Messages.delete(), (MenuItem it) -> {
      it.setImage(CoderUIPlugin.getImage("delete"));
      it.setAccelerator(SWT.DEL);
      Controls.onSelection(it, (SelectionEvent e) -> {
        this.remove(this.selection);
      });
      final Runnable _function = () -> {
        boolean _isEmpty = this.selection.isEmpty();
        boolean _not = (!_isEmpty);
        it.setEnabled(_not);
      };
      ISideEffect.create(Controls.guard(it, _function));
    });
  }
  
  protected void createTableKeyListeners(final TableViewer tableViewer) {
    // Shortcuts are attached to the table. Add, delete and F2 edit fire on key release.
    Controls.onKeyReleased(tableViewer.getTable(), SWT.MOD3, "a".charAt(0), (KeyEvent e) -> {
      this.add();
    });
    Controls.onKeyReleased(tableViewer.getTable(), 0, SWT.DEL, (KeyEvent e) -> {
      this.remove(this.selection);
    });
    Controls.onKeyReleased(tableViewer.getTable(), 0, SWT.F2, (KeyEvent e) -> {
      this.edit(IterableExtensions.<T>head(this.selection));
    });
    // Enter fires on key press and edits the first selected element, the same as F2.
    Controls.onKeyPressed(tableViewer.getTable(), 0, SWT.CR, (KeyEvent e) -> {
      InputOutput.<String>println("super");
      this.edit(IterableExtensions.<T>head(this.selection));
    });
  }
  
  protected void createToolbarItems(final ToolBar toolBar) {
    // Each tooltip joins the action name with its formatted key. For example, the add button shows
    // Messages.add() followed by the formatted "M3+A".
    Controls.<ToolItem>newPushToolItem(toolBar, (ToolItem it) -> {
      it.setImage(CoderUIPlugin.getImage("add"));
      String _add = Messages.add();
      String _plus = (_add + " ");
      String _formatKey = Controls.formatKey("M3+A");
      String _plus_1 = (_plus + _formatKey);
      it.setToolTipText(_plus_1);
      Controls.onSelection(it, (SelectionEvent e) -> {
        this.add();
      });
    });
    // Enabled only while selection is not empty, like the matching menu item.
    Controls.<ToolItem>newPushToolItem(toolBar, (ToolItem it) -> {
      it.setImage(CoderUIPlugin.getImage("edit"));
      String _edit = Messages.edit();
      String _plus = (_edit + " ");
      String _formatKey = Controls.formatKey("F2");
      String _plus_1 = (_plus + _formatKey);
      it.setToolTipText(_plus_1);
      Controls.onSelection(it, (SelectionEvent e) -> {
        this.edit(IterableExtensions.<T>head(this.selection));
      });
      final Runnable _function = () -> {
        boolean _isEmpty = this.selection.isEmpty();
        boolean _not = (!_isEmpty);
        it.setEnabled(_not);
      };
      ISideEffect.create(Controls.guard(it, _function));
    });
    // Removes every selected element, not just the first.
    Controls.<ToolItem>newPushToolItem(toolBar, (ToolItem it) -> {
      it.setImage(CoderUIPlugin.getImage("delete"));
      String _delete = Messages.delete();
      String _plus = (_delete + " ");
      String _formatKey = Controls.formatKey("Delete");
      String _plus_1 = (_plus + _formatKey);
      it.setToolTipText(_plus_1);
      Controls.onSelection(it, (SelectionEvent e) -> {
        this.remove(this.selection);
      });
      final Runnable _function = () -> {
        boolean _isEmpty = this.selection.isEmpty();
        boolean _not = (!_isEmpty);
        it.setEnabled(_not);
      };
      ISideEffect.create(Controls.guard(it, _function));
    });
  }
  
  @Pure
  IObservableList<T> getElements() {
    return this.elements;
  }
  
  public void setDefaultElement(final T defaultElement) {
    this.defaultElement = defaultElement;
  }
  
  @Pure
  String getElementLabel() {
    return this.elementLabel;
  }
  
  public void setElementLabel(final String elementLabel) {
    this.elementLabel = elementLabel;
  }
  
  @Pure
  Function1<? super String, ? extends String> getElementValidator() {
    return this.elementValidator;
  }
  
  public void setElementValidator(final Function1<? super String, ? extends String> elementValidator) {
    this.elementValidator = elementValidator;
  }
  
  @Override
  @Pure
  public Control getControl() {
    return this.control;
  }
}
