/*
 * Carries a SET_OVERLAY_PREFERENCES command as seven final values. All are fixed by the
 * constructor and read through getters, so a request never changes after it is built. The data
 * points and colours are plain ints and the two strings may be null; nothing here checks any of
 * them.
 */
package com.sysalix.trepn.j.requests;

/**
 * SET_OVERLAY_PREFERENCES: overlay id (-1 for the first free slot), overlay type, title, then
 * the first data point and its colour and the second data point and its colour.
 */
public class OverlayPreferencesRequest extends Request {
  private final int id;
  private final String overlayType;
  private final String title;
  private final int firstDataPoint;
  private final int firstDataPointColor;
  private final int secondDataPoint;
  private final int secondDataPointColor;

  /**
   * Arguments come in field order: id, overlay type, title, then the first data point and its
   * colour, then the second data point and its colour. Swapping two of the ints still compiles.
   */
  public OverlayPreferencesRequest(int id, String overlayType, String title, int firstDataPoint,
      int firstDataPointColor, int secondDataPoint, int secondDataPointColor) {
    this.id = id;
    this.overlayType = overlayType;
    this.title = title;
    this.firstDataPoint = firstDataPoint;
    this.firstDataPointColor = firstDataPointColor;
    this.secondDataPoint = secondDataPoint;
    this.secondDataPointColor = secondDataPointColor;
  }

  public int getId() {
    return this.id;
  }

  /**
   * The overlay type.
   */
  public String getOverlayType() {
    return this.overlayType;
  }

  /**
   * The overlay title.
   */
  public String getTitle() {
    return this.title;
  }

  /**
   * The first data point id.
   */
  public int getFirstDataPoint() {
    return this.firstDataPoint;
  }

  /**
   * The colour of the first data point.
   */
  public int getFirstDataPointColor() {
    return this.firstDataPointColor;
  }

  /**
   * The second data point id.
   */
  public int getSecondDataPoint() {
    return this.secondDataPoint;
  }

  /**
   * The colour of the second data point.
   */
  public int getSecondDataPointColor() {
    return this.secondDataPointColor;
  }

  @Override
  public CommandType getType() {
    return CommandType.SET_OVERLAY_PREFERENCES;
  }
};
