/*
 * Opens a searchable popup that lists the commands bound to keys in the currently active contexts,
 * and runs the one the user picks. execute keeps only active bindings whose command is not
 * excluded and whose context is defined and active. It turns each kept binding into a proposal
 * with a shared image, a context category and a priority. The proposals go to a provider that
 * returns the same list on every request, and a control adapter tied to the shell places the
 * popup. Listeners dispose the created images when the popup closes and give focus back to the
 * control that held it before.
 */
package io.toro.coder.ui.quickshortcut;

import com.google.common.collect.ImmutableSet;

import io.toro.coder.core.operation.DefaultUndoManager;
import io.toro.coder.ui.contentassist.ContentAssistAdapter;
import io.toro.coder.ui.contentassist.ContentAssistControlAdapter;
import io.toro.coder.ui.contentassist.ContentAssistListener;
import io.toro.coder.ui.contentassist.ContentProposalCategory;
import io.toro.coder.ui.contentassist.ContentProposalListener;
import io.toro.coder.ui.contentassist.ContentProposalProvider;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.commands.contexts.Context;
import org.eclipse.e4.ui.bindings.EBindingService;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.commands.ICommandImageService;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.handlers.IHandlerService;

public class QuickShortcutsHandler extends AbstractHandler {
  private static final ImmutableSet<String> BLACKLISTED_COMMANDS = ImmutableSet.<String> builder()
      .add("io.toro.coder.ui.commands.QuickShortcuts").build();

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    Shell shell = HandlerUtil.getActiveShell(event);
    IWorkbench workbench = HandlerUtil.getActiveWorkbenchWindow(event).getWorkbench();

    ICommandImageService commandImageService = workbench.getService(ICommandImageService.class);
    IHandlerService handlerService = workbench.getService(IHandlerService.class);
    EBindingService bindingService = workbench.getService(EBindingService.class);
    IContextService contextService = workbench.getService(IContextService.class);

    Set<String> activeContexts = new HashSet<>(contextService.getActiveContextIds());
    Map<String, Integer> contextPriorities = new HashMap<>();
    // Each active context gets its index in the set's iteration order as its priority, so three
    // contexts get 0, 1 and 2 in no defined order; the filter below uses the same set.
    int i = 0;
    for (String contextId : activeContexts) {
      contextPriorities.put(contextId, i++);
    }

    // Holds one Image per descriptor, shared by every proposal whose command uses it; the images
    // are disposed only when the popup closes.
    Map<ImageDescriptor, Image> images = new HashMap<>();
    Set<ContentProposalCategory> categories = new HashSet<>();

    List<QuickShortcutContentProposal> quickShortcuts = bindingService.getActiveBindings().stream()
        .filter(binding -> {
          ParameterizedCommand command = binding.getParameterizedCommand();
          if (command == null || isBlacklisted(command)) {
            return false;
          }

          // Proposals are built only for bindings whose context is defined and active; the mapping
          // step relies on this when it looks the context up again without a null check.
          Context context = contextService.getContext(binding.getContextId());
          if (context == null || !context.isDefined()) {
            return false;
          }
          return activeContexts.contains(context.getId());
        }).map(binding -> {
          ParameterizedCommand command = binding.getParameterizedCommand();

          ImageDescriptor imgDesc = commandImageService.getImageDescriptor(command.getId());
          Image image = null;
          if (imgDesc != null) {
            image = images.get(imgDesc);
            if (image == null) {
              image = imgDesc.createImage(shell.getDisplay());
              images.put(imgDesc, image);
            }
          }

          Context context = contextService.getContext(binding.getContextId());
          // Always true after the filter; if reading the name throws, this context simply gets no
          // category, but the proposal is still built.
          if (context.isDefined()) {
            try {
              categories.add(new ContentProposalCategory(context.getId(), context.getName(), null));
            } catch (NotDefinedException e) {
            }
          }

          // Never null, because the filter kept only contexts contained in activeContexts; a
          // missing key would throw when unboxed here.
          int priority = contextPriorities.get(context.getId());
          // own commands are always ranked first
          if (command.getCommand().getId().startsWith("io.toro.coder")) {
            priority = -1;
          }

          return new QuickShortcutContentProposal(handlerService, command, binding.getTriggerSequence(), image,
              context.getId(), priority);
        }).collect(Collectors.toList());

    QuickShortcutContentAssistControlAdapter controlAdapter = new QuickShortcutContentAssistControlAdapter(shell);

    Set<ContentProposalProvider> proposalProviders = Collections
        .singleton(new QuickShortcutContentProposalProvider(quickShortcuts));
    ContentAssistAdapter adapter = new ContentAssistAdapter(shell, new DefaultUndoManager(), controlAdapter,
        proposalProviders, KeyStroke.getInstance('.'));

    categories.forEach(adapter::addCategory);
    adapter.setMessage("Type to search commands and shortcuts");

    // Read before the popup opens, so the earlier focus owner can be restored both when the popup
    // closes and after a proposal is selected.
    Control focusedControl = shell.getDisplay().getFocusControl();

    adapter.addContentAssistListener(ContentAssistListener.closed(context -> {
      images.values().forEach(Resource::dispose);
      if (focusedControl != null) {
        focusedControl.setFocus();
      }
    }));
    adapter.addContentAssistListener(ContentAssistListener.proposalSelected((context, proposal) -> {
      if (focusedControl != null) {
        focusedControl.setFocus();
      }
    }));

    adapter.showPopup();
    return null;
  }

  /**
   * Excludes the single exact id in BLACKLISTED_COMMANDS and every id that starts with one of the
   * four listed prefixes.
   */
  private boolean isBlacklisted(ParameterizedCommand command) {
    String commandId = command.getId();
    return BLACKLISTED_COMMANDS.contains(commandId) || commandId.startsWith("org.eclipse.jdt") ||
        commandId.startsWith("org.eclipse.pde") || commandId.startsWith("org.codehaus.groovy")
        || commandId.startsWith("org.eclipse.ant");

  }

  /**
   * Supplies the popup's bounds from the parent shell and has no selection or target: getSelection
   * always returns the empty selection, setSelection does nothing and getTarget returns null.
   */
  private static class QuickShortcutContentAssistControlAdapter implements ContentAssistControlAdapter {
    private Shell parentShell;

    public QuickShortcutContentAssistControlAdapter(Shell parentShell) {
      this.parentShell = parentShell;
    }

    @Override
    public Rectangle getInsertionBounds() {
      Rectangle bounds = parentShell.getBounds();
      // Gives a 400 by 300 area at y 0 whose x is half the shell width minus 200, so a shell 1200
      // wide gives an x of 400.
      return new Rectangle(bounds.width / 2 - 200, 0, 400, 300);
    }

    @Override
    public ISelection getSelection() {
      return StructuredSelection.EMPTY;
    }

    @Override
    public void setSelection(ISelection selection) {
    }

    @Override
    public Object getTarget() {
      return null;
    }
  }

  /**
   * Ignores the control, selection and target, and on each request passes the whole list built in
   * execute to the listener.
   */
  private static class QuickShortcutContentProposalProvider implements ContentProposalProvider {
    private List<QuickShortcutContentProposal> quickShortcuts;

    public QuickShortcutContentProposalProvider(List<QuickShortcutContentProposal> quickShortcuts) {
      this.quickShortcuts = Objects.requireNonNull(quickShortcuts, "null quickShortcuts");
    }

    @Override
    public void getProposals(Control control, ISelection selection, Object target,
        ContentProposalListener proposalListener) {
      proposalListener.accept(quickShortcuts);
    }
  }
}
