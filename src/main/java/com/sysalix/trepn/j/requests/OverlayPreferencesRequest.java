package com.sysalix.trepn.j.requests;

/**
 * SET_OVERLAY_PREFERENCES: overlay id (-1 for the first free slot), overlay type, title, then
 * the first data point and its colour and the second data point and its colour.
 */
public class OverlayPreferencesRequest extends Request {
  private final int id;
  private final String label;
  private final String color;
  private final int x;
  private final int y;
  private final int w;
  private final int h;

  public OverlayPreferencesRequest(int id, String label, String color, int x, int y, int w, int h) {
    this.id = id;
    this.label = label;
    this.color = color;
    this.x = x;
    this.y = y;
    this.w = w;
    this.h = h;
  }

  public int getId() {
    return this.id;
  }

  /**
   * The overlay type.
   */
  public String getLabel() {
    return this.label;
  }

  /**
   * The overlay title.
   */
  public String getColor() {
    return this.color;
  }

  /**
   * The first data point id.
   */
  public int getX() {
    return this.x;
  }

  /**
   * The colour of the first data point.
   */
  public int getY() {
    return this.y;
  }

  /**
   * The second data point id.
   */
  public int getW() {
    return this.w;
  }

  /**
   * The colour of the second data point.
   */
  public int getH() {
    return this.h;
  }

  @Override
  public CommandType getType() {
    return CommandType.SET_OVERLAY_PREFERENCES;
  }
};
