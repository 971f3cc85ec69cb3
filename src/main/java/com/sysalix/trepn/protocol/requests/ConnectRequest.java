/*
 * Holds the CONNECT command's process id and version, both final. The constructor accepts a
 * reserved string but keeps none of it, so no getter exposes it and any value, null included, has
 * no effect.
 */
package com.sysalix.trepn.protocol.requests;

import com.sysalix.trepn.j.requests.CommandType;
import com.sysalix.trepn.j.requests.Request;

/**
 * CONNECT: the client's process id and the major version of the protocol it speaks; the 8
 * reserved bytes of the request carry nothing used.
 */
public class ConnectRequest extends Request {
  private final int pid;
  private final int version;

  public ConnectRequest(int pid, int version, String reserved) {
    this.pid = pid;
    this.version = version;
  }

  public int getPid() {
    return this.pid;
  }

  /**
   * The protocol major version the client asked for.
   */
  public int getVersion() {
    return this.version;
  }

  @Override
  public CommandType getType() {
    return CommandType.CONNECT;
  }
};
