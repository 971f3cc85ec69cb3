/*
 * Accepts client sockets on a fixed port on its own thread and gives each one a ClientConnection
 * with its own reader and writer threads. If the server socket fails, it is closed and a new one
 * is opened while running is still true. stop clears the flag and closes the socket to break a
 * blocked accept.
 */
package com.sysalix.trepn.protocol;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Socket server that listens for connections from desktop clients.
 */
public class ServerListener implements Runnable
{
    private ServerSocket serverSocket;
    final ConnectionManager manager;

    /**
     * Volatile because stop is called from a thread other than the one running the accept loop.
     */
    private volatile boolean running;

    public ServerListener(ConnectionManager manager)
    {
        this.manager = manager;
        running = true;
    }


    /**
     * Stop listening: the blocked accept fails and the loop ends.
     */
    void stop()
    {
        running = false;
        try
        {
            if (serverSocket != null)
            {
                serverSocket.close();
            }
        }
        catch (IOException e)
        {
            // won't be an issue
        }
    }

    /**
     * Start listening for clients.
     */
    @Override
    public void run ()
    {
        while (running)
        {
            try
            {
                // start listening for incoming requests
                serverSocket = new ServerSocket(53379);
                while (running)
                {
                    // Every accepted socket gets its threads at once; whether it becomes the
                    // active client is decided later by its CONNECT command.
                    Socket socket = serverSocket.accept();
                    ClientConnection connection = new ClientConnection(socket);
                    connection.start();
                }
            }
            catch (IOException e)
            {
                // oops
            }
            finally
            {
                try
                {
                    if (serverSocket != null)
                    {
                        serverSocket.close();
                    }
                }
                catch (IOException e)
                {
                    // won't be an issue
                }
            }
        }
    }
}
