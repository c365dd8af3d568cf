package io.toro.coder.ipackage.api;

/**
 * The manager of Integrate packages, a workbench service that the Coder wizards look up.
 */
public interface IntegratePackageManager {
}
