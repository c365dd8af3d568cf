package io.toro.coder.integrate.api;

import io.toro.integrate.core.IntegrateApiFactory;

import java.net.URI;
import java.util.Optional;

/**
 * Gives the Integrate API of the instances in the store.
 */
public class IntegrateInstanceManager {

    private final IntegrateInstanceStore store;

    public IntegrateInstanceManager(IntegrateInstanceStore store) {
        this.store = store;
    }

    public IntegrateInstanceStore getIntegrateInstanceStore() {
        return store;
    }

    /**
     * @return an API factory for the instance's URL and credentials, empty when no instance is given
     */
    public Optional<IntegrateApiFactory> getApiFactory(IntegrateInstance instance) {
        return Optional.ofNullable(instance)
            .map(known -> IntegrateApiFactory.builder()
                .instanceUri(URI.create(known.getUrl()))
                .credentials(known.getUsername(), known.getPassword())
                .build());
    }
}
