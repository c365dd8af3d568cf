/*
 * Wraps one key-bound workbench command as a content-assist proposal that shows the command's name
 * and shortcut and runs the command when it is chosen. The constructor reads the command's enabled
 * state and name once. From them it fixes the sort key, the search key and the enabled flag, which
 * computeLabel and apply rely on later. When the command is not defined, the label and info fall
 * back to the command id or a fixed text.
 */
package io.toro.coder.ui.quickshortcut;

import io.toro.coder.core.util.ExceptionUtil;
import io.toro.coder.ui.contentassist.ContentAssistContext;
import io.toro.coder.ui.contentassist.DefaultContentProposal;
import io.toro.coder.ui.util.CoderStyler;

import java.util.Objects;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.jface.bindings.Trigger;
import org.eclipse.jface.bindings.TriggerSequence;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.util.Util;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.statushandlers.StatusManager;

public class QuickShortcutContentProposal extends DefaultContentProposal {
  private final IHandlerService handlerService;
  private ParameterizedCommand command;
  private TriggerSequence triggerSequence;
  /**
   * Captured once in the constructor, so a command that is enabled or disabled later keeps its old
   * sort position and gray style, and apply checks this value rather than the live state.
   */
  private boolean enabled;

  public QuickShortcutContentProposal(IHandlerService handlerService, ParameterizedCommand command,
      TriggerSequence triggerSequence, Image image, String category, int priority) {
    this.handlerService = handlerService;
    this.command = Objects.requireNonNull(command, "null command");
    this.triggerSequence = triggerSequence;
    this.image = image;
    this.category = category;
    this.priority = priority;

    String name;
    try {
      enabled = command.getCommand().isEnabled();
      name = command.getName().toLowerCase();
      // enabled commands sort before disabled ones
      sortKey = enabled ? "a " + name : "b" + name;
      key = name;
    } catch (NotDefinedException e) {
      e.printStackTrace();
      sortKey = command.getId();
      key = command.getId();
    }

    if (triggerSequence != null) {
      // Lets a typed shortcut find the command: the name "copy" bound to Ctrl+C becomes "copy ctrl
      // c" on platforms other than the Mac.
      key = key + toString(triggerSequence);
    }
  }

  @Override
  protected StyledString computeLabel() {
    StyledString label = new StyledString();
    try {
      String commandName = command.getName();
      label.append(commandName);
    } catch (NotDefinedException e) {
      label.append(command.getId());
    }
    if (triggerSequence != null) {
      label.append(" - ").append(triggerSequence.format(), CoderStyler.getGrayStyler());
    }

    if (!enabled) {
      label.setStyle(0, label.length(), CoderStyler.getGrayStyler());
    }
    return label;
  }

  @Override
  protected String computeInfo() {
    try {
      String desc = command.getCommand().getDescription();
      // Falls back to the name when there is no description, and if either lookup throws
      // NotDefinedException a fixed text is returned instead.
      return desc != null ? desc : command.getName();
    } catch (NotDefinedException e) {
      return "No description";
    }
  }

  @Override
  public ISelection apply(ContentAssistContext contentAssistContext) {
    if (enabled) {
      // asyncExec runs the command later on the display thread, after super.apply has returned,
      // and failures are logged and shown through StatusManager rather than thrown; a disabled
      // proposal runs nothing but still reaches super.apply.
      contentAssistContext.getControl().getDisplay().asyncExec(() -> {
        try {
          handlerService.executeCommand(command, null);
        } catch (ExecutionException | NotDefinedException | NotEnabledException | NotHandledException e) {
          StatusManager.getManager().handle(
              ExceptionUtil.createMultiStatus(String.format("Failed to execute command '%s'", command.getId()), e),
              StatusManager.LOG | StatusManager.SHOW);
        }
      });
    }
    return super.apply(contentAssistContext);
  }

  /**
   * Builds lower-case words, each with a leading space, for every key stroke: the modifiers in the
   * order cmd or ctrl, shift, alt, ctrl, then the natural key formatted on its own; triggers that
   * are not key strokes add nothing.
   */
  private String toString(TriggerSequence triggerSequence) {
    StringBuilder builder = new StringBuilder();
    for (Trigger trigger : triggerSequence.getTriggers()) {
      if (trigger instanceof KeyStroke) {
        KeyStroke keyStroke = (KeyStroke) trigger;
        int modifiers = keyStroke.getModifierKeys();
        if ((modifiers & SWT.MOD1) != 0) {
          builder.append(Util.isMac() ? " cmd" : " ctrl");
        }
        if ((modifiers & SWT.MOD2) != 0) {
          builder.append(" shift");
        }
        if ((modifiers & SWT.MOD3) != 0) {
          builder.append(" alt");
        }
        if ((modifiers & SWT.MOD4) != 0) {
          builder.append(" ctrl");
        }
        if (keyStroke.getNaturalKey() != KeyStroke.NO_KEY) {
          builder.append(' ').append(KeyStroke.getInstance(keyStroke.getNaturalKey()).format());
        }
      }
    }
    return builder.toString().toLowerCase();
  }
}
