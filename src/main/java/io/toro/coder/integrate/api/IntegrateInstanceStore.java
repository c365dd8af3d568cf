/*
 * Reads the Integrate instances from the instance-scope preference node on every call, with no
 * caching, so preference changes show up on the next call. getInstanceByName builds the full list
 * each time and returns the first instance whose name matches.
 */
package io.toro.coder.integrate.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Integrate instances, read from the instance preferences: one child node per instance
 * (named after it) with the keys "url", "username" and "password".
 */
public class IntegrateInstanceStore {

    public static final String NODE = "io.toro.coder.integrate.api";
    public static final String KEY_URL = "url";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_PASSWORD = "password";

    private static final Logger logger = LoggerFactory.getLogger(IntegrateInstanceStore.class);

    public List<IntegrateInstance> getInstances() {
        List<IntegrateInstance> instances = new ArrayList<>();
        IEclipsePreferences node = InstanceScope.INSTANCE.getNode(NODE);
        try {
            // Each child node's name becomes the instance name, and a missing key reads as an
            // empty string rather than null.
            for (String name : node.childrenNames()) {
                Preferences child = node.node(name);
                instances.add(new IntegrateInstance(name, child.get(KEY_URL, ""), child.get(KEY_USERNAME, ""),
                    child.get(KEY_PASSWORD, "")));
            }
        } catch (BackingStoreException e) {
            // If the backing store fails, the instances read so far are still returned, which may
            // be an empty list, instead of an exception.
            logger.error("Unable to read the Integrate instances", e);
        }
        return instances;
    }

    public Optional<IntegrateInstance> getInstanceByName(String name) {
        return getInstances().stream().filter(instance -> instance.getName().equals(name)).findFirst();
    }
}
