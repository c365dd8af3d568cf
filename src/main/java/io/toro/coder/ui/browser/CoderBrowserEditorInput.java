/*
 * Identifies a browser editor's page by an Integrate instance and a home URL, and the workbench
 * compares inputs with equals and hashCode to find an editor that is already open for the same
 * page. The tab title and tooltip come from the instance. Because exists returns false and there
 * is no persistable, the input stays out of the recently-opened list and out of saved workbench
 * state.
 */
package io.toro.coder.ui.browser;

import io.toro.coder.integrate.api.IntegrateInstance;

import java.util.Objects;

import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Editor input of a browser editor: a page of an Integrate instance.
 */
public class CoderBrowserEditorInput extends PlatformObject implements IEditorInput {

    private final IntegrateInstance instance;
    private final String homeUrl;

    public CoderBrowserEditorInput(IntegrateInstance instance, String homeUrl) {
        this.instance = instance;
        this.homeUrl = homeUrl;
    }

    public IntegrateInstance getInstance() {
        return instance;
    }

    public String getHomeUrl() {
        return homeUrl;
    }

    @Override
    public boolean exists() {
        return false;
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return null;
    }

    @Override
    public String getName() {
        // The title is the instance name, not the home URL, so two inputs on one instance with
        // different home URLs show the same title.
        return instance.getName();
    }

    @Override
    public IPersistableElement getPersistable() {
        return null;
    }

    @Override
    public String getToolTipText() {
        return instance.getUrl();
    }

    @Override
    public boolean equals(Object obj) {
        // Inputs are equal only when both the instance and the home URL match, so different pages
        // of one instance open in separate editors. Objects.equals lets either field be null.
        return obj instanceof CoderBrowserEditorInput
            && Objects.equals(instance, ((CoderBrowserEditorInput) obj).instance)
            && Objects.equals(homeUrl, ((CoderBrowserEditorInput) obj).homeUrl);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares.
        return Objects.hash(instance, homeUrl);
    }
}
