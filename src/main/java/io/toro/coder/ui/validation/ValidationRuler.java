/*
 * Supplies a ruler column that shows validation problems for tree elements, using statuses read
 * from a ModelValidator. Each element is first mapped to a key through an optional key provider.
 * The column shows an error or warning icon for the key's own worst status, or a greyed version
 * when only elements that the parent advisor accepts as its children have one. The tooltip joins
 * the messages of the element's own statuses and its children's statuses. The column collapses to
 * zero width when the validator holds no statuses, and the context menu offers a quick-fix command
 * when the selected element has statuses.
 */
package io.toro.coder.ui.validation;

import io.toro.coder.core.databind.model.validation.ModelValidator;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;
import io.toro.coder.ui.control.ruler.RulerColumn;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;

public class ValidationRuler implements RulerColumn {

    private ModelValidator modelValidator;

    /**
     * Maps a displayed element to the key under which the validator stores its statuses. When it
     * is null, the element itself is the key.
     */
    private Function<Object, Object> keyProvider;

    /**
     * Called as (parentKey, candidate), where the candidate comes from the validator's elements.
     * It returns whether the candidate's statuses count toward the parent, so it receives keys,
     * not displayed elements. When it is null, no child statuses are gathered.
     */
    private BiFunction<Object, Object, Boolean> parentAdvisor;


    public ValidationRuler(ModelValidator modelValidator) {
        this.modelValidator = modelValidator;
    }

    public void setKeyProvider(Function<Object, Object> keyProvider) {
        this.keyProvider = keyProvider;
    }

    public void setParentAdvisor(BiFunction<Object, Object, Boolean> parentAdvisor) {
        this.parentAdvisor = parentAdvisor;
    }


    @Override
    public String getText(Object element) {
        return null;
    }

    @Override
    public Image getImage(Object element) {

        // Example: own statuses WARNING and INFO give the warning icon. INFO alone gives no icon
        // here, so the children are checked next.
        Image img = this.getMostSevereStatus(getKey(element)).map(this::getImage).orElse(null);
        if (img == null) {
            // fall back to a greyed-out icon when only a child element has a problem
            img = this.getMostSevereChildrenStatus(getKey(element)).map(this::getDisabledImage).orElse(null);
        }
        return img;
    }

    @Override
    public String getToolTipText(Object element) {
        // Messages are joined one per line, with the element's own statuses first and then its
        // children's.
        String toolTip = this.getAllStatuses(getKey(element)).stream().map(s -> s.getMessage())
            .collect(Collectors.joining("\n"));
        // A blank result, which includes having no statuses, returns null so that no tooltip
        // appears.
        if (StringUtils.isBlank(toolTip)) {
            return null;
        } else {
            return toolTip;
        }
    }

    @Override
    public int getAlignment() {
        return SWT.CENTER;
    }

    @Override
    public int getWidth() {
        // Depends on whether any status exists anywhere in the validator, not on the element being
        // drawn.
        if (modelValidator.hasStatus()) {
            return 20;
        } else {
            return 0;
        }
    }

    @Override
    public Font getFont() {
        return null;
    }

    @Override
    public void fillMenu(IMenuManager menuManager, ISelection selection) {

        if (selection instanceof IStructuredSelection) {
            Object target = ((IStructuredSelection) selection).getFirstElement();
            // Checks only the first selected element and only its own statuses, of any severity,
            // so an INFO status alone also adds the command.
            if (!modelValidator.getStatuses(getKey(target)).isEmpty()) {
                // Uses the workbench as the service locator and an empty contribution id, giving a
                // push item that runs the quick-fix command.
                CommandContributionItemParameter contribParam = new CommandContributionItemParameter(
                    PlatformUI.getWorkbench(), "", "io.toro.coder.ui.commands.QuickFix",
                    CommandContributionItem.STYLE_PUSH);

                CommandContributionItem contrib = new CommandContributionItem(contribParam);
                contrib.setVisible(true);
                menuManager.add(contrib);
            }
        }
    }

    private Image getImage(IStatus status) {
        // Only ERROR and WARNING produce an icon. Every other severity returns null.
        switch (status.getSeverity()) {
        case IStatus.ERROR:
            return CoderUIPlugin.getImage(Images.ERROR);
        case IStatus.WARNING:
            return CoderUIPlugin.getImage(Images.WARNING);
        case IStatus.INFO:
        case IStatus.OK:
        case IStatus.CANCEL:
        default:
            return null;
        }
    }

    private Image getDisabledImage(IStatus status) {
        switch (status.getSeverity()) {
        case IStatus.ERROR:
            return CoderUIPlugin.getDisabledImage(Images.ERROR);
        case IStatus.WARNING:
            return CoderUIPlugin.getDisabledImage(Images.WARNING);
        case IStatus.INFO:
        case IStatus.OK:
        case IStatus.CANCEL:
        default:
            return null;
        }
    }

    private Optional<IStatus> getMostSevereStatus(Object element) {
        // Sorts by descending severity using the IStatus values OK 0, INFO 1, WARNING 2, ERROR 4
        // and CANCEL 8. CANCEL would sort first, so it is filtered out explicitly. Example:
        // CANCEL, ERROR and INFO sort to 8, 4, 1; CANCEL is dropped, INFO is below WARNING, and
        // ERROR is returned.
        return modelValidator.getStatuses(element).stream().sorted((s1, s2) -> s2.getSeverity() - s1.getSeverity())
            .filter(s -> s.getSeverity() >= IStatus.WARNING && s.getSeverity() != IStatus.CANCEL).findFirst();
    }

    private Optional<IStatus> getMostSevereChildrenStatus(Object element) {
        if (parentAdvisor == null) {
            return Optional.empty();
        }

        // Every element the validator knows is offered to the advisor. Unlike getAllStatuses, the
        // key itself is not skipped here, so the advisor decides whether it counts.
        return modelValidator.getElements().stream().filter(o -> parentAdvisor.apply(element, o))
            .map(modelValidator::getStatuses).flatMap(Collection::stream)
            .sorted((s1, s2) -> s2.getSeverity() - s1.getSeverity())
            .filter(s -> s.getSeverity() >= IStatus.WARNING && s.getSeverity() != IStatus.CANCEL).findFirst();
    }

    private List<IStatus> getAllStatuses(Object element) {
        List<IStatus> statuses = new ArrayList<>();
        statuses.addAll(modelValidator.getStatuses(element));
        // The conditional operator binds more loosely than &&, so this reads (o != element &&
        // parentAdvisor != null) ? apply : false. Both the element itself and a missing advisor
        // therefore add no child statuses.
        List<IStatus> childStatuses = modelValidator.getElements().stream()
            .filter(o -> o != element && parentAdvisor != null ? parentAdvisor.apply(element, o) : false)
            .map(modelValidator::getStatuses).flatMap(Collection::stream).collect(Collectors.toList());
        statuses.addAll(childStatuses);
        return statuses;
    }

    /**
     * Every validator lookup in this class goes through the key, never the raw displayed element.
     */
    private Object getKey(Object element) {
        if (keyProvider != null) {
            return keyProvider.apply(element);
        } else {
            return element;
        }
    }
}
