/*
 * A request with no fields that reports the DISCONNECT command, code 2.
 */
package com.sysalix.trepn.j.requests;

public class DisconnectRequest extends Request {
  @Override
  public CommandType getType() {
    return CommandType.DISCONNECT;
  }
};
