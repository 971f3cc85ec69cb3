package com.sysalix.trepn.utilities.common;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Provides locking for read-write operations in derived classes.
 *
 */
public abstract class LockingBase {
	/** Lock guarding read-write access */
	private ReadWriteLock lock;
		  
		  /**
		   * Lazy instantiates the locking object.
		   *
		   * @return A readwrite lock
		   */
		  private synchronized ReadWriteLock getLock() 
		  { 
		    if (lock == null)
		    {
		      lock = new ReentrantReadWriteLock();
		    }
		    
		    return lock;
		  }
		    
		  /**
		   * Locks for writing
		   */
		  public void lockWrite() 
		  {
		    getLock().writeLock().lock();
		  }
		  
		  /**
		   * Unlocks after writing
		   */
		  public void unlockWrite() 
		  {
		    getLock().writeLock().unlock();
		  }
		   
		  /**
		   * Locks for reading
		   */
		  public void lockRead() 
		  {
		    getLock().readLock().lock();
		  }
		  
		  /**
		   * Unlocks after reading
		   */
		  public void unlockRead() 
		  {
		    getLock().readLock().unlock();
		  }
}
