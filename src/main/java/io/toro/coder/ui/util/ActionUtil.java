package io.toro.coder.ui.util;

import org.eclipse.jface.action.Action;

/**
 * Builds JFace {@link Action}s.
 */
public final class ActionUtil {

    private ActionUtil() {
    }

    public static ActionBuilder newAction(String text) {
        return new ActionBuilder(text);
    }

    /**
     * Fluent builder of an {@link Action}.
     */
    public static final class ActionBuilder {

        private final String text;

        private String toolTipText;

        private ActionBuilder(String text) {
            this.text = text;
        }

        public ActionBuilder toolTipText(String toolTipText) {
            this.toolTipText = toolTipText;
            return this;
        }

        public Action build() {
            Action action = new Action(text) {
            };
            action.setToolTipText(toolTipText);
            return action;
        }
    }
}
