package com.ti.uia.sessionmgr.view.eventhandlers;

import java.util.ArrayList;
import java.util.EventListener;

public class SmvRefreshRequiredEvent extends SmvEventBaseClass {

  public SmvRefreshRequiredEvent(Object source) {
    super(source);
  }
  
  /**
   * Raises an Event informing consumers a refresh should be triggered.
   */
  public void raise() {
    
    // Each listener has its own try, so one that throws, including ClassCastException for one
    // that does not implement the handler interface, does not skip the others. The loop runs over
    // a copy, so a listener may remove itself while the event is raised.
    for (EventListener hdlr : new ArrayList<EventListener>(listOfEventListeners)) {
      try {
        ((ISmvRefreshRequiredEventHandler) hdlr).handleRefreshRequiredEvent(sourceObj);
      }
      catch (Exception ex) {
        // exceptions from listeners are ignored
      }
    }
  }
  
}
