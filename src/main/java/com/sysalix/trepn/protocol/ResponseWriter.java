/*
 * Runs on its own thread per client, draining the connection's response queue and writing each
 * record to the socket through a MessageWriter. The connection's lock is held only around each
 * queue access, so writing happens outside the lock and enqueue is not blocked by slow output.
 * When the queue is empty the thread waits on notEmpty until enqueue signals.
 */
package com.sysalix.trepn.protocol;

import com.sysalix.trepn.j.records.Record;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Retrieve responses from the queue and write them out to the socket.
 */
class ResponseWriter implements Runnable
{
    final ClientConnection connection;
    private boolean running;

    /**
     * Construct writer for client responses.
     *
     * @param connection server connection.
     */
    ResponseWriter(ClientConnection connection)
    {
        this.connection = connection;
        running = true;
    }

    /**
     * @return status of this thread's execution.
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * Execute initialization and processing.
     */
    @Override
    public void run()
    {
        if (connection.socket != null)
        {
            DataOutputStream outputStream;
            try
            {
                outputStream = new DataOutputStream(connection.socket.getOutputStream());
            }
            catch (IOException e1)
            {
                // If the output stream cannot be obtained, the writer marks itself stopped and
                // closes the socket, so a later start call creates a new writer.
                running = false;
                try {
                    connection.socket.close();
                }
                catch (IOException e2) {
                    // too bad
                }
                return;
            }

            MessageWriter messageWriter = new MessageWriter(outputStream);

            while (running)
            {
                connection.lock.lock();
                boolean empty = connection.queue.isEmpty();
                connection.lock.unlock();
                while (!empty)
                {
                    connection.lock.lock();
                    Record record = (Record) connection.queue.poll();
                    connection.lock.unlock();
                    messageWriter.write(record);

                    connection.lock.lock();
                    empty = connection.queue.isEmpty();
                    connection.lock.unlock();
                }

                connection.lock.lock();
                try {
                    // Emptiness is checked again under the lock before waiting, so a record added
                    // after the drain loop's last check is not missed; enqueue adds and signals
                    // under the same lock.
                    if (connection.queue.isEmpty())
                        connection.notEmpty.await();
                } catch (InterruptedException ignored) {
                }
                connection.lock.unlock();
            }
        }
    }
}
