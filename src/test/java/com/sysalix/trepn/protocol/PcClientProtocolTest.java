/*
 * Starts the app and its bound service under Robolectric, connects a plain socket to the service's
 * local port, and plays the PC side of a binary protocol. Commands go out through send as a
 * command int followed by fields. Every reply is read through response, which skips streamed
 * records (counting tracepoints and keeping the last notification value) until tag 1 brings the
 * echoed command and its error code. Each test then reads that command's payload straight from the
 * same stream, so every payload read must consume exactly what the service wrote, or later replies
 * are read out of step.
 */
package com.sysalix.trepn.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import com.sysalix.trepn.AppHost;
import com.sysalix.trepn.R;
import com.sysalix.trepn.TrepnService;
import com.sysalix.trepn.cpu.AppPreferences;
import com.sysalix.trepn.j.records.ApplicationRecord;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** a PC client on 127.0.0.1:53379 drives the started app through the whole protocol. */
@RunWith(RobolectricTestRunner.class)
public class PcClientProtocolTest {

   /**
    * Two of these are reply error codes (SUCCESS, NOT_CONNECTED) and two are record tags that
    * response acts on (NOTIFICATION, TRACEPOINT).
    */
   private static final int SUCCESS = 1, NOT_CONNECTED = 5, NOTIFICATION = 10, TRACEPOINT = 3;

   private final Context app = RuntimeEnvironment.getApplication();
   /**
    * Kept so the teardown can destroy the service; a test that destroys it itself sets this to
    * null so it is not destroyed twice.
    */
   private ServiceController<TrepnService> service;
   private Socket socket;
   private DataInputStream in;
   private DataOutputStream out;
   /**
    * The int carried by the latest notification record, overwritten by each one that response
    * passes.
    */
   private int notified;
   /**
    * Tracepoint records seen by response since setup; only ever incremented.
    */
   private int traced;

   @Before
   public void startAppAndConnectSocket() throws Exception {
      // Sets up storage, data directory and a foreground process before the service binds and the
      // main screen launches with the licence accepted; the listener may not be up when this
      // returns, hence the retrying connect below.
      AppHost.mountStorage();
      AppHost.dataDirAtPhonePath();
      AppHost.appProcess(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
      service = AppHost.serviceOnBind();
      AppHost.launchAccepted();
      // A refused connect is retried every 50 ms, and on the refusal with i == 100 the
      // ConnectException propagates, so setup gives up after about 5 s.
      for (int i = 0; socket == null; i++) {
         try {
            socket = new Socket("127.0.0.1", 53379);
         } catch (ConnectException e) {
            if (i == 100) throw e;
            Thread.sleep(50);
         }
      }
      // A 10 s read timeout turns a reply that never comes into a SocketTimeoutException instead
      // of a hung test.
      socket.setSoTimeout(10000);
      in = new DataInputStream(socket.getInputStream());
      out = new DataOutputStream(socket.getOutputStream());
   }

   @After
   public void closeSocketAndStopApp() throws IOException {
      socket.close();
      if (service != null) {
         service.destroy();
      }
      // Runs pending looper work so the service's teardown completes before the next test starts.
      AppHost.idle();
   }

   /** Sends a command: ints, longs, booleans, bytes and strings (int byte length, UTF-8) in order. */
   private void send(int command, Object... fields) throws IOException {
      // The whole command is built in a buffer and goes out in one write and flush.
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream data = new DataOutputStream(bytes);
      data.writeInt(command);
      // A byte[] is written raw with no length prefix, so callers put its length before it
      // themselves, as call(14, xml.length, xml) does. Any other type not listed is cast to String
      // and throws ClassCastException.
      for (Object field : fields) {
         if (field instanceof Integer) data.writeInt((Integer) field);
         else if (field instanceof Long) data.writeLong((Long) field);
         else if (field instanceof Boolean) data.writeBoolean((Boolean) field);
         else if (field instanceof Byte) data.writeByte((Byte) field);
         else if (field instanceof byte[]) data.write((byte[]) field);
         else { byte[] s = ((String) field).getBytes("UTF-8"); data.writeInt(s.length); data.write(s); }
      }
      out.write(bytes.toByteArray());
      out.flush();
   }

   /**
    * Leaves the command's payload, which follows the error code, unread for the caller.
    */
   private int call(int command, Object... fields) throws IOException {
      send(command, fields);
      return response(command);
   }

   /**
    * Reads a fixed-width field and trims it; trim drops leading and trailing chars up to U+0020,
    * so padding of that kind vanishes, e.g. string(32) yields "shared_prefs" from a 32-byte field.
    */
   private String string(int length) throws IOException {
      byte[] bytes = new byte[length];
      in.readFully(bytes);
      return new String(bytes, "UTF-8").trim();
   }

   /**
    * Reads and discards exactly n bytes; readFully throws EOFException if the stream ends first.
    */
   private void skip(int n) throws IOException {
      in.readFully(new byte[n]);
   }

   /** Reads records until the response to the command; counts the streamed records on the way. Returns its error code. */
   private int response(int command) throws IOException {
      // Every message starts with an int tag. Tag 1 is the reply; any other tag is a streamed
      // record whose exact size the switch must know, or the stream falls out of step. Tag 2 has
      // the layout the last test reads from an application record: an int id, then three
      // length-prefixed fields.
      for (int tag; (tag = in.readInt()) != 1; ) {
         switch (tag) {
            case 2: skip(4); skip(in.readInt()); skip(in.readInt()); skip(in.readInt()); break;
            case TRACEPOINT: traced++; skip(20); break;
            case 4: skip(20); skip(in.readInt()); break;
            case 5: skip(52); break;
            case 6: skip(28); skip(in.readInt()); skip(in.readInt()); skip(3); skip(in.readInt()); break;
            case 7: skip(36); break;
            case 8: skip(88); break;
            case 9: skip(40); break;
            // A notification record carries one int, kept in notified; e.g. 1 after a run starts
            // and 2 after it stops.
            case NOTIFICATION: notified = in.readInt(); break;
            // An unknown tag fails the test at once rather than letting reads drift.
            default: throw new AssertionError("record tag " + tag);
         }
      }
      // The reply repeats the command, then its error code.
      assertEquals(command, in.readInt());
      return in.readInt();
   }

   /**
    * An int count, then that many ints; a count of 0 gives an empty array.
    */
   private int[] ints() throws IOException {
      int[] values = new int[in.readInt()];
      for (int i = 0; i < values.length; i++) values[i] = in.readInt();
      return values;
   }

   @Test
   public void clientConnectsQueriesSetsProfilesAndGetsData() throws Exception {
      // Even a refused command carries its payload: here an empty point list (count 0), which must
      // be read to keep the stream in step.
      assertEquals(NOT_CONNECTED, call(20));
      assertEquals(0, in.readInt());

      // The connect reply is the echoed 4242, a 32-byte field and an int: 4 + 32 + 4 = 40 bytes,
      // which is what the second test skips after each connect.
      assertEquals(SUCCESS, call(1, 4242, 1, new byte[8]));
      assertEquals(4242, in.readInt());
      assertEquals("shared_prefs", string(32));
      assertEquals(1, in.readInt());

      assertEquals(SUCCESS, call(4));
      assertEquals(AppPreferences.getInstance().getGeneralSettings().getVersionName(app), string(32));
      assertEquals(SUCCESS, call(5));
      assertEquals(1, in.readInt());
      assertEquals(SUCCESS, call(3));
      // Each sensor entry is its id, an int, and a length-prefixed name.
      int sensors = in.readInt();
      boolean cpuLoad = false;
      for (int i = 0; i < sensors; i++) {
         cpuLoad |= in.readInt() == 1101;
         in.readInt();
         string(in.readInt());
      }
      assertTrue(cpuLoad);

      // Command 11 takes a count and that many ids. Command 20 then lists the enabled points in no
      // fixed order, hence the sort.
      assertEquals(SUCCESS, call(11, 2, 1101, 114));
      assertEquals(-1, in.readInt());
      assertEquals(SUCCESS, call(20));
      int[] points = ints();
      Arrays.sort(points);
      assertArrayEquals(new int[] {114, 1101}, points);

      assertEquals(SUCCESS, call(10, 8, true));
      assertEquals(8, in.readInt());
      assertEquals(SUCCESS, call(10, 11, 200));
      assertEquals(11, in.readInt());
      // An overlay: id -1, a type string, a title, then pairs of point and colour. The reply
      // carries the overlay id (skipped), then the points in the order sent.
      assertEquals(SUCCESS, call(12, -1, app.getString(R.string.preferences_overlay_type_graph), "CPU", 1101, 0xff00ff00, 114, 0xffff0000));
      skip(4); // the overlay id as sent
      assertArrayEquals(new int[] {1101, 114}, new int[] {in.readInt(), in.readInt()});
      assertEquals(SUCCESS, call(13, 1, 10, 20));
      assertEquals(1, in.readInt());

      assertEquals(SUCCESS, call(15));
      // Command 15 sends back a length-prefixed XML blob; sending it back unchanged with 14 yields
      // three -1 values.
      byte[] xml = new byte[in.readInt()];
      in.readFully(xml);
      assertEquals(SUCCESS, call(14, xml.length, xml));
      assertArrayEquals(new int[] {-1, -1, -1}, new int[] {in.readInt(), in.readInt(), in.readInt()});
      assertEquals(SUCCESS, call(16));
      int capabilities = in.readInt();
      assertTrue(capabilities > 0);
      skip(capabilities);
      assertEquals(SUCCESS, call(8, "pc_prefs", (byte) 0));
      assertEquals(SUCCESS, call(9, "pc_prefs"));

      // The start notification is read before the reply because response passes records on its
      // way, so notified is already 1 here.
      assertEquals(SUCCESS, call(6, true, "pc_run"));
      assertEquals(1, notified);
      // Lets the service run up to 100 rounds of 50 ms, stopping early once 2000 bytes are
      // buffered unread, so the replies below pass streamed tracepoints.
      for (int i = 0; i < 100 && in.available() < 2000; i++) {
         AppHost.idle();
         Thread.sleep(50);
      }
      assertEquals(SUCCESS, call(21));
      assertTrue(in.readLong() > 0);
      assertTrue(traced > 0);
      // Point 1101 over the whole time range; the reply is the id, 1, a sample count and 16 bytes
      // per sample.
      assertEquals(SUCCESS, call(17, 1101, 0L, Long.MAX_VALUE, 1));
      assertEquals(1101, in.readInt());
      assertEquals(1, in.readInt());
      int samples = in.readInt();
      assertTrue(samples > 0);
      skip(16 * samples);
      assertEquals(SUCCESS, call(19));
      // Each listed app is an int id and three length-prefixed fields, the same layout as record
      // tag 2.
      for (int apps = in.readInt(); apps > 0; apps--) {
         skip(4); skip(in.readInt()); skip(in.readInt()); skip(in.readInt());
      }
      assertEquals(37, call(22)); // FAIL_NOT_PROFILING_WAKELOCKS: not among the data points
      assertEquals(0, in.readInt());
      assertEquals(38, call(23)); // FAIL_NOT_PROFILING_WIFILOCKS
      assertEquals(0, in.readInt());
      // No application statistics are stored yet: the uid is unknown, and the connection stays.
      assertEquals(39, call(18, 99999, 0L, Long.MAX_VALUE, 1));
      assertEquals(99999, in.readInt());
      assertEquals(0, in.readInt());

      // After command 7, command 5 reports 1 again, and the notification read on the way carries
      // 2.
      assertEquals(SUCCESS, call(7));
      assertEquals(SUCCESS, call(5));
      assertEquals(1, in.readInt());
      assertEquals(2, notified);
      assertEquals(SUCCESS, call(2));
   }

   @Test
   public void onlyOneClientConnectsAndTheServerClosesWithTheService() throws Exception {
      // Each connect reply has the same 40-byte payload whatever its error code, so it is skipped
      // in all three cases.
      assertEquals(4, call(1, 1, 2, new byte[8])); // FAIL_INCOMPATIBLE_PROTOCOL_VERSION
      skip(40);
      assertEquals(SUCCESS, call(1, 1, 1, new byte[8]));
      skip(40);
      assertEquals(2, call(1, 1, 1, new byte[8])); // FAIL_ALREADY_CONNECTED
      skip(40);
      // A second socket gets a reply of its own: tag 1, command 1 and error code 3, unlike the 2
      // returned on the already-connected socket.
      try (Socket second = new Socket("127.0.0.1", 53379)) {
         DataOutputStream secondOut = new DataOutputStream(second.getOutputStream());
         secondOut.writeInt(1);
         secondOut.writeInt(2);
         secondOut.writeInt(1);
         secondOut.write(new byte[8]);
         DataInputStream secondIn = new DataInputStream(second.getInputStream());
         assertArrayEquals(new int[] {1, 1, 3}, new int[] {secondIn.readInt(), secondIn.readInt(), secondIn.readInt()});
      }

      // Destroying the service ends the first client's stream: read returns -1. Nulling the field
      // keeps the teardown from destroying it again.
      service.destroy();
      service = null;
      assertEquals(-1, in.read());
      // A listener blocked in accept may still take one connection as it ends; then the port is shut.
      boolean refused = false;
      // Up to 20 connects 50 ms apart; the first ConnectException ends the loop.
      for (int i = 0; i < 20 && !refused; i++) {
         try {
            new Socket("127.0.0.1", 53379).close();
            Thread.sleep(50);
         } catch (ConnectException e) {
            refused = true;
         }
      }
      assertTrue(refused);
   }

   /** An app whose icon is no bitmap, as an adaptive icon, still gets its whole record: id, name, label and PNG. */
   @Test
   public void applicationRecordWithANonBitmapIconIsWrittenWhole() throws Exception {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      // Tag 2, id 7, two length-prefixed strings, then the PNG length; the PNG must be the last
      // thing written, so exactly png bytes remain after that length is read.
      new MessageWriter(new DataOutputStream(bytes)).write(new ApplicationRecord(7, "app", "App", new ColorDrawable(0xffff0000)));
      DataInputStream record = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
      assertEquals(2, record.readInt());
      assertEquals(7, record.readInt());
      record.skipBytes(record.readInt());
      record.skipBytes(record.readInt());
      int png = record.readInt();
      assertTrue(png > 0);
      assertEquals(png, record.available());
   }
}
