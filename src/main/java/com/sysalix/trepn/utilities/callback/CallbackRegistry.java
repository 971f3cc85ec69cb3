package com.sysalix.trepn.utilities.callback;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.sysalix.trepn.logging.TrepnLog;

/**
 * Base for objects that keep a set of callbacks and notify each of them with a data object. The
 * set is created on first use.
 */
public abstract class CallbackRegistry {
  
  /** Logging tag */
  private static final String tag = CallbackRegistry.class.getSimpleName();

  /** A concurrent set of callbacks.  This is set as protected so
   * that derived CallbackRegistry classes can access its collection directly;
   * however, it is lazily instantiated by the synchronized getter method.
   */
  protected Set callbacks;
  
  /**
   * (Lazy) Call this method to get the collection of callbacks.
   * 
   * @return A concurrent collection of callbacks in Set format.  Callbacks
   *         are stored in an arbitrary order.
   */
  private synchronized Set getCallbacks() {
    if (callbacks == null) {
      // A ConcurrentHashMap-backed set rejects null, so callers must filter nulls before adding.
      // Its iterator also tolerates register and unregister during a notify loop.
      callbacks 
        = Collections.newSetFromMap(new ConcurrentHashMap<Callback, Boolean>());
    }
        
    return callbacks;
  }
  
  /**
   * Indicates if there are callbacks assigned to this Node.
   * 
   * @return TRUE if there are callbacks assigned, or FALSE if this node has no 
   *              callbacks.
   */
  public boolean hasCallbacks() {
    return !getCallbacks().isEmpty();
  }
  
  /**
   * Register the given callback with this node
   * 
   * @param callback The callback to register
   * 
   * @return True if the callback is registered after this call, false otherwise
   */
  public boolean register(Callback callback) {
    boolean result = false;
    if (callback != null) {
      if (getCallbacks().contains(callback)) {
        result = true;
      } else {
        result = getCallbacks().add(callback);
        if (TrepnLog.isTestMode()) {
          if (result) {
            TrepnLog.logDebugFormatted
            (tag, "Callback %s successfully registered.", new Object[]{callback});
          } else {
            TrepnLog.logDebugFormatted
            (tag, "Callback %s failed to unregister.", new Object[]{callback});
          }
        }
      }
    }
    return result;
  }

  /**
   * Unregisters the given callback from this node.
   *
   * @param callback The callback to unregister
   * 
   * @return True if the callback was removed, false otherwise
   */
  public boolean unregister(Callback callback) {
    boolean result = false;
    if (callback != null) {
      result = getCallbacks().remove(callback);
      if (TrepnLog.isTestMode()) {
        if (result) {
          TrepnLog.logDebugFormatted
            (tag, "Callback %s successfully unregistered.", new Object[]{callback});
        } else {
          TrepnLog.logDebugFormatted
            (tag, "Callback %s failed to unregister.", new Object[]{callback});
        }
      }
    }
    return result;
  }

  
  /**
   * Notifies callbacks associated with this node with 
   * the given parameter.
   * 
   * @param data An object the callbacks are notified with
   * @return True if the data was non-null and the callbacks were notified
   */
  @SuppressWarnings("unchecked")
  public boolean notifyCallbacks(Object data) {
    if (data != null) {
      /* Cycle through the callbacks list .... */
      for (Callback callback : (Set<Callback>) getCallbacks()) {
        if (callback != null) {
          /* Invoke the callback directly; any asynchronous handling
           * is up to the callback itself.
           */
          callback.onNotify(data);          
        }
      }
    } else {
      return false;
    }
    
    return true;
  }
  
  /***
   * Check to see if the callback is registered with this node.
   * 
   * @param callback The callback to check for. 
   * 
   * @return True iff the callback is registered with this node.
   */
  public boolean isRegistered(Callback callback) {
	  return getCallbacks().contains(callback);
  }
}
