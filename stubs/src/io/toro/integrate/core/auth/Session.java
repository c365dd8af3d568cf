// Stand-in for TORO Integrate's client library (not served by any registry): an Integrate login session.
package io.toro.integrate.core.auth;

/** A session; id is null when the instance refused the login. */
public record Session(String id) {
}
