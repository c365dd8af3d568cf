package io.toro.coder.ui.databind;

/**
 * Allows advanced control over the refresh behavior of viewers.
 * <p>
 * Viewers fire refreshes when certain configured viewer model properties change.
 *
 */
public interface RefreshAdvisor
{
   /**
    * Indicates whether or not a viewer should be refreshed for a particular viewer source and property change.
    * <p>
    * This method is only called if the viewer property change is marked to result in a viewer refresh.
    * 
    * @param source the source of the viewer property change
    * @param propertyChanged the property that changed
    * @return <code>true</code> if the viewer should be refreshed; <code>false</code> otherwise
    */
   boolean shouldRefresh(Object source, String propertyChanged);
}
