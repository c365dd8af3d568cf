/*
 * Makes sure each Integrate instance in the preference store has an open workspace project of the
 * same name, creating or opening it as needed. Each instance is handled on its own: a failure is
 * logged and the loop moves on to the next instance.
 */
package io.toro.coder.filesystem.resources;

import io.toro.coder.core.inject.CoderServiceUtil;
import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.coder.integrate.api.IntegrateInstanceStore;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps one open workspace project per Integrate instance, named after the instance.
 */
public class CoderProjectManager {

    private static final Logger logger = LoggerFactory.getLogger(CoderProjectManager.class);

    public void initialize() {
        IntegrateInstanceStore store = CoderServiceUtil.getBundleService(IntegrateInstanceStore.class);
        for (IntegrateInstance instance : store.getInstances()) {
            try {
                IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(instance.getName());
                // Creation comes before opening because a newly created project starts closed.
                if (!project.exists()) {
                    project.create(null);
                }
                if (!project.isOpen()) {
                    project.open(null);
                }
            } catch (CoreException e) {
                logger.error("Unable to create or open the project of instance " + instance.getName(), e);
            }
        }
    }
}
