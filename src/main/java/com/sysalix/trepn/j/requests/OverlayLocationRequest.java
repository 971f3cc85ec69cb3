/*
 * A SET_OVERLAY_LOCATION command holding three final ints that the constructor sets once and the
 * getters only read. No range check is made on the id or the position.
 */
package com.sysalix.trepn.j.requests;

/**
 * SET_OVERLAY_LOCATION: overlay id and its new x and y position.
 */
public class OverlayLocationRequest extends Request {
  private final int id;
  private final int x;
  private final int y;

  public OverlayLocationRequest(int id, int x, int y) {
    this.id = id;
    this.x = x;
    this.y = y;
  }

  public int getId() {
    return this.id;
  }

  public int getX() {
    return this.x;
  }

  public int getY() {
    return this.y;
  }

  @Override
  public CommandType getType() {
    return CommandType.SET_OVERLAY_LOCATION;
  }
};
