/*
 * Reads every contribution to the context activators extension point, turns each into a
 * ContextActivator, and asks the workbench context service to activate each listed context while
 * the active part matches. All the work happens in the private constructor, which init triggers,
 * and the registration runs on the display thread. Each context id gets its own WithExpression
 * over activePartId that wraps a ContextActivatorExpression. A failure for one id is logged and
 * does not stop the remaining ids.
 */
package io.toro.coder.ui.context;

import io.toro.coder.xtend.common.annotations.Logger;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.expressions.WithExpression;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.xtext.xbase.lib.Conversions;
import org.eclipse.xtext.xbase.lib.Exceptions;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.ListExtensions;
import org.slf4j.LoggerFactory;

@Logger
public class ContextActivatorExtensionManager {
  private static final String ID_EXT = "io.toro.coder.ui.context.contextActivators";
  
  private static final org.slf4j.Logger logger = LoggerFactory.getLogger(ContextActivatorExtensionManager.class);
  
  private ContextActivatorExtensionManager() {
    final IConfigurationElement[] configs = Platform.getExtensionRegistry().getConfigurationElementsFor(ContextActivatorExtensionManager.ID_EXT);
    final Functions.Function1<IConfigurationElement, ContextActivator> _function = (IConfigurationElement element) -> {
      ContextActivator _xblockexpression = null;
      {
        final String partId = element.getAttribute("partId");
        // A missing attribute gives null, and Boolean.valueOf turns that into false. Only "true",
        // in any letter case, enables pattern mode.
        final Boolean pattern = Boolean.valueOf(element.getAttribute("pattern"));
        final Functions.Function1<IConfigurationElement, String> _function_1 = (IConfigurationElement it) -> {
          return it.getAttribute("id");
        };
        // Each nested context element contributes its id attribute, in declaration order. A
        // contribution with no context children gives an empty list and activates nothing.
        final List<String> contexts = ListExtensions.<IConfigurationElement, String>map(((List<IConfigurationElement>)Conversions.doWrapArray(element.getChildren("context"))), _function_1);
        _xblockexpression = new ContextActivator(partId, (pattern).booleanValue(), contexts);
      }
      return _xblockexpression;
    };
    final List<ContextActivator> activators = ListExtensions.<IConfigurationElement, ContextActivator>map(((List<IConfigurationElement>)Conversions.doWrapArray(configs)), _function);
    // Fetched once on the calling thread and then captured by the display-thread block.
    final IContextService contextService = PlatformUI.getWorkbench().<IContextService>getService(IContextService.class);
    final Runnable _function_1 = () -> {
      final Consumer<ContextActivator> _function_2 = (ContextActivator activator) -> {
        final Consumer<String> _function_3 = (String contextId) -> {
          try {
            // The WithExpression makes the activePartId variable the default variable seen by the
            // nested expression's evaluate.
            final WithExpression expression = new WithExpression("activePartId");
            final ContextActivatorExpression contextActivatorExpression = new ContextActivatorExpression(activator);
            expression.add(contextActivatorExpression);
            contextService.activateContext(contextId, expression);
          } catch (final Throwable _t) {
            if (_t instanceof Throwable) {
              final Throwable e = (Throwable)_t;
              logger.error("Failed to register ContextActivator", e);
            } else {
              throw Exceptions.sneakyThrow(_t);
            }
          }
        };
        activator.getContextIds().forEach(_function_3);
      };
      activators.forEach(_function_2);
    };
    // syncExec blocks the caller until every activation has been attempted on the display thread.
    PlatformUI.getWorkbench().getDisplay().syncExec(_function_1);
  }
  
  /**
   * Each call builds a new manager and so reads the registry and registers every activation again.
   */
  public static void init() {
    new ContextActivatorExtensionManager();
  }
}
