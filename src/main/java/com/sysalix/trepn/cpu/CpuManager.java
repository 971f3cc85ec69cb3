/*
 * Turns CPU governor, online and mpdecision changes into daemon requests. Each public setter first
 * updates the CpuListener objects whose getCpu() matches. It then appends CpuRequest objects to
 * requestQueue under that queue's lock, registers this manager with DaemonConnection's callbacks
 * and calls connect. Nothing is sent at that point: when an event with code 1993 arrives through
 * onNotify, handleResponse passes its payload to the general settings and then sends the whole
 * queue in FIFO order.
 */
package com.sysalix.trepn.cpu;

import android.os.Parcel;

import com.sysalix.trepn.daemon.DaemonConnection;
import com.sysalix.trepn.daemon.DaemonEvent;
import com.sysalix.trepn.daemon.DaemonListener;
import com.sysalix.trepn.logging.TrepnLog;
import com.sysalix.trepn.utilities.callback.CallbackRegistry;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

public class CpuManager extends CallbackRegistry implements DaemonListener
{
  private Set cpuListeners = new HashSet();
  
  private boolean enabled = true;
  
  /**
   * FIFO of pending CpuRequest objects; it is also the lock that every queuing method and the
   * sending loop synchronize on.
   */
  private final Queue requestQueue = 
    new LinkedList();
  
  private static final String LOG_TAG = CpuManager.class
    .getSimpleName();
  
  public void setGovernor(int cpu, GovernorMode governor)
  { Iterator itr = cpuListeners.iterator();
    while (itr.hasNext())
    { CpuListener listener = (CpuListener)itr
        .next();
      if (listener.getCpu() == cpu) {
        listener.setGovernorMode(governor);
      }
    }
    GovernorRequest governorRequest;
    synchronized (requestQueue)
    { governorRequest = new 
        GovernorRequest(this, cpu, governor);
      requestQueue.add(governorRequest); }
    DaemonConnection.getCallbacks().register(this);
    DaemonConnection.getCallbacks().connect();
  }
  
  public void setCpuOnline(int cpu, boolean online)
  { Iterator itr = cpuListeners.iterator();
    while (itr.hasNext())
    { CpuListener listener = (CpuListener)itr
        .next();
      if (listener.getCpu() == cpu) {
        listener.setCpuOnlineState(online);
      }
    }
    // Queues the mpdecision request ahead of the per-CPU ones: enabled when every CPU above 0
    // reports online, disabled otherwise. setCpusEnabled also registers and connects once on its
    // own.
    setCpusEnabled(allCpusOnline(), false);
    // When offlining is allowed, an explicit state is first queued for every listed CPU. For
    // example, with listeners 0 to 3 and cpu 2, it queues enable for 0, 1 and 3 and disable for 2,
    // and the request below then adds a second disable for 2.
    if ((!online) && 
      (canOfflineCpu(cpu))) {
      synchronized (requestQueue)
      {
        itr = cpuListeners.iterator();
        while (itr.hasNext())
        { CpuListener listener = (CpuListener)itr.next();
          int targetCpu = listener.getCpu();
          boolean enableCpu = listener.getCpu() != cpu;
          CpuOnlineRequest disableMpDecision = 
            new CpuOnlineRequest(this, targetCpu, enableCpu);
          requestQueue.add(disableMpDecision);
        }
      }
    }
    synchronized (requestQueue)
    { CpuOnlineRequest disableCpu = 
        new CpuOnlineRequest(this, cpu, online);
      requestQueue.add(disableCpu); }
    DaemonConnection.getCallbacks().register(this);
    DaemonConnection.getCallbacks().connect();
  }
  
  public void handleResponse(DaemonEvent event)
  {
    if (event == null)
    { if (TrepnLog.isProfilingDebug()) {
        TrepnLog.logDebugFormatted(LOG_TAG, 
          "Received null response from the connection manager.", new Object[0]);
      }
    }
    else
    { int requestId = event.getCode();
      Parcel payload = event.getPayload();
      // Only code 1993 triggers sending; other codes are ignored and the queued requests stay
      // pending.
      if (requestId == 1993)
      { AppPreferences.getInstance().getGeneralSettings().handleSettings(payload);
        // Send all queued CPU requests to the daemon
        synchronized (requestQueue)
        { while (true)
          { CpuRequest request = (CpuRequest)requestQueue.poll();
            if (request == null) {
              return;
            }
            DaemonConnection.getCallbacks().sendCommand(request.getType(), false, request.getParams());
          }
        }
      }
    }
  }

  public void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }

  public void setCpusEnabled(boolean master, boolean checkSlaves)
  { synchronized (requestQueue)
    { MpDecisionRequest request = 
        new MpDecisionRequest(this, master);
      requestQueue.add(request);
      setEnabled(master);
      // With checkSlaves, every listener is marked online, CPU 0 included, and an enable request
      // for each is queued after the mpdecision request.
      if (checkSlaves)
      {
        Iterator itr = cpuListeners.iterator();
        while (itr.hasNext())
        { CpuListener listener = (CpuListener)itr
            .next();
          listener.setCpuOnlineState(true);
          CpuOnlineRequest onlineRequest = 
            new CpuOnlineRequest(this, listener
              .getCpu(), true);
          requestQueue.add(onlineRequest);
        }
      }
    }
    DaemonConnection.getCallbacks().register(this);
    DaemonConnection.getCallbacks().connect();
  }
  
  public boolean isMpDecisionRunning() {
    // Reflects only the last value given to setEnabled or setCpusEnabled; no daemon reply changes
    // it.
    return enabled;
  }
  
  /**
   * True only if every listener for this cpu reports offline and every other listener reports
   * online; with no listeners it is true. setCpuOnline calls it after passing the new state to the
   * listeners.
   */
  public boolean canOfflineCpu(int cpu)
  { Iterator itr = cpuListeners.iterator();
    while (itr.hasNext())
    { CpuListener listener = (CpuListener)itr.next();
      if ((listener.getCpu() == cpu) && (listener.isOnline())) {
        return false;
      }
      if ((listener.getCpu() != cpu) && (!listener.isOnline())) {
        return false;
      }
    }
    return true;
  }
  
  public boolean addCpuListener(CpuListener cpuListener)
  { 
    // Set semantics make adding an equal listener return false without a duplicate.
    return cpuListeners.add(cpuListener);
  }
  
  public boolean allCpusOnline()
  { Iterator itr = cpuListeners.iterator();
    while (itr.hasNext())
    { CpuListener listener = (CpuListener)itr
        .next();
      // CPU 0 is never checked, so an offline CPU 0 still counts as all online; an empty set also
      // gives true.
      if ((listener.getCpu() > 0) && (!listener.isOnline())) {
        return false;
      }
    }
    return true;
  }
  
  public boolean removeCpuListener(CpuListener cpuListener) {
    return cpuListeners.remove(cpuListener);
  }

	@Override
	public void onNotify(Object data) {
		// A null event reaches handleResponse's logging branch; any other object that is not a
		// DaemonEvent fails the cast.
		handleResponse((DaemonEvent) data);
	}
}
