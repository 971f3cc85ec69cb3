/*
 * Holds one profiled item: a priority, timestamp and state that can be changed, plus a name, code,
 * description and tag array fixed at construction. The shorter constructors all chain into the
 * seven-argument one, which stores every field. Entries order by priority alone, through compareTo
 * and comparePriority.
 */
package com.sysalix.trepn.data.model;

import com.sysalix.trepn.utilities.TrepnUtils;

public class ProfileEntry implements Comparable {
  private long timestamp;
  private int state;
  private int priority;
  private final String name;
  private final int code;
  private final String description;
  /**
   * Never null after construction, because the full constructor replaces a null array with an
   * empty one.
   */
  private final String [] tags;

  public ProfileEntry(int priority) {
    // A priority-only entry gets an empty name, code -1, an empty description and the tags that
    // TrepnUtils.splitWhitespace returns for an empty string.
    this(priority, "", -1, "", "");
  }

  public ProfileEntry(int priority, String name, int code, String description, String tags) {
    this(priority, name, code, description, TrepnUtils.splitWhitespace(tags));
  }

  public ProfileEntry(int priority, String name, int code, String description, String[] tags) {
    // Timestamp and state both start at 0 unless given.
    this(priority, name, code, description, tags, 0, 0);
  }

  public ProfileEntry(int priority, String name, int code, String description, String[] tags, long timestamp, int state) {
    this.priority = priority;
    this.name = name;
    this.code = code;
    this.description = description;
    // The caller's array is kept as is, so later changes to that array show through getTags.
    this.tags = (tags == null ? new String[0] : tags);
    this.setTimestamp(timestamp);
    this.setState(state);
  }

  public int getPriority() {
    return priority;
  }

  public int comparePriority(ProfileEntry object) {
    // A null argument compares as equal (0) rather than throwing. Otherwise the result is the
    // Integer ordering, e.g. priority 1 against 3 gives a negative value.
    return object != null ? ((Integer)getPriority()).compareTo(object.getPriority()) : 0;
  }
  
  public void setPriority(int priority) {
    this.priority = priority;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public String getName() {
    return name;
  }
  
  public void setState(int state) {
    this.state = state;
  }

  public int getCode() {
    return code;
  }

  @Override
  public int compareTo(Object another){
    // The argument is cast, so anything that is not a ProfileEntry throws ClassCastException; null
    // passes the cast and yields 0.
    return comparePriority((ProfileEntry)another);
  }    

  public String getDescription() {
    return description;
  }

  public String[] getTags() {
    return tags;
  }

  public String getTagsText() {
    String text = "";
    // Each tag gets one trailing space, so {"a","b"} gives "a b " and an empty array gives "".
    for (String tag : tags) {
      text += tag + " ";
    }
    return text;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public int getState() {
    return state;
  }
  
  public boolean isNotExcluded() {
    // A priority of exactly -2 is the only value reported as excluded.
    return priority != -2;
  }

  public boolean isActive() {
    // A priority of exactly -1 is the only value reported as inactive; -2 still counts as active
    // here.
    return priority != -1;
  }
}
