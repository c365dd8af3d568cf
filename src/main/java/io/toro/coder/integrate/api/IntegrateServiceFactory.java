package io.toro.coder.integrate.api;

import io.toro.coder.core.inject.CoderServiceUtil;

import org.eclipse.ui.services.AbstractServiceFactory;
import org.eclipse.ui.services.IServiceLocator;

/**
 * Provides the {@link IntegrateInstanceManager} to the workbench: one manager, made at the top locator and
 * handed down to windows and parts.
 */
public class IntegrateServiceFactory extends AbstractServiceFactory {

    @Override
    public Object create(@SuppressWarnings("rawtypes") Class serviceInterface, IServiceLocator parentLocator,
        IServiceLocator locator) {
        if (!IntegrateInstanceManager.class.equals(serviceInterface)) {
            return null;
        }
        Object parentService = parentLocator.getService(IntegrateInstanceManager.class);
        if (parentService != null) {
            return parentService;
        }
        return new IntegrateInstanceManager(CoderServiceUtil.getBundleService(IntegrateInstanceStore.class));
    }
}
