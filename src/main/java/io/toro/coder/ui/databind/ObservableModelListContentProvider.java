package io.toro.coder.ui.databind;

import io.toro.coder.core.databind.model.Model;
import io.toro.coder.core.databind.model.ModelPropertyChangeEvent;
import io.toro.coder.core.databind.model.ModelPropertyChangeListener;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.databinding.observable.list.IListChangeListener;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.list.ListChangeEvent;
import org.eclipse.core.databinding.observable.list.ListDiffEntry;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;

/**
 * Structured content provider which listens for {@link IObservableList observable list} and {@link Model model} changes to keep a structured viewer updated.
 * <br><br>
 * Consumers should be aware that an {@link IObservableList observable list} must be used as the root model for this content provider to work.
 *
 * @param <T> extends {@link Model}
 */
public class ObservableModelListContentProvider<T extends Model> implements IStructuredContentProvider
{
   /**
    * Observes model property changes.
    * 
    * @see {@link #modelChanged(ModelPropertyChangeEvent)}
    */
   private ModelPropertyChangeListener modelListener;
   /**
    * Observes observable list changes.
    */
   private IListChangeListener<T> listListener;
   /**
    * The root model.
    */
   private IObservableList<T> input;
   /**
    * The container for model properties which result in viewer refreshes when changed.
    */
   private Set<String> properties;
   /**
    * The refresh advisor.
    */
   private RefreshAdvisor refreshAdvisor;
   /**
    * The viewer associated with this content provider.
    */
   private TableViewer viewer;

   /**
    * Constructor.
    * 
    * @param properties the model properties whose changes result in viewer refreshes
    */
   public ObservableModelListContentProvider(String... properties)
   {
      // The varargs are gathered into a set, so duplicate names collapse to one.
      this(new HashSet<String>(Arrays.asList(properties)));
   }

   /**
    * Constructor.
    * 
    * @param properties the set of model properties whose changes result in viewer refreshes
    */
   @SuppressWarnings("unchecked")
   public ObservableModelListContentProvider(Set<String> properties)
   {
      this.properties = new HashSet<>(properties);

      // Both listeners are created once so that later removals match the instances that were
      // added.
      modelListener = this::modelChanged;
      listListener = this::listChanged;
   }

   @Override
   public final Object[] getElements(Object inputElement)
   {
      // Any input that is not an observable list yields an empty array, never null.
      if (inputElement instanceof IObservableList)
      {
         return ((IObservableList<?>) inputElement).toArray();
      }
      else
      {
         return new Object[0];
      }
   }

   /**
    * Replaces the root model then updates model and list change listeners.
    */
   @SuppressWarnings("unchecked")
   @Override
   public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
   {
      // Any viewer other than a TableViewer fails here with a ClassCastException.
      this.viewer = (TableViewer) viewer;

      // Listeners are removed from the old list and each of its elements before the input is
      // replaced, so stale elements stop refreshing the viewer.
      if (input != null)
      {
         input.removeListChangeListener(listListener);

         for (T resource : input)
         {
            resource.removePropertyChangeListener(modelListener);
         }
      }

      input = null;

      // Input that is not an observable list leaves input null and nothing observed.
      if (newInput instanceof IObservableList)
      {
         input = (IObservableList<T>) newInput;

         input.addListChangeListener(listListener);

         // Only elements present now are hooked here; elements added later are hooked in
         // listChanged.
         for (T resource : input)
         {
            resource.addModelPropertyChangeListener("changed", modelListener);
         }
      }
   }

   /**
    * @return the model properties whose changes result in viewer refreshes when changed
    * @see #properties
    */
   public Set<String> getProperties()
   {
      return properties;
   }

   /**
    * @param properties the model properties whose changes result in viewer refreshes
    * @see #properties
    */
   public void setProperties(Set<String> properties)
   {
      this.properties = new HashSet<>(properties);
   }

   /**
    * @param property a model property whose change results in a viewer refreshes
    * @see #properties
    */
   public void addProperty(String property)
   {
      properties.add(property);
   }

   /**
    * @param property a model property whose change results in a viewer refreshes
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
    * Signals that this content provider is no longer being used. Every listener previously added is removed.
    */
   @Override
   public void dispose()
   {
      // Rebinding to null input reuses the detach logic in inputChanged.
      inputChanged(viewer, input, null);
   }

   /**
    * Keeps listeners in sync when the bound list changes by adding / removing listeners to model elements and updating the viewer.
    * 
    * @param e the list change event containing the changes
    * @see #listListener
    */
   @SuppressWarnings("unchecked")
   protected void listChanged(ListChangeEvent<? extends Model> e)
   {
      // Diff entries are applied in order, so each position refers to the list as it stands after
      // the earlier entries.
      for (ListDiffEntry<? extends Model> diff : e.diff.getDifferences())
      {
         if (diff.isAddition())
         {
            diff.getElement().addModelPropertyChangeListener(modelListener);
            // Inserting at the diff position keeps the table order the same as the list order.
            viewer.insert(diff.getElement(), diff.getPosition());
         }
         else
         {
            // Every non-addition entry is a removal; the element is unhooked and removed from the
            // viewer wherever it is shown.
            diff.getElement().removePropertyChangeListener(modelListener);
            viewer.remove(diff.getElement());
         }
      }
   }

   /**
    * Refreshes the viewer when a viewer model property change.
    * 
    * @param e the model property change event
    * @see #modelListener
    * @see #properties
    */
   @SuppressWarnings("unchecked")
   private void modelChanged(ModelPropertyChangeEvent e)
   {
      if (properties.contains(e.getSourcePropertyName()))
      {
         if (refreshAdvisor == null || refreshAdvisor.shouldRefresh(e.getSource(), e.getSourcePropertyName()))
         {
            // Only the changed element's row is refreshed, not the whole table.
            viewer.refresh(e.getSource());
         }
      }
   }
}
