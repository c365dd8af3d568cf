package io.toro.coder.ui.control;

import com.google.common.collect.Iterables;

import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.theme.CoderStyleUtil;
import io.toro.coder.ui.util.ActionUtil;
import io.toro.coder.xtend.common.ui.control.Controls;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.Procedures;

/**
 * Static helpers for building form-style controls. The private constructor keeps the class from
 * being instantiated.
 */
@SuppressWarnings("all")
public abstract class Forms {
  private Forms() {
  }
  
  /**
   * CSS class name used for form editors.
   */
  public static final String CSS_CLASS_FORM_EDITOR = "formEditor";
  
  /**
   * Creates a new {@link Section}.
   * 
   * @param parent
   *            the parent for the new section
   * @param text
   *            the text of the new section
   * @param builder
   *            function creating the content of the section
   * @return the new {@link Section} instance
   */
  public static Section newSection(final Composite parent, final String text, final Functions.Function1<? super Section, ? extends Control> builder) {
    Section _xblockexpression = null;
    {
      final Section section = new Section(parent, 
        ((ExpandableComposite.TWISTIE | 
          ExpandableComposite.CLIENT_INDENT) | 
          ExpandableComposite.TITLE_BAR));
      Color _color = CoderUIPlugin.getColor(
        "CODER_COLOR_SECTION_HOVER_FG");
      section.setActiveToggleColor(_color);
      Color _color_1 = CoderUIPlugin.getColor(
        "CODER_COLOR_SECTION_FG");
      section.setTitleBarForeground(_color_1);
      section.setText(text);
      // The builder receives the section as the parent for its content, and whatever it returns
      // becomes the client.
      Control _apply = builder.apply(section);
      section.setClient(_apply);
      Control _client = section.getClient();
      Color _background = section.getBackground();
      // The content takes the section's background so that it does not stand out from the section.
      _client.setBackground(_background);
      // After each expand or collapse, the enclosing scroll's min height is reset to the content's
      // preferred height so the scroll range follows. The lookup also expands every Section
      // between parent and the scroll.
      ExpansionAdapter _expansionAdapter = new ExpansionAdapter() {
        public void expansionStateChanged(final ExpansionEvent e) {
          ScrolledComposite scroll = null;
          scroll = Forms.findScrolledComposite(parent);
          if ((scroll != null)) {
            Control _content = scroll.getContent();
            Point _computeSize = _content.computeSize(SWT.DEFAULT, SWT.DEFAULT);
            int _y = _computeSize.y;
            scroll.setMinHeight(_y);
          }
        }
      };
      section.addExpansionListener(_expansionAdapter);
      _xblockexpression = (section);
    }
    return _xblockexpression;
  }
  
  /**
   * Creates a new {@link ToolBar} using the given {@code builder}.
   * 
   * @param parent
   *            the parent for the new {@link ToolBar}
   * @param builder
   *            procedure that allows setting up the new {@link ToolBar}
   * @return the new {@link ToolBar} instance
   * @see ToolBarManager
   * @see ToolBarManager#createControl(Composite)
   */
  public static ToolBar newToolBar(final Composite parent, final Procedures.Procedure1<? super ToolBarManager> builder) {
    ToolBar _xblockexpression = null;
    {
      final ToolBarManager toolBarMngr = new ToolBarManager(SWT.FLAT);
      // The builder runs before createControl, so every contribution already exists when the tool
      // bar is created.
      builder.apply(toolBarMngr);
      final ToolBar toolBar = toolBarMngr.createControl(parent);
      // Flat button styling is applied to the finished tool bar, after all items are in it.
      CoderStyleUtil.styleFlatButton(toolBar);
      _xblockexpression = (toolBar);
    }
    return _xblockexpression;
  }
  
  /**
   * Creates a new {@link CommandContributionItem} contributed to the given
   * {@link ToolBarManager}.
   * <p>
   * Used to contribute commands in the flat-style of a tool bar.
   * </p>
   * 
   * @param toolBarMngr
   *            a {@link ToolBarManager} that is set to the new push item
   * @param commandId
   *            the id of the command that is run
   * @param builder
   *            used to configure the push item before it is contributed
   */
  public static void newPushCommand(final ToolBarManager toolBarMngr, final String commandId, final Procedures.Procedure1<? super CommandContributionItemParameter> builder) {
    final IWorkbench workbench = PlatformUI.getWorkbench();
    CommandContributionItemParameter _commandContributionItemParameter = new CommandContributionItemParameter(workbench, "", commandId, CommandContributionItem.STYLE_PUSH);
    final CommandContributionItemParameter contribParam = _commandContributionItemParameter;
    // The builder configures the parameter before the item is created from it, so later changes to
    // the parameter have no effect.
    builder.apply(contribParam);
    final CommandContributionItem contrib = new CommandContributionItem(contribParam) {
      // the item is always shown as enabled
      @Override
      public boolean isEnabled() {
        boolean _xblockexpression = false;
        {
          super.isEnabled();
          _xblockexpression = (true);
        }
        return _xblockexpression;
      }
    };
    // The item is made visible before it is added to the manager.
    contrib.setVisible(true);
    toolBarMngr.add(contrib);
  }
  
  /**
   * Creates a new push {@link Action} contributed to the given
   * {@link ToolBarManager}.
   * <p>
   * Used to contribute actions in the flat-style of a tool bar.
   * </p>
   * 
   * @param toolBarMngr
   *            a {@link ToolBarManager} that is set to the new push item
   * @param text
   *            the tool-tip text of the {@link Action}
   * @param builder
   *            used to configure the push item before it is contributed
   * @return the new push item
   */
  public static Action newPushAction(final ToolBarManager toolBarMngr, final String text, final Procedures.Procedure1<? super ActionUtil.ActionBuilder> builder) {
    Action _xblockexpression = null;
    {
      ActionUtil.ActionBuilder _newAction = ActionUtil.newAction("");
      // The text argument becomes the tool tip only, not the action's label.
      final ActionUtil.ActionBuilder actionBuilder = _newAction.toolTipText(text);
      builder.apply(actionBuilder);
      final Action action = actionBuilder.build();
      // The action is added to the manager and also returned, so the caller can still adjust it.
      toolBarMngr.add(action);
      _xblockexpression = (action);
    }
    return _xblockexpression;
  }
  
  /**
   * Creates a {@link Menu} on the given {@link Control} that lets the user
   * set the values of the given {@link IObservableValue}.
   * 
   * @param control
   *            the control on which to create the menu
   * @param value
   *            the value to update
   */
  public static <T extends Object> void reset(final Control control, final T resetValue, final T defaultValue, final IObservableValue<T> value) {
    // Revert writes resetValue and Reset to Default writes defaultValue. Both are the objects
    // captured at this call and are reused on every selection.
    final Procedures.Procedure1<Menu> _function = new Procedures.Procedure1<Menu>() {
      public void apply(final Menu it) {
        final Procedures.Procedure1<MenuItem> _function = new Procedures.Procedure1<MenuItem>() {
          public void apply(final MenuItem it) {
            final Procedures.Procedure1<SelectionEvent> _function = new Procedures.Procedure1<SelectionEvent>() {
              public void apply(final SelectionEvent it) {
                value.setValue(resetValue);
              }
            };
            Controls.onSelection(it, _function);
          }
        };
        Controls.newPushItem(it, "Revert", _function);
        final Procedures.Procedure1<MenuItem> _function_1 = new Procedures.Procedure1<MenuItem>() {
          public void apply(final MenuItem it) {
            final Procedures.Procedure1<SelectionEvent> _function = new Procedures.Procedure1<SelectionEvent>() {
              public void apply(final SelectionEvent it) {
                value.setValue(defaultValue);
              }
            };
            Controls.onSelection(it, _function);
          }
        };
        Controls.newPushItem(it, "Reset to Default", _function_1);
      }
    };
    Controls.newMenu(control, _function);
  }
  
  /**
   * Creates a {@link Menu} on the given {@link Control} that lets the user
   * set the values of the given {@link IObservableValue}.
   * 
   * @param control
   *            the control on which to create the menu
   * @param value
   *            the value to update
   */
  public static <T extends Object> void reset(final Control control, final T resetValue, final IObservableValue<T> value) {
    // Same as the overload above, but with only a Revert entry.
    final Procedures.Procedure1<Menu> _function = new Procedures.Procedure1<Menu>() {
      public void apply(final Menu it) {
        final Procedures.Procedure1<MenuItem> _function = new Procedures.Procedure1<MenuItem>() {
          public void apply(final MenuItem it) {
            final Procedures.Procedure1<SelectionEvent> _function = new Procedures.Procedure1<SelectionEvent>() {
              public void apply(final SelectionEvent it) {
                value.setValue(resetValue);
              }
            };
            Controls.onSelection(it, _function);
          }
        };
        Controls.newPushItem(it, "Revert", _function);
      }
    };
    Controls.newMenu(control, _function);
  }
  
  /**
   * Creates a {@link Menu} on the given {@link Control} that lets the user
   * set the values of the given {@link Collection}.
   * 
   * @param control
   *            the control on which to create the menu
   * @param values
   *            the values to update
   */
  public static <T extends Object> void reset(final Control control, final Collection<T> resetValue, final Collection<T> defaultValues, final IObservableList<T> values) {
    // Each entry clears the list and then adds the captured collection, so the list ends with
    // exactly those elements in their iteration order. Observers see the clear and the additions
    // as two separate changes.
    final Procedures.Procedure1<Menu> _function = new Procedures.Procedure1<Menu>() {
      public void apply(final Menu it) {
        final Procedures.Procedure1<MenuItem> _function = new Procedures.Procedure1<MenuItem>() {
          public void apply(final MenuItem it) {
            final Procedures.Procedure1<SelectionEvent> _function = new Procedures.Procedure1<SelectionEvent>() {
              public void apply(final SelectionEvent it) {
                values.clear();
                Iterables.addAll(values, resetValue);
              }
            };
            Controls.onSelection(it, _function);
          }
        };
        Controls.newPushItem(it, "Revert", _function);
        final Procedures.Procedure1<MenuItem> _function_1 = new Procedures.Procedure1<MenuItem>() {
          public void apply(final MenuItem it) {
            final Procedures.Procedure1<SelectionEvent> _function = new Procedures.Procedure1<SelectionEvent>() {
              public void apply(final SelectionEvent it) {
                values.clear();
                Iterables.addAll(values, defaultValues);
              }
            };
            Controls.onSelection(it, _function);
          }
        };
        Controls.newPushItem(it, "Reset to Default", _function_1);
      }
    };
    Controls.newMenu(control, _function);
  }
  
  /**
   * Creates a {@link Menu} on the given {@link Control} that lets the user
   * set the values of the given {@link Collection}.
   * 
   * @param control
   *            the control on which to create the menu
   * @param values
   *            the values to update
   */
  public static <T extends Object> void reset(final Control control, final Collection<T> resetValue, final IObservableList<T> values) {
    // Same as the overload above, but with only a Revert entry.
    final Procedures.Procedure1<Menu> _function = new Procedures.Procedure1<Menu>() {
      public void apply(final Menu it) {
        final Procedures.Procedure1<MenuItem> _function = new Procedures.Procedure1<MenuItem>() {
          public void apply(final MenuItem it) {
            final Procedures.Procedure1<SelectionEvent> _function = new Procedures.Procedure1<SelectionEvent>() {
              public void apply(final SelectionEvent it) {
                values.clear();
                Iterables.addAll(values, resetValue);
              }
            };
            Controls.onSelection(it, _function);
          }
        };
        Controls.newPushItem(it, "Revert", _function);
      }
    };
    Controls.newMenu(control, _function);
  }
  
  /**
   * Attaches a context menu to the given {@link Control} allowing the user
   * to trigger the revert or reset-to-default procedures.
   * 
   * @param control
   *            control to which the context menu is attached
   * @param onRevert
   *            procedure to be executed when the revert menu entry is
   *            selected
   * @param onResetToDefault
   *            procedure to be executed when the reset-to-default menu entry
   *            is selected
   */
  public static void resetMenu(final Control control, final Procedures.Procedure0 onRevert, final Procedures.Procedure0 onResetToDefault) {
    // The menu only triggers the given procedures. What Revert and Reset to Default mean is left
    // to the caller.
    final Procedures.Procedure1<Menu> _function = new Procedures.Procedure1<Menu>() {
      public void apply(final Menu it) {
        final Procedures.Procedure1<MenuItem> _function = new Procedures.Procedure1<MenuItem>() {
          public void apply(final MenuItem it) {
            final Procedures.Procedure1<SelectionEvent> _function = new Procedures.Procedure1<SelectionEvent>() {
              public void apply(final SelectionEvent it) {
                onRevert.apply();
              }
            };
            Controls.onSelection(it, _function);
          }
        };
        Controls.newPushItem(it, "Revert", _function);
        final Procedures.Procedure1<MenuItem> _function_1 = new Procedures.Procedure1<MenuItem>() {
          public void apply(final MenuItem it) {
            final Procedures.Procedure1<SelectionEvent> _function = new Procedures.Procedure1<SelectionEvent>() {
              public void apply(final SelectionEvent it) {
                onResetToDefault.apply();
              }
            };
            Controls.onSelection(it, _function);
          }
        };
        Controls.newPushItem(it, "Reset to Default", _function_1);
      }
    };
    Controls.newMenu(control, _function);
  }
  
  /**
   * Returns the {@link ScrolledComposite} enclosing the given control, or
   * {@code null} if there is none. Any {@link Section} passed on the way up
   * is expanded.
   * 
   * @param control
   *            any control whose parent is directly or recursively in the
   *            {@link ScrolledComposite}
   */
  public static ScrolledComposite findScrolledComposite(final Control control) {
    // Walks up the parent chain and returns null when the top is reached without finding a scroll.
    // A null control also gives null.
    ScrolledComposite _xblockexpression = null;
    {
      if ((control == null)) {
        return null;
      }
      final Composite parent = control.getParent();
      // This is checked before the Section test, so a section placed directly in the scroll is
      // returned through but not expanded.
      if ((parent instanceof ScrolledComposite)) {
        final Composite _parent = control.getParent();
        return ((ScrolledComposite) _parent);
      }
      if ((control instanceof Section)) {
        ((Section)control).setExpanded(true);
        try {
          // Calls the private fireExpanding reflectively with true and false so that expansion
          // listeners are notified after the setExpanded call.
          final Method method = ExpandableComposite.class.getDeclaredMethod("fireExpanding", Boolean.TYPE, Boolean.TYPE);
          if ((method != null)) {
            method.setAccessible(true);
            method.invoke(control, Boolean.valueOf(true), Boolean.FALSE);
          }
        } catch (final Throwable _t) {
          // The check is always false, so any failure of the reflective call is ignored and the
          // search continues upward.
          if (!(_t instanceof Throwable)) {
            throw Exceptions.sneakyThrow(_t);
          }
        }
      }
      _xblockexpression = Forms.findScrolledComposite(control.getParent());
    }
    return _xblockexpression;
  }
  
  /**
   * Finds the {@link ScrolledComposite} enclosing this {@code control} and
   * sets its min height to the preferred height of its content.
   * 
   * @param control
   *            any control inside a {@link ScrolledComposite}
   */
  public static void updateLayout(final Control control) {
    // Does nothing if there is no enclosing scroll or the scroll has no content. Like
    // findScrolledComposite, it expands the Sections it passes.
    final ScrolledComposite scroll = Forms.findScrolledComposite(control);
    if (((scroll != null) && (scroll.getContent() != null))) {
      Control _content = scroll.getContent();
      Point _computeSize = _content.computeSize(SWT.DEFAULT, SWT.DEFAULT);
      int _y = _computeSize.y;
      scroll.setMinHeight(_y);
    }
  }
  
  /**
   * Returns the {@link Control} that represents the {@link Label} of the
   * given {@link Control}.
   * 
   * @param control
   *            the checked parent {@link Control}
   * @return the control representing the label on the {@link Control} or
   *         {@code null}
   */
  public static Control getLabelControl(final Control control) {
    Control _xblockexpression = null;
    {
      // The control must have a parent. Its label is taken to be its previous sibling, so with
      // children [Label, Text] the Text gives the Label.
      final Composite parentComposite = control.getParent();
      final List<Control> children = IterableExtensions.<Control>toList(((Iterable<Control>)Conversions.doWrapArray(parentComposite.getChildren())));
      final int indexOf = children.indexOf(control);
      int _minus = (indexOf - 1);
      final int last = _minus;
      // A Button that is the first child of its composite takes the label of that composite
      // instead. Any other first child gives null.
      if (((last == (-1)) && (control instanceof Button))) {
        return Forms.getLabelControl(parentComposite);
      }
      Control _xifexpression = null;
      if ((last >= 0)) {
        _xifexpression = children.get(last);
      } else {
        _xifexpression = null;
      }
      _xblockexpression = (_xifexpression);
    }
    return _xblockexpression;
  }
  
  /**
   * Returns the text of the label of the given {@link Control}, the empty
   * {@link String} if no label control could be found, or {@code null} if
   * the found control is neither a {@link Label} nor a {@link CLabel}.
   * 
   * @param control
   *            the checked parent {@link Control}
   * @return the text of the label, the empty {@link String} or {@code null}
   */
  public static String getLabel(final Control control) {
    String _xblockexpression = null;
    {
      final Control label = Forms.getLabelControl(control);
      String _xifexpression = null;
      if ((label != null)) {
        String _switchResult = null;
        boolean _matched = false;
        // Label is tested before CLabel. Any other control type leaves the result null, not empty.
        if ((label instanceof Label)) {
          _matched = true;
          _switchResult = ((Label) label).getText();
        }
        if (!_matched) {
          if ((label instanceof CLabel)) {
            _matched = true;
            _switchResult = ((CLabel) label).getText();
          }
        }
        _xifexpression = _switchResult;
      } else {
        _xifexpression = "";
      }
      _xblockexpression = (_xifexpression);
    }
    return _xblockexpression;
  }
  
  /**
   * Turns the control cyan for 2000 ms and then restores its colour. The change runs
   * asynchronously on the UI thread, so this may be called from any thread.
   */
  public static void highLight(final Control label) {
    final Runnable _function = new Runnable() {
      public void run() {
        boolean _isDisposed = label.isDisposed();
        boolean _not = (!_isDisposed);
        if (_not) {
          final Object _highLighted = label.getData("highLightOldColor");
          // A colour already stored under the data key wins, so a second call within 2 s restores
          // the original colour and not the cyan one.
          final Color oldColor = (_highLighted != null) ? ((Color) _highLighted) : label.getForeground();
          label.setData("highLightOldColor", oldColor);
          Color _color = CoderUIPlugin.getColor(
            "COLOR_TORO_CYAN");
          label.setForeground(_color);
          final Runnable _function = new Runnable() {
            public void run() {
              boolean _isDisposed = label.isDisposed();
              boolean _not = (!_isDisposed);
              // The control may be disposed before the timer fires. The earliest timer restores
              // the colour and clears the key, so the highlight ends 2 s after the first call:
              // calls at 0 and 1000 ms both restore at 2000 and 3000 ms.
              if (_not) {
                label.setForeground(oldColor);
                label.setData("highLightOldColor", null);
              }
            }
          };
          label.getDisplay().timerExec(2000, _function);
        }
      }
    };
    label.getDisplay().asyncExec(_function);
  }
}
