/*
 * Keeps one EventObject built from the given source and a list of listeners for subclasses to
 * notify. Listeners are added once each and removed on request; dispose empties the list and marks
 * the object disposed.
 */
package com.ti.uia.sessionmgr.view.eventhandlers;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;

public class SmvEventBaseClass {

  public SmvEventBaseClass(Object source) {
    sourceObj = new EventObject(source);
    listOfEventListeners = new ArrayList<EventListener>();
  }

  protected EventObject sourceObj = null;
  
  protected ArrayList<EventListener> listOfEventListeners = null;

  public void addListener(EventListener listener) {
    // A listener already registered is not added again, so it is called once per raise.
    if (!listOfEventListeners.contains(listener)) {
      listOfEventListeners.add(listener);
    }
  }
  
  public void removeListener(EventListener listener) {
    listOfEventListeners.remove(listener);
  }
  
  public void acquire() {
  }
  
  public int getNumListeners() {
    return listOfEventListeners.size();
  }
 
  public boolean isDisposed() {
    return disposed;
  }
  private volatile boolean disposed = false;
  public synchronized void dispose() {
    if (!disposed) {
      while (listOfEventListeners.size() > 0) {
        listOfEventListeners.remove(0);
      }
    }
    disposed = true;
  }
  
  @Override
  public String toString() {
    // Lists each listener's simple class name on its own line; the result is empty when none are
    // registered.
    String result = "";
    for (EventListener listener : listOfEventListeners) {
      result += listener.getClass().getSimpleName() + "\n"; 
    }
    return result;
  }
  
}
