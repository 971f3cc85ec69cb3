/*
 * Holds one accepted client socket and the two threads that serve it: a reader that parses
 * commands and calls enqueue with each response, and a writer that drains the queue to the socket.
 * Both threads touch the queue only while holding lock, and each enqueue signals notEmpty to wake
 * a waiting writer. start replaces a thread only if none was created yet or the previous one
 * reports itself not running.
 */
package com.sysalix.trepn.protocol;

import com.sysalix.trepn.j.records.Record;
import com.sysalix.trepn.j.records.RecordType;

import java.net.Socket;
import java.net.SocketException;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ClientConnection {
    final Socket socket;
    private CommandReader reader;
    private ResponseWriter writer;

    /**
     * Set by the reader thread when CONNECT succeeds and cleared on DISCONNECT; while false, only
     * query commands reach the handler.
     */
    boolean connected = false;

    /**
     * Untyped queue of Record objects shared by the reader and writer threads; access it only
     * under lock.
     */
    Queue queue = new LinkedList();

    final Lock lock = new ReentrantLock();
    final Condition notEmpty = lock.newCondition();

    static final String TAG = ClientConnection.class.getSimpleName();

    /**
     * Create a ClientConnection that can handle a client connection.
     *
     * @param socket socket to use for communication.
     */
    public ClientConnection(Socket socket)
    {
        this.socket = socket;
        if (this.socket != null)
        {
            try
            {
                this.socket.setSendBufferSize(32);
            }
            catch (SocketException e)
            {
                // not a big deal
            }
        }
    }

    /**
     * Get the handler with which to process commands.
     *
     * @return registered command processor
     */
    public CommandHandler getHandler()
    {
        return ConnectionManager.getInstance().getHandler();
    }

    /**
     * Add a response to the list of pending responses. Point records are
     * dropped while more than ten responses are pending.
     *
     * @param record response data
     */
    public void enqueue (Record record)
    {
        // A null record is ignored without taking the lock.
        if (record != null) {
            lock.lock();
            // Once more than ten responses are pending, point records are discarded and only other
            // records are added. For example, with eleven pending, a TRACEPOINT is dropped but a
            // command response is still queued.
            if (queue.size() > 10 &&
                (record.getRecordType() == RecordType.TRACEPOINT ||
                    record.getRecordType() == RecordType.APPLICATION_STATE_POINT ||
                    record.getRecordType() == RecordType.APPLICATION_POINT)) {
                notEmpty.signal();
                lock.unlock();
                return;
            }
            queue.add(record);
            notEmpty.signal();
            lock.unlock();
        }
    }

    /**
     * Start processing.
     */
    public void start()
    {
        if (writer == null || !writer.isRunning()) {
            writer = new ResponseWriter(this);
            new Thread(writer).start();
        }

        if (reader == null || !reader.isRunning()) {
            reader = new CommandReader(this);
            new Thread(reader).start();
        }
    }
}
