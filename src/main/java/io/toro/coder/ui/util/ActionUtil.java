/*
 * Builds JFace actions fluently. newAction fixes the label, the setters record a tooltip, an image
 * and a body, and each setter returns the same builder so calls chain. build creates an Action
 * whose run calls the recorded body.
 */
package io.toro.coder.ui.util;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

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

        private ImageDescriptor image;

        /**
         * Defaults to a no-op, so an action built without calling run() does nothing when
         * triggered.
         */
        private Runnable run = () -> { };

        private ActionBuilder(String text) {
            this.text = text;
        }

        public ActionBuilder toolTipText(String toolTipText) {
            this.toolTipText = toolTipText;
            return this;
        }

        public ActionBuilder image(ImageDescriptor image) {
            this.image = image;
            return this;
        }

        /** Sets what the action does when it runs. */
        public ActionBuilder run(Runnable run) {
            this.run = run;
            return this;
        }

        public Action build() {
            // Copying the body into a local fixes it at build time, so later run() calls on the
            // builder leave already built actions unchanged.
            Runnable body = run;
            Action action = new Action(text) {
                @Override
                public void run() {
                    body.run();
                }
            };
            action.setToolTipText(toolTipText);
            action.setImageDescriptor(image);
            return action;
        }
    }
}
