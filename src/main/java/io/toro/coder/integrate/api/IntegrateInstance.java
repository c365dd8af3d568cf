/*
 * Immutable value holding an Integrate instance's name, URL and login credentials as read from the
 * preferences.
 */
package io.toro.coder.integrate.api;

import java.util.Objects;

/**
 * An Integrate instance as a user names it: its URL and the credentials to log in with.
 */
public class IntegrateInstance {

    private final String name;
    private final String url;
    private final String username;
    private final String password;

    public IntegrateInstance(String name, String url, String username, String password) {
        this.name = name;
        this.url = url;
        this.username = username;
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Equality and hash go by name alone, so two instances with the same name but a different URL
     * or credentials count as equal in sets and maps. A null name equals another null name.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof IntegrateInstance && Objects.equals(name, ((IntegrateInstance) obj).name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }
}
