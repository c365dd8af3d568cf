// Stand-in for Eclipse Color Theme's plug-in activator (com.github.eclipsecolortheme, not served by any registry):
// the stubs bundle's activator, which gives the colour theme preferences their store.
package com.github.eclipsecolortheme;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {

    private static Activator plugin;

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }

    public static Activator getDefault() {
        return plugin;
    }
}
