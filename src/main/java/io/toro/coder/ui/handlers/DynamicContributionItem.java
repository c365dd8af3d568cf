/*
 * Builds a dynamic menu section from the allowed values of one command parameter. The workbench
 * calls initialize first, which stores the command service. Each time the menu is filled,
 * getContributionItems looks up the parameter's values. It hands them to the subclass's
 * makeContributions, which appends items to a list that becomes the returned array.
 */
package io.toro.coder.ui.handlers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ParameterValuesException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.ui.actions.CompoundContributionItem;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.menus.IWorkbenchContribution;
import org.eclipse.ui.services.IServiceLocator;

public abstract class DynamicContributionItem extends CompoundContributionItem implements IWorkbenchContribution {

    private IServiceLocator serviceLocator;
    private ICommandService commandService;
    private String commandId;
    private String commandParamId;
    
    public DynamicContributionItem(String commandId, String commandParamId) {
       this.commandId = commandId;
       this.commandParamId = commandParamId;
    }
    
    @Override
    @SuppressWarnings("restriction")
    public void initialize(IServiceLocator serviceLocator) {
       this.serviceLocator = serviceLocator;
       // Kept because getContributionItems reads it through getCommandService, so initialize must
       // run before the menu is first filled.
       this.commandService = serviceLocator.getService(ICommandService.class);
    }

    @Override
    @SuppressWarnings("restriction")
    protected IContributionItem[] getContributionItems() {
       final List<IContributionItem> contribItems = new ArrayList<>();
       final Map<Object,Object> paramValues = getParameterValues(getCommandService(), this.commandId, this.commandParamId);
       this.makeContributions(contribItems, paramValues);
       // Items appear in the order makeContributions added them; an empty list gives an empty menu
       // section.
       return contribItems.toArray(new IContributionItem[contribItems.size()]);
    }

    public IServiceLocator getServiceLocator() {
       return serviceLocator;
    }

    public ICommandService getCommandService() {
       return commandService;
    }

    /**
     * Subclasses append their items to contribItems. paramValues maps each value's display name to
     * its value, and is empty when the command or parameter is undefined or its values cannot be
     * computed.
     */
    protected abstract void makeContributions(List<IContributionItem> contribItems, Map<Object,Object> paramValues);

    private Map<Object,Object> getParameterValues(final ICommandService commandService, final String commandId, final String parameterId) {
       try {
          return commandService.getCommand(commandId).getParameter(parameterId).getValues().getParameterValues();
       } catch (ParameterValuesException | NotDefinedException e) {
          // An undefined command or parameter, or values that fail to compute, give an empty map
          // instead of an exception.
          return Collections.emptyMap();
       }
    }
}
