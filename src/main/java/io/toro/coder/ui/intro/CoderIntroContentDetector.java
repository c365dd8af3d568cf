/*
 * Tells the intro framework whether to show welcome content: true once whenever the bundle version
 * differs from the stored lastVersionWelcomePage, which it updates as it answers, and otherwise
 * the showWelcomePage preference.
 */
package io.toro.coder.ui.intro;

import io.toro.coder.ui.CoderUIPlugin;

import java.util.Objects;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.intro.IntroContentDetector;

public class CoderIntroContentDetector extends IntroContentDetector {

  @Override
  public boolean isNewContentAvailable() {
    IPreferenceStore preferences = CoderUIPlugin.getPreferences();

    String lastVersion = preferences.getString("lastVersionWelcomePage");
    if (lastVersion == null) {
      lastVersion = "";
    }
    String currentVersion = CoderUIPlugin.getInstance().getBundle().getVersion().toString();

    // An unset version string also differs, so the first run reports new content.
    if (!Objects.equals(lastVersion, currentVersion)) {
      preferences.setValue("lastVersionWelcomePage", currentVersion);
      return true;
    }

    return preferences.getBoolean("showWelcomePage");
  }
}
