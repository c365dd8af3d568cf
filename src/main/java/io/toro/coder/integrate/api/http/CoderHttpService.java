package io.toro.coder.integrate.api.http;

/**
 * Coder's HTTP service, a workbench service that the Coder wizards look up.
 */
public interface CoderHttpService {
}
