package io.toro.coder.ui.databind;

import io.toro.coder.core.databind.model.Model;
import io.toro.coder.core.databind.model.ModelPropertyChangeEvent;
import io.toro.coder.core.databind.model.ModelPropertyChangeListener;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.graphics.Image;

/**
 * Viewer model label provider which fires a viewer label provider state change event for a list of viewer model properties then clients can hook up image and textual representations.
 * <br><br>
 * This provider notifies label provider listeners on viewer model changes.
 * 
 */
public class ModelLabelProvider extends BaseLabelProvider implements ILabelProvider
{
   /**
    * The root viewer model.
    */
   private Model model;
   /**
    * Listens to viewer model property changes to update the associated viewer.
    */
   private ModelPropertyChangeListener modelListener;
   /**
    * The set of properties that cause clients to update viewers due to label state changes.
    */
   private Set<String> properties;
   /**
    * The refresh advisor.
    */
   private RefreshAdvisor refreshAdvisor;

   /**
    * Constructor.
    * 
    * @param properties the model properties to listen to
    */
   public ModelLabelProvider(Set<String> properties)
   {
      // Copied so that the caller's set can change without affecting which properties fire label
      // events.
      this.properties = new HashSet<>(properties);

      // A single listener instance is kept so that removePropertyChangeListener matches the one
      // that was added.
      modelListener = this::modelChanged;
   }

   /**
    * @return the model properties whose changes cause clients to update viewers due to label state changes
    * @see #properties
    */
   public Set<String> getProperties()
   {
      return properties;
   }

   /**
    * @param properties the model properties whose changes cause clients to update viewers due to label state changes
    * @see #properties
    */
   public void setProperties(Set<String> properties)
   {
      this.properties = new HashSet<>(properties);
   }

   /**
    * @param property a model property whose change causes a client to update viewers due to label state changes
    * @see #properties
    */
   public void addProperty(String property)
   {
      properties.add(property);
   }

   /**
    * @param property a model property whose change causes a client to update viewers due to label state changes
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
    * Sets the root model.
    * 
    * @param model the root model
    */
   public void setRootModel(Model model)
   {
      // Detach from the old root before switching, so one provider never listens to two models;
      // passing null only detaches.
      if (this.model != null)
      {
         this.model.removePropertyChangeListener("changed", modelListener);
      }

      this.model = model;

      if (this.model != null)
      {
         this.model.addModelPropertyChangeListener("changed", modelListener);
      }
   }

   /**
    * Fires a label state change for a viewer model property change.
    * 
    * @param e the model change event
    * @see #modelListener
    * @see #properties
    */
   private void modelChanged(ModelPropertyChangeEvent e)
   {
      // Configured properties are checked first; the advisor is asked only for those.
      if (properties.contains(e.getSourcePropertyName()))
      {
         if (refreshAdvisor == null || refreshAdvisor.shouldRefresh(e.getSource(), e.getSourcePropertyName()))
         {
            // The event names the changed element, so listening viewers can update just that
            // element's label.
            fireLabelProviderChanged(new LabelProviderChangedEvent(this, e.getSource()));
         }
      }
   }

   @Override
   public void dispose()
   {
      // The model listener is detached before the base class releases its own label listeners.
      setRootModel(null);
      super.dispose();
   }

   /**
    * No image by default; subclasses supply images and text.
    */
   @Override
   public Image getImage(Object element)
   {
      return null;
   }

   @Override
   public String getText(Object element)
   {
      return null;
   }
}
