package io.toro.coder.ui.dnd;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Utility methods for use by coder providers whith DND related helper methods.
 *
 */
public abstract class CoderDNDUtil
{
   /**
    * Prevents instantiation.
    */
   private CoderDNDUtil()
   {
   }

   /**
    * @param type the type being checked for
    * @param operations the drag source operations that are supported; this is a bitwise OR'ing of operation constants as defined in the {@link DND} class.
    * @return <code>true</code> iff the operations is of a specific type
    */
   public static boolean isDropType(int type, int operations)
   {
      // Any shared bit counts: type DROP_COPY|DROP_MOVE with operations DROP_MOVE returns true.
      if ((operations & type) != 0)
      {
         return true;
      }

      return false;
   }

   /**
    * @param operations the drag source operations that are supported; this is a bitwise OR'ing of operation constants as defined in the {@link DND} class.
    * @return <code>true</code> iff copy is only supported; <code>false</code> otherwise
    */
   public static boolean isDropCopy(int operations)
   {
      // Copy only: copy set with neither link nor move; other bits such as DROP_DEFAULT are
      // ignored.
      if (isDropType(DND.DROP_COPY, operations) && isDropType(DND.DROP_LINK, operations) == false && isDropType(DND.DROP_MOVE, operations) == false)
      {
         return true;
      }

      return false;
   }

   /**
    * @param operations the drag source operations that are supported; this is a bitwise OR'ing of operation constants as defined in the {@link DND} class.
    * @return <code>true</code> iff move is supported; <code>false</code> otherwise
    */
   public static boolean isDropMove(int operations)
   {
      // Unlike copy and link, move does not need to be exclusive: DROP_COPY|DROP_MOVE returns
      // true.
      return isDropType(DND.DROP_MOVE, operations);
   }

   /**
    * @param operations the drag source operations that are supported; this is a bitwise OR'ing of operation constants as defined in the {@link DND} class.
    * @return <code>true</code> iff link is only supported; <code>false</code> otherwise
    */
   public static boolean isDropLink(int operations)
   {
      // Link only: link set with neither copy nor move.
      if (isDropType(DND.DROP_LINK, operations) && isDropType(DND.DROP_COPY, operations) == false && isDropType(DND.DROP_MOVE, operations) == false)
      {
         return true;
      }

      return false;
   }

   /**
    * @param transferType the type of transfer used to transfer data
    * @return <code>true</code> iff transfer type is LOCAL; <code>false</code> otherwise
    */
   public static boolean isLocalTransfer(TransferData transferType)
   {
      // Matches data offered through the shared LocalSelectionTransfer instance, which carries
      // selections within the same application.
      return LocalSelectionTransfer.getTransfer().isSupportedType(transferType);
   }

   /**
    * @param transferType the type of transfer used to transfer data
    * @return <code>true</code> iff transfer type is TEXT; <code>false</code> otherwise
    */
   public static boolean isTextTransfer(TransferData transferType)
   {
      return TextTransfer.getInstance().isSupportedType(transferType);
   }

   /**
    * @param transferType the type of transfer used to transfer data
    * @return <code>true</code> iff transfer type is FILES; <code>false</code> otherwise
    */
   public static boolean isFileTransfer(TransferData transferType)
   {
      return FileTransfer.getInstance().isSupportedType(transferType);
   }
}
