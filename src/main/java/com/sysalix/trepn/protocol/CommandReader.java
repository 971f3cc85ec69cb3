/*
 * Runs on its own thread per client, reading commands through a CommandParser over the socket's
 * input stream and turning each into one response record passed to ClientConnection.enqueue for
 * the writer thread. CONNECT and DISCONNECT are decided here, updating the connection's connected
 * flag and the ConnectionManager's single active connection. Other commands reach the registered
 * CommandHandler only when the client is connected or the command is a query; otherwise
 * createResponse builds a failure reply. Before each command the Trepn service is started if
 * needed, and any IOException ends the loop, closes the socket and releases the connection.
 */
package com.sysalix.trepn.protocol;

import android.content.Intent;

import com.sysalix.trepn.TrepnService;
import com.sysalix.trepn.control.ErrorCode;
import com.sysalix.trepn.cpu.AppPreferences;
import com.sysalix.trepn.statistics.ProfilingManager;
import com.sysalix.trepn.data.model.SessionState;
import com.sysalix.trepn.j.records.Record;
import com.sysalix.trepn.command.result.CommandResponse;
import com.sysalix.trepn.command.result.CountResponse;
import com.sysalix.trepn.command.result.EventListResponse;
import com.sysalix.trepn.command.result.FileOutputResponse;
import com.sysalix.trepn.command.result.FileResponse;
import com.sysalix.trepn.command.result.IndexResponse;
import com.sysalix.trepn.command.result.IntArrayResponse;
import com.sysalix.trepn.command.result.IntResponse;
import com.sysalix.trepn.command.result.ItemListResponse;
import com.sysalix.trepn.command.result.ListResponse;
import com.sysalix.trepn.command.result.ProfileResponse;
import com.sysalix.trepn.command.result.RangeResponse;
import com.sysalix.trepn.command.result.RecordResponse;
import com.sysalix.trepn.command.result.SampleListResponse;
import com.sysalix.trepn.command.result.SessionCountResponse;
import com.sysalix.trepn.command.result.TextResponse;
import com.sysalix.trepn.command.result.ThreeValueResponse;
import com.sysalix.trepn.command.result.TimestampResponse;
import com.sysalix.trepn.command.result.TypedSessionResponse;
import com.sysalix.trepn.j.requests.CommandType;
import com.sysalix.trepn.protocol.requests.ConnectRequest;
import com.sysalix.trepn.j.requests.Request;
import com.sysalix.trepn.logging.TrepnLog;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Read command data from the socket, dispatch it to the
 * command handler, and queue up responses.
 */
class CommandReader implements Runnable
{
    final ClientConnection connection;
    /**
     * The loop stops only when reading throws, since nothing in this class sets this false.
     */
    private boolean running;

    /**
     * Construct reader for client command.
     *
     * @param connection server connection.
     */
    CommandReader(ClientConnection connection)
    {
        this.connection = connection;
        running = true;
    }

    /**
     * Builds a reply whose response class matches what each command type normally returns, with
     * the given error code and result fields set to -1, null or empty values. Only CONNECT carries
     * real data: the client's pid, the configured configuration file name and the current session
     * state.
     */
    public Record createResponse(Request command, ErrorCode code)
    {
        CommandResponse response;
        switch (command.getType())
        {
            case CONNECT:
                ConnectRequest connect = (ConnectRequest) command;
                int pid = connect.getPid();

                String xmlFileName = AppPreferences.getInstance().getGeneralSettings().getConfigurationFile(TrepnService.getContext());
                SessionState state = ProfilingManager.getInstance().getProfileData().getState();
                response = new ProfileResponse(command, code, pid, xmlFileName, state);
                break;

            case DISCONNECT:
                response = new CommandResponse(command, code);
                break;

            case QUERY_SENSORS:
                response = new ItemListResponse(command, code, null);
                break;

            case QUERY_TREPN_VERSION:
                response = new TextResponse(command, code, "");
                break;

            case QUERY_TREPN_STATE:
                // The state is always reported as NOT_RUNNING here, whatever the actual session
                // state is.
                response = new RecordResponse(command, code, SessionState.NOT_RUNNING);
                break;

            case START_PROFILING:
            case STOP_PROFILING:
            case SAVE_PREFERENCES:
            case LOAD_PREFERENCES:
                response = new CommandResponse(command, code);
                break;

            case GET_PREFERENCE_CAPABILITIES:
                response = new FileOutputResponse(command, code, null);
                break;

            case SET_GENERAL_PREFERENCE:
                response = new CountResponse(command, code, -1);
                break;

            case SET_DATA_POINTS:
                response = new IntResponse(command, code, -1);
                break;

            case SET_ALL_PREFERENCES:
                response = new ThreeValueResponse(command, code, -1, -1, -1);
                break;

            case SET_OVERLAY_PREFERENCES:
                response = new RangeResponse(command, code, -1, -1, -1);
                break;

            case SET_OVERLAY_LOCATION:
                response = new IndexResponse(command, code, -1);
                break;

            case GET_DATA:
                response = new TypedSessionResponse(command, code, -1, null);
                break;

            case GET_APPLICATION_DATA:
                response = new SessionCountResponse(command, code, -1, null);
                break;

            case GET_ALL_PREFERENCES:
                response = new FileResponse(command, code, null);
                break;

            case GET_APPLICATIONS:
                response = new ListResponse(command, code, null);
                break;

            case GET_DATA_POINTS:
                response = new IntArrayResponse(command, code, null);
                break;

            case GET_SESSION_ID:
                response = new TimestampResponse(command, code, -1L);
                break;

            case GET_WAKELOCKS:
                response = new SampleListResponse(command, code, null);
                break;

            case GET_WIFILOCKS:
                response = new EventListResponse(command, code, null);
                break;

            default:
                response = new CommandResponse(command, code);
                break;
        }
        return response;
    }

    /**
     * @return status of this thread's execution.
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * Execute listen loop.
     */
    @Override
    public void run()
    {
        // Without a socket the thread returns at once and nothing is closed.
        if (connection.socket != null)
        {
            try
            {
                DataInputStream inputStream = new DataInputStream(connection.socket.getInputStream());
                CommandParser parser = new CommandParser(inputStream);

                while (running)
                {
                    // Blocks until a whole command has arrived; end of stream or a negative string
                    // length throws IOException and ends the loop.
                    Request command = parser.readCommand();

                    if (TrepnLog.isLeakCheckEnabled()) {
                        TrepnLog.logDebugFormatted(ClientConnection.TAG, "Received command %s.", new Object[]{command.getType()});
                    }

                    Record response;

                    // No command is handled until the service reports running; it is started first
                    // when it is not.
                    TrepnService service = TrepnService.getInstance();
                    if (!service.isRunning()) {
                        service.startService(new Intent(
                                service, TrepnService.class)
                        );
                        // Polls every 100 ms with no time limit; an interrupt is swallowed and
                        // polling continues.
                        while (!TrepnService.getInstance().isRunning()) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                // nothing to do
                            }
                        }
                    }

                    // CONNECT checks run in a fixed order: this connection already connected, then
                    // a client version newer than the supported protocol version, then another
                    // client holding the manager's slot. Only when all three pass does this
                    // connection become the active one.
                    if (command.getType() == CommandType.CONNECT) {
                        ConnectRequest connect = (ConnectRequest) command;
                        int pid = connect.getPid();

                        String xmlFileName = AppPreferences.getInstance().getGeneralSettings().getConfigurationFile(TrepnService.getContext());
                        SessionState state = ProfilingManager.getInstance().getProfileData().getState();
                        ErrorCode responseCode;

                        if (connection.connected) {
                            responseCode = ErrorCode.FAIL_ALREADY_CONNECTED;
                        } else if (connect.getVersion() > AppPreferences.getInstance().getGeneralSettings().getProtocolVersion()){
                            responseCode = ErrorCode.FAIL_INCOMPATIBLE_PROTOCOL_VERSION;
                        } else if (ConnectionManager.getInstance().getConnection() != null) {
                            responseCode = ErrorCode.FAIL_ANOTHER_CLIENT_CONNECTED;
                        } else {
                            responseCode = ErrorCode.SUCCESS;
                            connection.connected = true;
                            ConnectionManager.getInstance().setConnection(connection);
                        }
                        response = new ProfileResponse(connect, responseCode, pid, xmlFileName, state);
                    } else if (command.getType() == CommandType.DISCONNECT) {
                        // DISCONNECT from an unconnected client fails; otherwise the manager's
                        // slot is released and the flag cleared, after which non-query commands
                        // are rejected again.
                        if (!connection.connected) {
                            response = new CommandResponse(command, ErrorCode.FAIL_NOT_CONNECTED);
                        } else {
                            response = new CommandResponse(command, ErrorCode.SUCCESS);
                            ConnectionManager.getInstance().releaseConnection(connection);
                            connection.connected = false;
                        }
                    } else if (connection.connected || command.isQuery()) {
                        CommandHandler handler = connection.getHandler();
                        // Synchronizing on the handler object keeps reader threads of different
                        // connections from running commands through the same handler at the same
                        // time.
                        synchronized (handler) {
                            response = handler.handle(command);
                        }
                    } else {
                        // An unconnected client still gets one reply per command, carrying
                        // FAIL_NOT_CONNECTED.
                        response = createResponse(command, ErrorCode.FAIL_NOT_CONNECTED);
                    }

                    // enqueue ignores null, so a handler that returns null produces no reply.
                    connection.enqueue(response);
                }
            }
            catch (IOException e)
            {
                // assume server connection failure
            }
            finally
            {
                try
                {
                    // On exit the socket is closed and, if this connection held the manager's
                    // slot, the slot is freed for another client; releaseConnection leaves any
                    // other connection in place.
                    connection.socket.close();
                    ConnectionManager.getInstance().releaseConnection(connection);
                }
                catch (IOException e2)
                {
                    // too bad
                }
            }
        }
    }
}
