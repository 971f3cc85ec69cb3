/*
 * Holds a named, typed series of timed events in a list that is created on first use and guarded
 * by the read/write lock inherited from LockingBase. Entries are appended under the write lock,
 * and subclasses walk the same list under the read lock when selecting events by period.
 */
package com.sysalix.trepn.series;

import com.sysalix.trepn.data.model.MetricType;
import com.sysalix.trepn.data.model.TimedEvent;
import com.sysalix.trepn.utilities.common.LockingBase;

import java.util.Iterator;
import java.util.LinkedList;

public abstract class RecordSeries extends LockingBase implements Iterable {

	private LinkedList entries;
	private int id;
	private String name;
	private MetricType type;
	private boolean persistent;

	public RecordSeries(int id, String name, MetricType type, boolean persistent) {
		super();
		this.id = id;
		this.name = name;
		this.type = type;
		this.persistent = persistent;
	}

	// Returns the entry list, creating it on first use.
	public synchronized LinkedList getLock() {
		if (this.entries == null) {
			this.entries = new LinkedList();
		}
		return this.entries;
	}

	/**
	 * Null points are dropped. getLock is called before the write lock is taken, so the list
	 * exists before anything is appended.
	 */
	public void addEntry(TimedEvent point) {
		if (point != null) {
			LinkedList entries = getLock();
			lockWrite();
			entries.add(point);
			unlockWrite();
		}
	}

	public int getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public MetricType getType() {
		return this.type;
	}

	public boolean isPersistent() {
		return this.persistent;
	}

	@Override
	public Iterator iterator() {
		return getLock().iterator();
	}
}
