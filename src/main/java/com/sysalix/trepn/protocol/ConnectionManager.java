/*
 * Process-wide registry, reached through getInstance, holding the one registered CommandHandler,
 * the one active ClientConnection and the ServerListener. startServer and stopServer control the
 * listener thread; reader threads claim the active connection with setConnection after a
 * successful CONNECT, give it up with releaseConnection, and fetch the handler through getHandler
 * for each command. Both slots are first-come: a second registration or connection is refused or
 * ignored until the slot is cleared.
 */
package com.sysalix.trepn.protocol;

import java.io.IOException;

/**
 * Coordinates the communication between Trepn service and application.
 */
public class ConnectionManager
{
    private static final String TAG = ConnectionManager.class.getSimpleName();

    private CommandHandler handler;
    private ClientConnection connection;
    private ServerListener serverListener;

    /**
     * Use getInstance() to obtain the shared instance.
     */
    ConnectionManager() {

    }

    /**
     * Query the singleton instance of this class to use.
     *
     * @return The active connection manager.
     */
    public static ConnectionManager getInstance()
    {
        return ConnectionManagerHolder.instance;
    }

    /**
     * Set the active connection if none is set yet.
     *
     */
    public void setConnection(ClientConnection connection) {
        // An existing connection is kept; the reader checks getConnection first so it can report
        // the conflict to the client.
        if (this.connection == null) {
            this.connection = connection;
        }
    }

    /**
     * Register a command handler with the connection manager.
     *
     * @param handler command processor
     * @return true if successful
     */
    public boolean registerHandler(CommandHandler handler)
    {
        boolean ok = false;
        if (this.handler == null)
        {
            // only a single handler may be registered
            ok = true;
            this.handler = handler;
        }

        return ok;
    }

    /**
     * Start the server listening for client connections on a new thread.
     */
    public synchronized void startServer()
    {
        // Only one listener thread is started; repeated calls do nothing until stopServer clears
        // the field.
        if (serverListener == null) {
            serverListener = new ServerListener(this);
            new Thread(serverListener).start();
        }
    }

    /**
     * Stop the server and close the connected client, if any.
     */
    public synchronized void stopServer()
    {
        if (serverListener != null) {
            serverListener.stop();
            serverListener = null;
        }
        // Closing the client socket makes its reader's blocked read throw, which ends that reader,
        // whose cleanup then releases the connection.
        if (connection != null) {
            try {
                connection.socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    public void releaseConnection(ClientConnection conn) {
        // Only the connection holding the slot can clear it, so a rejected or stale connection
        // cannot release another client's slot.
        if (connection == conn) {
            connection = null;
        }
    }

    /**
     * Unregister a command handler with the connection manager.
     *
     * @param handler previously registered command processor
     * @return true if successful
     */
    public boolean unregisterHandler(CommandHandler handler)
    {
        boolean ok = false;
        // Only the currently registered handler can unregister itself; any other handler leaves
        // the slot unchanged and gets false.
        if (this.handler == handler)
        {
            ok = true;
            this.handler = null;
        }

        return ok;
    }

    /**
     * Get the handler with which to process commands.
     *
     * @return registered command processor
     */
    public CommandHandler getHandler()
    {
        return handler;
    }

    /**
     * Get the active connection to the Trepn service.
     *
     * @return active connection
     */
    public ClientConnection getConnection()
    {
        return connection;
    }
}
