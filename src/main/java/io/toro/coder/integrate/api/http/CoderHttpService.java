package io.toro.coder.integrate.api.http;

/**
 * The HTTP service of Coder, as the wizards name it (no member is used by this plug-in).
 */
public interface CoderHttpService {
}
