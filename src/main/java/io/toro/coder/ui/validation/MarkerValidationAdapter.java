/*
 * Mirrors validation results onto workspace problem markers for one file. putStatus creates a
 * marker of the subclass's type on the file, sets its severity from the status, lets the subclass
 * add the other attributes, and then records the marker under the validated element. clearStatus
 * deletes the recorded markers for one element, and clear deletes them for all elements. Every
 * marker change runs as a workspace operation under the file's marker scheduling rule, and a
 * CoreException is passed to the status manager instead of being thrown. setFile (when a file was
 * already set) and dispose clear the tracked markers first.
 */
package io.toro.coder.ui.validation;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import io.toro.coder.core.databind.model.validation.ValidationCycleListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * Records validation statuses as problem markers on a file, keeping track of the markers created for each
 * validated element so they can be removed again.
 */
public abstract class MarkerValidationAdapter implements ValidationCycleListener {

    /**
     * Markers created for each element. As a HashMultimap it lets one element own several markers
     * and stores a given element–marker pair only once.
     */
    private Multimap<Object, IMarker> elementToMarker;

    protected IFile file;

    public MarkerValidationAdapter(IFile file) {
        this.file = file;
        elementToMarker = HashMultimap.create();
    }

    @Override
    public void clear() {
        try {
            ResourcesPlugin.getWorkspace().run(
                    (monitor) -> {
                        // A marker that no longer exists is skipped instead of deleted.
                        for (IMarker marker : elementToMarker.values()) {
                            if (marker.exists()) {
                                marker.delete();
                            }
                        }
                    }, createMarkerRule(), 0, null);
        } catch (CoreException e) {
            StatusManager.getManager().handle(e, "io.toro.coder.core");
        }
        // Runs whether or not the workspace operation threw, because the CoreException is caught
        // above.
        elementToMarker.clear();
    }

    @Override
    public void clearStatus(Object element) {
        // The element's entries leave the map before deletion starts, and the returned collection
        // is what the operation deletes.
        Collection<IMarker> markers = elementToMarker.removeAll(element);
        try {
            ResourcesPlugin.getWorkspace().run(
                    (monitor) -> {
                        for (IMarker marker : markers) {
                            if (marker.exists()) {
                                marker.delete();
                            }
                        }
                    }, createMarkerRule(), 0, null);
        } catch (CoreException e) {
            StatusManager.getManager().handle(e, "io.toro.coder.core");
        }
    }

    @Override
    public void putStatus(Object element, IStatus status) {
        try {
            ResourcesPlugin.getWorkspace().run(
                    (monitor) -> {
                        // If the file does not exist, no marker is created and nothing is recorded
                        // for the element.
                        if (file.exists()) {
                            IMarker marker = file.createMarker(getMarkerType());
                            marker.setAttribute(IMarker.SEVERITY, getMarkerSeverity(status));
                            configureMarker(marker, status);
                            // The marker is recorded only after configureMarker has returned.
                            elementToMarker.put(element, marker);
                        }
                    }, createMarkerRule(), 0, null);
        } catch (CoreException e) {
            StatusManager.getManager().handle(e, "io.toro.coder.core");
        }
    }

    @Override
    public void validationDone() {

    }

    /**
     * Clears the markers on the old file while createMarkerRule still points at it, so markers are
     * tracked for only one file at a time.
     */
    public void setFile(IFile file) {
        if (this.file != null) {
            clear();
        }

        this.file = file;
    }

    /**
     * Returns a copy, so a caller can keep it while the map changes. An element with no markers
     * gives an empty list.
     */
    public List<IMarker> getMarkers(Object element) {
        return new ArrayList<>(elementToMarker.get(element));
    }

    public void dispose() {
        clear();
    }

    /**
     * Marker type id passed to IFile.createMarker for every new marker.
     */
    protected abstract String getMarkerType();

    /**
     * Called inside the workspace operation after the severity is set, to add further attributes
     * taken from the status.
     */
    protected abstract void configureMarker(IMarker marker, IStatus status) throws CoreException;

    /**
     * The rule is rebuilt on each call, so it follows the file most recently given to setFile.
     */
    private ISchedulingRule createMarkerRule() {
        return ResourcesPlugin.getWorkspace().getRuleFactory().markerRule(file);
    }

    /**
     * ERROR, WARNING and INFO map to the matching marker severity. OK, CANCEL and any other value
     * give -1.
     */
    private int getMarkerSeverity(IStatus status) {
        switch (status.getSeverity()) {
        case IStatus.ERROR:
            return IMarker.SEVERITY_ERROR;
        case IStatus.WARNING:
            return IMarker.SEVERITY_WARNING;
        case IStatus.INFO:
            return IMarker.SEVERITY_INFO;
        default:
            return -1;
        }
    }
}
