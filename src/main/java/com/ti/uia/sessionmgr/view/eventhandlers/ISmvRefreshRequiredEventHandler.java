/*
 * Callback for listeners told that a refresh is needed; receives the raising EventObject.
 */
package com.ti.uia.sessionmgr.view.eventhandlers;

import java.util.EventListener;
import java.util.EventObject;

public interface ISmvRefreshRequiredEventHandler extends EventListener {

  public void handleRefreshRequiredEvent(EventObject event);
    
}
