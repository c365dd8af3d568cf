package io.toro.coder.ipackage.api;

/**
 * The Integrate package manager, as the wizards name it (no member is used by this plug-in).
 */
public interface IntegratePackageManager {
}
