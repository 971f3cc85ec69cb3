// Stub: a Robolectric shadow of android.net.LocalSocket. The native profiler daemon is a device
// program and Robolectric has no local sockets, so connect() looks the name up among the running
// DaemonStandIn instances and joins the app's socket to that stand-in; with none running under
// the name it throws IOException, as a device without the daemon does. Registered for every test
// and the start in src/test/resources/robolectric.properties.
package com.sysalix.trepn.stubs.daemon;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LocalSocket.class)
public class ShadowLocalSocket {

   private DaemonStandIn.Link link;
   private boolean closed;

   @Implementation
   protected void connect(LocalSocketAddress endpoint) throws IOException {
      synchronized (this) {
         if (closed) {
            throw new IOException("socket closed");
         }
         if (link != null) {
            throw new IOException("already connected");
         }
      }
      DaemonStandIn.Link joined = DaemonStandIn.accept(endpoint.getName(), endpoint.getNamespace());
      if (joined == null) {
         throw new IOException("Connection refused: " + endpoint.getName());
      }
      synchronized (this) {
         link = joined;
      }
   }

   /**
    * The timeout is ignored; Android's LocalSocket instead throws UnsupportedOperationException
    * for this overload.
    */
   @Implementation
   protected void connect(LocalSocketAddress endpoint, int timeout) throws IOException {
      connect(endpoint);
   }

   @Implementation
   protected synchronized boolean isConnected() {
      return link != null && !closed;
   }

   @Implementation
   protected synchronized boolean isClosed() {
      return closed;
   }

   @Implementation
   protected synchronized InputStream getInputStream() throws IOException {
      if (link == null || closed) {
         throw new IOException("socket not connected");
      }
      return link.toApp;
   }

   @Implementation
   protected synchronized OutputStream getOutputStream() throws IOException {
      if (link == null || closed) {
         throw new IOException("socket not connected");
      }
      return link.fromApp;
   }

   @Implementation
   protected void close() throws IOException {
      DaemonStandIn.Link old;
      synchronized (this) {
         closed = true;
         old = link;
      }
      if (old != null) {
         old.close();
      }
   }

   /**
    * Empty, unlike LocalSocket, which shuts down the input side; reads here go on as before.
    */
   @Implementation
   protected void shutdownInput() throws IOException {
   }

   @Implementation
   protected void shutdownOutput() throws IOException {
   }
}
