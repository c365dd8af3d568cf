package io.toro.coder.ui.dnd;

import java.util.Set;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Delegates drop validation and performing to an inner set of {@link ViewerDropAdapter drop adapters}.
 * This allows multiple constraint behaviors to be combined.
 * <p>
 * Note that more than one drop adapter can be notified of drop eventing; for drag events the last drop adapter setting a detail wins in cases of conflict.
 * 
 * @see ViewerDropAdapter
 *
 */
@SuppressWarnings("restriction")
public class CompositeDropAdapter extends ViewerDropAdapter
{
   /**
    * The inner adapters to which drop behavior is delegated.
    */
   private Set<ViewerDropAdapter> adapters;

   /**
    * Constructor.
    * 
    * @param viewer the viewer for which this creates a drop adapter
    * @param adapters the inner set of drop adapters to which drag behavior is delegated
    */
   private CompositeDropAdapter(Viewer viewer, Set<ViewerDropAdapter> adapters)
   {
      super(viewer);

      // The set is stored as given, so later changes by the caller change delegation, and
      // delegation order is the set's iteration order.
      this.adapters = adapters;
   }

   /**
    * Factory method which creates a composite drop adapter and adds it as drop support to the viewer.
    * 
    * @param viewer the viewer for which drops are supported
    * @param operations the supported drag-and-drop operations permitted for this drop target
    * @param transferTypes the supported data transfer types which this drop target can receive
    * @param adapters the set of drop adapters to which functional drop adaptation is delegated
    * @return {@link CompositeDropAdapter}
    */
   public static CompositeDropAdapter adapt(StructuredViewer viewer, int operations, Transfer[] transferTypes, Set<ViewerDropAdapter> adapters)
   {
      CompositeDropAdapter dropAdapter;

      dropAdapter = new CompositeDropAdapter(viewer, adapters);
      // Only the composite is registered with the viewer; inner adapters receive events solely
      // through it.
      viewer.addDropSupport(operations, transferTypes, dropAdapter);

      return dropAdapter;
   }

   /**
    * Delegates the drop to each inner adapter; the drop is valid if any inner adapter leaves a detail set.
    * 
    * @see ViewerDropAdapter#performDrop(Object)
    */
   @Override
   public boolean performDrop(Object data)
   {
      DropTargetEvent event;
      int detail;
      boolean valid = false;

      event = getCurrentEvent();
      // The original detail is saved so every adapter is validated against and handed the same
      // operation.
      detail = event.detail;

      for (ViewerDropAdapter adapter : adapters)
      {
         // Adapters are asked about the composite's current target; those that reject the drop are
         // skipped entirely.
         if (!adapter.validateDrop(getCurrentTarget(), detail, event.currentDataType))
         {
            continue;
         }

         // The drop counts as successful when the adapter leaves a detail other than DROP_NONE.
         adapter.drop(event);

         if ((event.detail) != DND.DROP_NONE)
         {
            valid = true;
         }

         /*
          * Reset detail so each adapter sees the original detail
          */
         event.detail = detail;
      }

      // True when at least one adapter's drop succeeded, even if others were skipped.
      return valid;
   }

   /**
    * Delegates drop accept operations to each inner adapter.
    * 
    * @see ViewerDropAdapter#dropAccept(DropTargetEvent)
    */
   @Override
   public void dropAccept(DropTargetEvent event)
   {
      // The detail is not reset between adapters here, so each one sees the previous one's change;
      // the last non-NONE detail wins, and if all set DROP_NONE the original is restored.
      int detail = 0;

      detail = event.detail;

      for (ViewerDropAdapter adapter : adapters)
      {
         adapter.dropAccept(event);

         if (event.detail != DND.DROP_NONE)
         {
            detail = event.detail;
         }
      }

      event.detail = detail;

      // The base handler runs after the merge and can still change the merged detail.
      super.dropAccept(event);
   }

   /**
    * Delegates drag enter operations to each inner adapter.
    * 
    * @see ViewerDropAdapter#dragEnter(DropTargetEvent)
    */
   @Override
   public void dragEnter(DropTargetEvent event)
   {
      int detail;

      // Same merge as dropAccept: with an original DROP_MOVE, where A sets DROP_NONE and B sets
      // DROP_COPY, the result is DROP_COPY.
      detail = event.detail;

      for (ViewerDropAdapter adapter : adapters)
      {
         adapter.dragEnter(event);

         if (event.detail != DND.DROP_NONE)
         {
            detail = event.detail;
         }
      }

      event.detail = detail;

      super.dragEnter(event);
   }

   /**
    * Delegates drag over operations to each inner adapter.
    * 
    * @see ViewerDropAdapter#dragOver(DropTargetEvent)
    */
   @Override
   public void dragOver(DropTargetEvent event)
   {
      int detail;

      detail = event.detail;

      for (ViewerDropAdapter adapter : adapters)
      {
         adapter.dragOver(event);

         if (event.detail != DND.DROP_NONE)
         {
            detail = event.detail;
         }
      }

      event.detail = detail;

      super.dragOver(event);
   }

   /**
    * Delegates drag operation changed operations to each inner adapter.
    * 
    * @see ViewerDropAdapter#dragOperationChanged(DropTargetEvent)
    */
   @Override
   public void dragOperationChanged(DropTargetEvent event)
   {
      int detail;

      detail = event.detail;

      for (ViewerDropAdapter adapter : adapters)
      {
         adapter.dragOperationChanged(event);

         if (event.detail != DND.DROP_NONE)
         {
            detail = event.detail;
         }
      }

      event.detail = detail;

      super.dragOperationChanged(event);
   }

   /**
    * Delegates drag leave operations to each inner adapter.
    * 
    * @see ViewerDropAdapter#dragLeave(DropTargetEvent)
    */
   @Override
   public void dragLeave(DropTargetEvent event)
   {
      int detail;

      detail = event.detail;

      for (ViewerDropAdapter adapter : adapters)
      {
         adapter.dragLeave(event);

         if (event.detail != DND.DROP_NONE)
         {
            detail = event.detail;
         }
      }

      event.detail = detail;

      super.dragLeave(event);
   }

   /**
    * Returns <code>true</code> if any of the inner adapters return true. Each inner adapter typically provides one aspect of validation.
    * 
    * @see ViewerDropAdapter#validateDrop(Object, int, TransferData)
    */
   @Override
   public boolean validateDrop(Object target, int operation, TransferData transferType)
   {
      // The check stops at the first adapter that accepts; later adapters are not asked.
      return adapters.stream().anyMatch(a -> a.validateDrop(target, operation, transferType));
   }

   /**
    * @return the set of inner adapters to which drop operations are delegated
    * @see #adapters
    */
   public Set<ViewerDropAdapter> getAdapters()
   {
      return adapters;
   }
}
