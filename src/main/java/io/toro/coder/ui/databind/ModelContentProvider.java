package io.toro.coder.ui.databind;

import io.toro.coder.core.databind.model.Model;
import io.toro.coder.core.databind.model.ModelPropertyChangeEvent;
import io.toro.coder.core.databind.model.ModelPropertyChangeListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;

/**
 * Base viewer model content provider which takes a set of composable {@link IStructuredContentProvider} which can represent tree-structured data. The content provider listens for model
 * changes to update the associated viewer.
 * <p>
 * The root viewer model object is provided to subclasses which gives flexibility and allows subclasses to manage their own models.
 *
 */
public abstract class ModelContentProvider implements ITreeContentProvider
{
   /**
    * Insertion order is kept, so participant children follow the order the participants were added
    * in, and adding the same participant twice has no effect.
    */
   private Set<IStructuredContentProvider> participants;
   /**
    * The root viewer model.
    */
   protected Model model;
   /**
    * Listens to viewer model property changes to update the associated viewer.
    */
   private ModelPropertyChangeListener modelListener;
   /**
    * The set of properties that result in viewer refreshes when changed.
    */
   private Set<String> properties;
   /**
    * The refresh advisor.
    */
   private RefreshAdvisor refreshAdvisor;
   /**
    * The viewer associated with this content provider.
    */
   protected Viewer viewer;

   /**
    * Constructor.
    * 
    * @param properties the generic model properties to listen to
    */
   public ModelContentProvider(Set<String> properties)
   {
      // The set is copied, so later changes to the caller's set do not change which properties
      // trigger refreshes.
      this.properties = new HashSet<>(properties);
      participants = new LinkedHashSet<>();

      // One listener instance is kept so that removal matches it; each evaluation of
      // this::modelChanged can yield a distinct object, which would never be removed.
      modelListener = this::modelChanged;
   }

   /**
    * @see #getChildren(Object)
    */
   @Override
   public final Object[] getElements(Object inputElement)
   {
      return getChildren(inputElement);
   }

   /**
    * Gets the elements for the specified parent based on any and all of the participants.
    * 
    * @see #getChildren(Object)
    */
   @Override
   public final Object[] getChildren(Object parentElement)
   {
      List<Object> children;
      Object[] elements;

      children = new ArrayList<>();

      // The subclass's own children always come first, ahead of anything contributed by
      // participants.
      children.addAll(listChildren(parentElement));

      for (IStructuredContentProvider participant : participants)
      {
         elements = null;

         // Tree participants are asked for children of this parent so they can contribute at every
         // depth; plain structured participants only answer getElements.
         if (participant instanceof ITreeContentProvider)
         {
            elements = ((ITreeContentProvider) participant).getChildren(parentElement);
         }
         else
         {
            elements = participant.getElements(parentElement);
         }

         // A participant returning null or an empty array contributes nothing.
         if (elements != null && elements.length > 0)
         {
            Collections.addAll(children, elements);
         }
      }

      // Results are not de-duplicated, so an element supplied by two sources appears twice.
      return children.toArray();
   }

   /**
    * Is expandable if any of the participants are expandable.
    * 
    * @see #getChildren(Object)
    */
   @Override
   public boolean hasChildren(Object element)
   {
      // listChildren is not consulted here; expandability comes only from tree participants, and
      // plain structured participants never count.
      for (IStructuredContentProvider participant : participants)
      {
         if (participant instanceof ITreeContentProvider)
         {
            if (((ITreeContentProvider) participant).hasChildren(element))
            {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Lists the children of the parent viewer model object.
    * 
    * @param parentElement the parent viewer model object
    * @return the children viewer model objects
    */
   protected abstract List<? extends Object> listChildren(Object parentElement);

   /**
    * Sets the model then notifies all composable content providers of the model change.
    * 
    * @see #model
    */
   @Override
   public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
   {
      this.viewer = viewer;

      // Detach from the previous model first, so its changes stop refreshing this viewer.
      if (model != null)
      {
         model.removePropertyChangeListener("changed", modelListener);
      }

      model = null;

      // Input that is not a Model leaves model null and no listener attached.
      if (newInput instanceof Model)
      {
         model = (Model) newInput;
      }

      if (model != null)
      {
         model.addModelPropertyChangeListener("changed", modelListener);
      }

      // Participants receive the raw old and new inputs, after this provider has rebound its own
      // model.
      participants.forEach(p -> p.inputChanged(viewer, oldInput, newInput));
   }

   /**
    * Adds a composable content provider.
    * 
    * @param participant the composable content provider
    */
   public void addParticipant(IStructuredContentProvider participant)
   {
      participants.add(participant);
   }

   /**
    * Removes a composable content provider.
    * 
    * @param participant the composable content provider
    */
   public void removeParticipant(IStructuredContentProvider participant)
   {
      participants.remove(participant);
   }

   /**
    * @return the model properties which result in viewer refreshes when changed
    * @see #properties
    */
   public Set<String> getProperties()
   {
      return properties;
   }

   /**
    * @param properties the set of model properties which result in viewers refreshes when changed
    * @see #properties
    */
   public void setProperties(Set<String> properties)
   {
      this.properties = new HashSet<>(properties);
   }

   /**
    * @param property the model property which results in a viewer refresh when changed
    * @see #properties
    */
   public void addProperty(String property)
   {
      properties.add(property);
   }

   /**
    * @param property the model property which results in a viewer refresh when changed
    * @see #properties
    */
   public void removeProperty(String property)
   {
      properties.remove(property);
   }

   /**
    * @param refreshAdvisor the refresh advisor
    * @see #refreshAdvisor
    */
   public void setRefreshAdvisor(RefreshAdvisor refreshAdvisor)
   {
      this.refreshAdvisor = refreshAdvisor;
   }

   /**
    * Stops listening to changes of the root model.
    */
   public void dispose()
   {
      if (model != null)
      {
         model.removePropertyChangeListener("changed", modelListener);
      }
   }

   /**
    * Refreshes the viewer when a viewer model property changes.
    * 
    * @param e the model property change event
    * @see #modelListener
    * @see #properties
    */
   private void modelChanged(ModelPropertyChangeEvent e)
   {
      TreeViewer treeViewer;

      // The advisor is consulted only for configured properties, matching the contract in
      // RefreshAdvisor.
      if (properties.contains(e.getSourcePropertyName()))
      {
         if (refreshAdvisor == null || refreshAdvisor.shouldRefresh(e.getSource(), e.getSourcePropertyName()))
         {
            if (viewer instanceof TreeViewer)
            {
               treeViewer = (TreeViewer) viewer;

               // A change arriving while the tree is busy is dropped, not queued.
               if (treeViewer.isBusy() == false)
               {
                  ((TreeViewer) viewer).refresh(e.getSource());
               }
            }
            else
            {
               // Viewers other than TreeViewer get a full refresh instead of a refresh of the
               // changed element.
               viewer.refresh();
            }
         }
      }
   }
}
