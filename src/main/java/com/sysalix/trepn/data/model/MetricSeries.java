/*
 * Holds one named, typed series of timed samples in a lazily created linked list that is changed
 * under lockWrite and unlockWrite from LockingBase. Samples enter through addSample, which can
 * thin them by a sampling rate. For persistent samples it can also replace each one with a moving
 * average of recent minimum and maximum values, before appending and updating the peak. trimByTime
 * later cuts the list to a time window, and getPeakValue reports the peak, lifted to the type's
 * default maximum for discrete types. Series sort by name, ignoring case.
 */
package com.sysalix.trepn.data.model;

import com.sysalix.trepn.utilities.common.LockingBase;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public class MetricSeries extends LockingBase implements Comparable, Iterable {
   private LinkedList points;
   private String name;
   private MetricType type;
   private int order;
   private boolean hidden;
   private long peak;
   private int sampleCounter;
   private long offset = 0L;
   /**
    * Holds the last averageWindowSize persistent samples; windowSum and windowAuxSum keep running
    * totals of their minimum and maximum values, so each average costs one add and at most one
    * subtract.
    */
   private Queue averageWindow = new LinkedList();
   private int seriesId;
   private final boolean persistent;
   private long windowSum;
   private long windowAuxSum;
   private int counter;

   public MetricSeries() {
      this(-1, "", MetricType.UNKNOWN);
   }

   public MetricSeries(int seriesId, String name, MetricType type) {
      this(seriesId, name, type, false);
   }

   public MetricSeries(int seriesId, String name, MetricType type, LinkedList points, boolean persistent) {
      this(seriesId, name, type, persistent);
      this.setPoints(points);
   }

   /**
    * New series start hidden, at order 0, with zero peak and counters; the point list is created
    * on first use.
    */
   public MetricSeries(int seriesId, String name, MetricType type, boolean persistent) {
      this.seriesId = seriesId;
      this.setName(name);
      this.setOrder(0);
      this.setHidden(true);
      this.setType(type);
      this.setSampleCounter(0);
      this.setPeak(0L);
      this.persistent = persistent;
      this.windowSum = 0L;
      this.windowAuxSum = 0L;
      this.counter = 0;
   }

   /**
    * Expects samples in timestamp order, since only the two ends are inspected. The returned count
    * includes the two boundary samples that are put back: for timestamps 1,2,3,4,5 with start 3
    * and end 4, the list becomes 2,3,4,5 and 3 is returned.
    */
   public int trimByTime(long start, long end) {
      TimedEvent removedHead = null;
      TimedEvent removedTail = null;
      int removedCount = 0;
      this.lockWrite();
      LinkedList samples = this.getLock();
      TimedEvent first = (TimedEvent)samples.peekFirst();

      while(first != null && first.getTimestamp() < start) {
         ++removedCount;
         removedHead = (TimedEvent)samples.removeFirst();
         first = (TimedEvent)samples.peekFirst();
      }

      // The nearest removed sample on each side is put back as a boundary point
      if(removedHead != null) {
         samples.addFirst(removedHead);
      }

      TimedEvent last = (TimedEvent)samples.peekLast();

      while(last != null && last.getTimestamp() > end) {
         ++removedCount;
         removedTail = (TimedEvent)samples.removeLast();
         last = (TimedEvent)samples.peekLast();
      }

      if(removedTail != null) {
         samples.addLast(removedTail);
      }

      this.unlockWrite();
      return removedCount;
   }

   /**
    * Case-insensitive; a null series or a null name on either side compares as equal.
    */
   public int compareByName(MetricSeries another) {
      return another != null && this.getName() != null && another.getName() != null?this.getName().compareToIgnoreCase(another.getName()):0;
   }

   /**
    * Creates the point list on first call, so callers never get null back.
    */
   public LinkedList getLock() {
      if(this.points == null) {
         this.points = new LinkedList();
      }

      return this.points;
   }

   public void setOrder(int order) {
      this.order = order;
   }

   public void setPeak(long peak) {
      this.peak = peak;
   }

   public void setType(MetricType type) {
      this.type = type;
   }

   public void addSample(TimedEvent sample) {
      this.addSample(sample, 1L);
   }

   public void addSample(TimedEvent sample, long samplingRate) {
      this.addSample(sample, samplingRate, 0);
   }

   public void addSample(TimedEvent sample, long samplingRate, int averageWindowSize) {
      // The counter advances on every non-null call, so a rate of 3 keeps calls 0, 3, 6 and so on;
      // a rate of 0 throws ArithmeticException.
      if(sample != null && this.sampleCounter++ % samplingRate == 0L) {
         // Persistent samples must be RangedEvent instances here. Example with window size 3 and
         // minimum values 10, 20, 30, 40: after the fourth sample, 10 is dropped, windowSum is 90
         // and the stored minimum is 90 / 3 = 30.
         if(averageWindowSize > 1 && sample.isPersistent()) {
            RangedEvent ranged = (RangedEvent)sample;
            this.averageWindow.add(ranged);
            this.windowAuxSum += ranged.getMaxValue();
            this.windowSum += ranged.getMinValue();
            if(this.averageWindow.size() > averageWindowSize) {
               RangedEvent oldest = (RangedEvent)this.averageWindow.poll();
               this.windowAuxSum -= oldest.getMaxValue();
               this.windowSum -= oldest.getMinValue();
            }

            sample = new RangedEvent(sample.getTimestamp(), (int)(this.windowSum / (long)this.averageWindow.size()), (int)(this.windowAuxSum / (long)this.averageWindow.size()));
         }

         this.lockWrite();
         // Compares magnitudes but keeps the sign: with peak 5, a value of -8 makes the peak -8.
         if(Math.abs(sample.getDisplayValue()) > Math.abs(this.peak)) {
            this.peak = sample.getDisplayValue();
         }

         this.getLock().add(sample);
         this.unlockWrite();
      }

   }

   public void setName(String name) {
      this.name = name;
   }

   public void setPoints(LinkedList points) {
      this.lockWrite();
      this.points = points;
      this.unlockWrite();
   }

   public void setHidden(boolean hidden) {
      this.hidden = hidden;
   }

   public long getPeakValue() {
      // Discrete types report at least their default maximum, e.g. a CPU_LOAD series peaking at 40
      // reports 100 with that type's initial bounds.
      return this.type != null && this.type.isDiscrete() && this.peak < this.type.getDefaultMax()?this.type.getDefaultMax():this.peak;
   }

   public void setSampleCounter(int sampleCounter) {
      this.sampleCounter = sampleCounter;
   }

   public void setOffset(long offset) {
      this.offset = offset;
   }

   public int getSeriesId() {
      return this.seriesId;
   }

   public int compareTo(Object another) {
      return this.compareByName((MetricSeries)another);
   }

   public String getName() {
      return this.name;
   }

   public int getOrder() {
      return this.order;
   }

   public boolean isHidden() {
      return this.hidden;
   }

   public boolean isPersistent() {
      return this.persistent;
   }

   public void toggleHidden() {
      this.hidden = !this.hidden;
   }

   public MetricType getType() {
      return this.type;
   }

   /**
    * Iterates the live list without taking the lock.
    */
   public Iterator iterator() {
      return this.getLock().iterator();
   }

   public long getOffset() {
      return this.offset;
   }
}
