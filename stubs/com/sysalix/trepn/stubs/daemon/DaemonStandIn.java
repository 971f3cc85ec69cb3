// Stub: a plain stand-in for the native profiler daemon, the device program the app reaches over an
// abstract LocalSocket (ShadowLocalSocket joins the app's socket to it). It speaks the app's
// protocol: each write from the app is one marshalled Parcel; each reply is a 4-byte
// little-endian length and then the Parcel's bytes, in one write. It answers the handshake (1993)
// with its sensor level, the sensor list request (1994) with the sensors it is given, streams
// their values (1995) at the requested interval while logging (1996 start; a stop is answered
// with 1996), answers the charging command (1998), and keeps the CPU online, governor and
// mpdecision state that 1999, 2000 and 2001 set. Run with -Ddaemon (the start) to have one
// running with a default sensor list under the app's socket name.
package com.sysalix.trepn.stubs.daemon;

import android.net.LocalSocketAddress;
import android.os.Parcel;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class DaemonStandIn {

   /** The app's R.string.profiler_daemon_socket_name. */
   public static final String SOCKET_NAME = "trepnprofilerdaemon";

   /** One sensor of the list: daemon id, MetricType id, scale, source index (-1 none), name, and the value it reports. */
   public static final class Sensor {
      final int id;
      final int type;
      final float scale;
      final int source;
      final String name;
      final int value;

      public Sensor(int id, int type, float scale, int source, String name, int value) {
         this.id = id;
         this.type = type;
         this.scale = scale;
         this.source = source;
         this.name = name;
         this.value = value;
      }
   }

   private static final Map<String, DaemonStandIn> running = new ConcurrentHashMap<String, DaemonStandIn>();

   private final String name;
   private final int sensorLevel;
   private final List<Sensor> sensors;
   private final List<Link> links = new ArrayList<Link>();
   private final List<int[]> received = new ArrayList<int[]>();
   private final Map<Integer, Boolean> cpuOnline = new HashMap<Integer, Boolean>();
   private final Map<Integer, Integer> governors = new HashMap<Integer, Integer>();
   private Boolean mpdecision;
   private Boolean charging;
   private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
      Thread t = new Thread(r, "daemon-stand-in");
      t.setDaemon(true);
      return t;
   });
   private ScheduledFuture<?> logging;
   private int valuesSent;

   private DaemonStandIn(String name, int sensorLevel, List<Sensor> sensors) {
      this.name = name;
      this.sensorLevel = sensorLevel;
      this.sensors = sensors;
   }

   /** Starts a stand-in that answers connections to the abstract socket name. */
   public static DaemonStandIn start(String name, int sensorLevel, Sensor... sensors) {
      DaemonStandIn daemon = new DaemonStandIn(name, sensorLevel, Arrays.asList(sensors));
      DaemonStandIn old = running.put(name, daemon);
      if (old != null) {
         old.stop();
      }
      return daemon;
   }

   /** Level 4, a battery current and the voltage paired with it (each names the other as its source), and one rail. */
   static DaemonStandIn startDefault() {
      return start(SOCKET_NAME, 4,
            new Sensor(1, 3, 1f, 2, "Battery Current", 250000),
            new Sensor(2, 2, 1f, 1, "Battery Voltage", 4000000),
            new Sensor(3, 1, 1f, -1, "Digital Core", 120000));
   }

   /** Stops answering: the connections go silent and take no more writes. */
   public void stop() {
      running.remove(name, this);
      synchronized (this) {
         for (Link link : links) {
            link.close();
         }
         links.clear();
      }
      clock.shutdownNow();
   }

   static Link accept(String name, LocalSocketAddress.Namespace namespace) {
      if (running.isEmpty() && System.getProperty("daemon") != null) {
         startDefault();
      }
      DaemonStandIn daemon = namespace == LocalSocketAddress.Namespace.ABSTRACT ? running.get(name) : null;
      if (daemon == null) {
         return null;
      }
      Link link = new Link(daemon);
      synchronized (daemon) {
         daemon.links.add(link);
      }
      return link;
   }

   /** Every message received so far, as its ints: code, request id, then the command's values. */
   public synchronized List<int[]> received() {
      return new ArrayList<int[]>(received);
   }

   /** The online state 1999 last set for the cpu, null when never set. */
   public synchronized Boolean isCpuOnline(int cpu) {
      return cpuOnline.get(cpu);
   }

   /** The governor 2000 last set for the cpu (0 ondemand, 1 performance, 2 userspace), null when never set. */
   public synchronized Integer getGovernor(int cpu) {
      return governors.get(cpu);
   }

   /** Whether 2001 last started (true) or stopped (false) mpdecision, null when never sent. */
   public synchronized Boolean isMpdecisionRunning() {
      return mpdecision;
   }

   /** Whether 1998 last enabled (true) or disabled (false) charging, null when never sent. */
   public synchronized Boolean isCharging() {
      return charging;
   }

   public synchronized boolean isLogging() {
      return logging != null;
   }

   /** The number of values (1995) sent so far. */
   public synchronized int getValuesSent() {
      return valuesSent;
   }

   private synchronized void handle(Link link, byte[] message) {
      Parcel in = Parcel.obtain();
      int[] ints;
      try {
         in.unmarshall(message, 0, message.length);
         in.setDataPosition(0);
         int code = in.readInt();
         int request = in.readInt();
         int extra;
         if (code == 1996) {
            int interval = in.readInt();
            int count = in.readInt();
            extra = 2 + Math.max(count, 0);
            ints = new int[2 + extra];
            ints[2] = interval;
            ints[3] = count;
            for (int i = 4; i < ints.length; i++) {
               ints[i] = in.readInt();
            }
         } else {
            extra = code == 1993 || code == 1998 ? 1 : code >= 1999 && code <= 2001 ? 2 : 0;
            ints = new int[2 + extra];
            for (int i = 2; i < ints.length; i++) {
               ints[i] = in.readInt();
            }
         }
         ints[0] = code;
         ints[1] = request;
      } finally {
         in.recycle();
      }
      received.add(ints);
      switch (ints[0]) {
         case 1993:
            // two ints the app skips, then the sensor level
            link.send(ints[0], ints[1], 0, 0, sensorLevel);
            break;
         case 1994:
            link.sendSensorList(ints[1], sensors);
            break;
         case 1996:
            if (logging != null) {
               logging.cancel(false);
               logging = null;
            }
            if (ints[2] > 0 && ints[3] > 0) {
               final int request = ints[1];
               final int[] ids = Arrays.copyOfRange(ints, 4, ints.length);
               logging = clock.scheduleAtFixedRate(() -> sendValues(link, request, ids), ints[2], ints[2], TimeUnit.MILLISECONDS);
            } else {
               // stopped: a value the app skips, then status 0 (success)
               link.send(1996, ints[1], 0, 0);
            }
            break;
         case 1998:
            charging = ints[2] == 0;
            link.send(1998, ints[1]);
            break;
         case 1999:
            cpuOnline.put(ints[2], ints[3] == 1);
            break;
         case 2000:
            governors.put(ints[2], ints[3]);
            break;
         case 2001:
            mpdecision = ints[3] == 1;
            break;
         default:
            break;
      }
   }

   private synchronized void sendValues(Link link, int request, int[] ids) {
      long now = System.currentTimeMillis();
      for (Sensor sensor : sensors) {
         for (int id : ids) {
            if (id == sensor.id) {
               link.send(1995, request, sensor.id, 0, sensor.value, (int) (now / 1000L), (int) (now % 1000L) * 1000000);
               valuesSent++;
            }
         }
      }
   }

   /** One connection: the bytes the app reads, and the stream each of whose writes is one message to the stand-in. */
   static final class Link {
      final Pipe toApp = new Pipe();
      final OutputStream fromApp;
      private volatile boolean closed;

      Link(final DaemonStandIn daemon) {
         fromApp = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
               write(new byte[] {(byte) b}, 0, 1);
            }

            // Unlike a stream socket, which keeps no write boundaries, each call here is taken as
            // one whole Parcel and handled at once on the writing thread. So replies are already
            // queued in toApp when the write returns, and a message split over several writes, or
            // sent byte by byte through write(int), is parsed piece by piece.
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
               if (closed) {
                  throw new IOException("Broken pipe");
               }
               daemon.handle(Link.this, Arrays.copyOfRange(b, off, off + len));
            }
         };
      }

      void close() {
         closed = true;
      }

      void send(int... values) {
         Parcel out = Parcel.obtain();
         for (int value : values) {
            out.writeInt(value);
         }
         frame(out);
      }

      void sendSensorList(int request, List<Sensor> sensors) {
         Parcel out = Parcel.obtain();
         out.writeInt(1994);
         out.writeInt(request);
         out.writeInt(sensors.size());
         for (Sensor sensor : sensors) {
            out.writeInt(sensor.id);
            out.writeInt(sensor.type);
            out.writeFloat(sensor.scale);
            out.writeInt(sensor.source);
            out.writeString(sensor.name);
         }
         frame(out);
      }

      private void frame(Parcel out) {
         byte[] data = out.marshall();
         out.recycle();
         if (closed) {
            return;
         }
         ByteBuffer frame = ByteBuffer.allocate(4 + data.length).order(ByteOrder.LITTLE_ENDIAN);
         frame.putInt(data.length).put(data);
         toApp.put(frame.array());
      }
   }

   /**
    * The app's end of the socket: blocking reads with a true available(). A connection that is
    * closed or whose stand-in stopped goes silent rather than ending, so the app's reader waits.
    */
   static final class Pipe extends InputStream {
      private final ArrayDeque<byte[]> chunks = new ArrayDeque<byte[]>();
      private int offset;
      private int available;

      synchronized void put(byte[] chunk) {
         chunks.add(chunk);
         available += chunk.length;
         notifyAll();
      }

      @Override
      public synchronized int available() {
         return available;
      }

      @Override
      public int read() throws IOException {
         byte[] one = new byte[1];
         return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
      }

      @Override
      public synchronized int read(byte[] b, int off, int len) throws IOException {
         if (len == 0) {
            return 0;
         }
         while (available == 0) {
            try {
               wait();
            } catch (InterruptedException e) {
               throw new InterruptedIOException();
            }
         }
         int count = 0;
         while (count < len && !chunks.isEmpty()) {
            byte[] head = chunks.peek();
            int n = Math.min(len - count, head.length - offset);
            System.arraycopy(head, offset, b, off + count, n);
            count += n;
            offset += n;
            if (offset == head.length) {
               chunks.poll();
               offset = 0;
            }
         }
         available -= count;
         return count;
      }
   }
}
