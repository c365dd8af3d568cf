package io.toro.coder.core.inject;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

/**
 * Looks up the OSGi services of the Coder bundles.
 */
public final class CoderServiceUtil {

    private CoderServiceUtil() {
    }

    /**
     * @return the registered service of the given type, or null when there is none
     */
    public static <T> T getBundleService(Class<T> type) {
        BundleContext context = FrameworkUtil.getBundle(CoderServiceUtil.class).getBundleContext();
        ServiceReference<T> reference = context.getServiceReference(type);
        return reference == null ? null : context.getService(reference);
    }
}
