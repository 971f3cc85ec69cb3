/*
 * Describes a session: its id, start and end times, a version, label and description text, three
 * boolean flags and a uri, reported as METADATA.
 */
package com.sysalix.trepn.j.records;

public class MetadataRecord extends Record {
  private final long sessionId;
  private final long startTime;
  private final long endTime;
  private final int version;
  private final String label;
  private final String description;
  private final boolean debug;
  private final boolean enabled;
  private final boolean finished;
  private final String uri;
  
  /**
   * Takes ten positional arguments with three booleans in a row (debug, enabled, finished). A call
   * such as new MetadataRecord(1, 0, 10, 2, "a", "b", false, true, true, null) depends entirely on
   * argument position to set the right flag.
   */
  public MetadataRecord(long sessionId, long startTime, long endTime, int version, String label, String description, boolean debug, boolean enabled, boolean finished, String uri) {
      this.sessionId = sessionId;
      this.startTime = startTime;
      this.endTime = endTime;
      this.version = version;
      // A null label or description becomes an empty string, so those getters never return null.
      // The uri is kept as passed and may be null.
      this.label = label == null ? "" : label;
      this.description = description == null ? "" : description;
      this.debug = debug;
      this.enabled = enabled;
      this.finished = finished;
      this.uri = uri;
  }
  
  public long getSessionId() {
      return this.sessionId;
  }
  
  public long getStartTime() {
      return this.startTime;
  }
  
  public long getEndTime() {
      return this.endTime;
  }
  
  public int getVersion() {
      return this.version;
  }
  
  public String getLabel() {
      return this.label;
  }
  
  public String getDescription() {
      return this.description;
  }
  
  public boolean getDebug() {
      return this.debug;
  }

  @Override
  public RecordType getRecordType() {
    return RecordType.METADATA;
  }

  public boolean getEnabled() {
    return this.enabled;
  }

  public boolean getFinished() {
    return this.finished;
  }

  public String getUri() {
    return this.uri;
  }
};
