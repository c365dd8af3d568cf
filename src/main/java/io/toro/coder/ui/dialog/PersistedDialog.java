package io.toro.coder.ui.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Dialog which persists window bounds after each dialog closing and restores them the next time the dialog is opened.
 * <br><br>
 * Additional dialog state can be persisted by overriding {@link #saveSettings(IDialogSettings)}, which is called after the dialog is closed.
 * <br><br>
 * Defining a {@link #getPlugin() plugin providing state} and a {@link #getSettingsId() settings ID} provides dialog-specific state persistence.
 *
 */
@SuppressWarnings("restriction")
public abstract class PersistedDialog extends Dialog
{
   /**
    * Constructor.
    * 
    * @param parentShell the parent shell or <code>null</code> for a top-level window
    */
   public PersistedDialog(Shell parentShell)
   {
      super(parentShell);
   }

   /**
    * @return the settings ID
    */
   protected abstract String getSettingsId();

   /**
    * @return the plugin providing dialog settings
    */
   protected abstract AbstractUIPlugin getPlugin();

   /**
    * Callback to set the default dialog settings when created.
    * 
    * @param settings the settings associated with this dialog
    */
   protected void setDefaultSetting(IDialogSettings settings)
   {
   }

   /**
    * Initializes the dialog with previously saved settings.
    * 
    * @param settings the settings associated with this dialog
    */
   protected void readSettings(IDialogSettings settings)
   {
   }

   /**
    * Saves the dialog settings.
    * 
    * @param settings the settings associated with this dialog
    */
   protected void saveSettings(IDialogSettings settings)
   {
   }

   /**
    * Gets the default dialog size.
    * <br><br>
    * <code>return new Point(700,700);</code>
    * 
    * @return the default dialog size
    */
   protected abstract Point getDefaultDialogSizeSetting();

   /**
    * @return the {@linkplain #getPlugin() plugin} dialog settings section for this dialog, created with defaults if missing
    */
   protected IDialogSettings getSettings()
   {
      IDialogSettings settings;
      Point defaultSize;

      // The section is keyed by the settings ID within the plugin's settings, so dialogs that
      // return the same ID share state.
      settings = getPlugin().getDialogSettings().getSection(getSettingsId());

      // Defaults are written only when the section is first created; an existing section is
      // returned as stored, so changing the default size later does not affect saved dialogs.
      if (settings == null)
      {
         settings = getPlugin().getDialogSettings().addNewSection(getSettingsId());

         defaultSize = getDefaultDialogSizeSetting();

         // These are the keys the JFace Dialog reads for persisted size, so the default size
         // applies on first open.
         settings.put("DIALOG_WIDTH", defaultSize.x); //$NON-NLS-1$
         settings.put("DIALOG_HEIGHT", defaultSize.y); //$NON-NLS-1$

         // Subclass defaults are written after the size, so they can overwrite it.
         setDefaultSetting(settings);
      }

      return settings;
   }

   /**
    * Retrieves settings for the dialog bounds; by default simply returns {@link #getSettings()}.
    * 
    * @return the settings associated with the dialog bounds
    */
   protected IDialogSettings getDialogBoundsSettings()
   {
      // The base Dialog stores and restores its bounds in this section, the same one passed to
      // readSettings and saveSettings.
      return getSettings();
   }

   /**
    * Calls the {@link #readSettings(IDialogSettings)} callback with the dialog settings, before calling the base implementation of {@link Dialog#open() open}.
    * 
    * @see #getSettings()
    * @see #readSettings(IDialogSettings)
    */
   @Override
   public int open()
   {
      // Settings are read before super.open creates the contents, so readSettings results are
      // available while controls are built.
      readSettings(getSettings());
      return super.open();
   }

   /**
    * @see Window#close()
    * @see #open()
    */
   @Override
   public boolean close()
   {
      // When close succeeds the widgets are already disposed, so saveSettings must use values
      // captured earlier, not read controls.
      boolean close = super.close();
      if (close)
      {
         saveSettings(getSettings());
      }
      return close;
   }
}
