package io.toro.coder.ui.assist.hint;

import io.toro.coder.ui.CoderUIPlugin;

/**
 * Hint manager is responsible for handling hints for the user.
 */
public class HintManager
{
    /**
     * Shows the hint in a popup if hints are enabled in the preferences.
     */
    public static void showHint(String hint)
    {
        // The preference is read on every call, so turning off "Show Hints" in the dialog
        // suppresses every later hint.
        if (CoderUIPlugin.getPreferences().getBoolean("showHints"))
        {
            HintDialog hintDialog = new HintDialog(hint);
            hintDialog.open();
        }
    }

}
