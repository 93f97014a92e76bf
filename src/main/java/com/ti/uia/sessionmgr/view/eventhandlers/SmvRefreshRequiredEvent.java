package com.ti.uia.sessionmgr.view.eventhandlers;

import java.util.EventListener;

public class SmvRefreshRequiredEvent extends SmvEventBaseClass {

  public SmvRefreshRequiredEvent(Object source) {
    super(source);
  }
  
  /**
   * Raises an Event informing consumers a refresh should be triggered.
   */
  public void raise() {
    
    // A single try surrounds the whole loop. If a listener throws, including ClassCastException
    // for one that does not implement the handler interface, the listeners after it are skipped.
    try {
      for (EventListener hdlr : listOfEventListeners) {
        ((ISmvRefreshRequiredEventHandler) hdlr).handleRefreshRequiredEvent(sourceObj);
      }
    }
    catch (Exception ex) {
      // exceptions from listeners are ignored
    }
  }
  
}
