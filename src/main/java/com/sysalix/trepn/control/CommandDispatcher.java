/*
 * Turns each incoming Request into a single call on the attached TrepnController and wraps the
 * result in a response record chosen by the request type. When the controller throws an ErrorBase,
 * the exception's handle becomes the response's error code, so failures are never rethrown to the
 * connection layer. The class is both a ControllerListener and a CommandHandler. onAttach stores
 * the controller, then registers with the ConnectionManager singleton and starts its server;
 * onDetach undoes these steps in the same order. handle dereferences callback without a null
 * check, so it depends on being called between onAttach and onDetach.
 */
package com.sysalix.trepn.control;

import com.sysalix.trepn.data.model.MetricSeries;
import com.sysalix.trepn.data.model.SessionState;
import com.sysalix.trepn.error.ErrorBase;
import com.sysalix.trepn.control.error.InvalidApplicationException;
import com.sysalix.trepn.control.error.InvalidPreferenceException;
import com.sysalix.trepn.control.error.InvalidSensorException;
import com.sysalix.trepn.j.requests.OverlayLocationRequest;
import com.sysalix.trepn.j.requests.OverlayPreferencesRequest;
import com.sysalix.trepn.j.requests.StartProfilingRequest;
import com.sysalix.trepn.j.requests.SavePreferencesRequest;
import com.sysalix.trepn.j.requests.Request;
import com.sysalix.trepn.j.requests.SetGeneralPreferenceRequest;
import com.sysalix.trepn.j.requests.SetDataPointsRequest;
import com.sysalix.trepn.j.requests.SetAllPreferencesRequest;
import com.sysalix.trepn.j.requests.GetDataRequest;
import com.sysalix.trepn.j.requests.GetApplicationDataRequest;
import com.sysalix.trepn.j.requests.LoadPreferencesRequest;
import com.sysalix.trepn.j.records.Record;
import com.sysalix.trepn.command.result.CommandResponse;
import com.sysalix.trepn.command.result.SampleListResponse;
import com.sysalix.trepn.command.result.EventListResponse;
import com.sysalix.trepn.command.result.ItemListResponse;
import com.sysalix.trepn.command.result.RecordResponse;
import com.sysalix.trepn.command.result.ThreeValueResponse;
import com.sysalix.trepn.command.result.RangeResponse;
import com.sysalix.trepn.command.result.UnknownErrorResponse;
import com.sysalix.trepn.command.result.TextResponse;
import com.sysalix.trepn.command.result.FileResponse;
import com.sysalix.trepn.command.result.SessionCountResponse;
import com.sysalix.trepn.command.result.ListResponse;
import com.sysalix.trepn.command.result.TypedSessionResponse;
import com.sysalix.trepn.command.result.IntArrayResponse;
import com.sysalix.trepn.command.result.FileOutputResponse;
import com.sysalix.trepn.command.result.TimestampResponse;
import com.sysalix.trepn.command.result.IntResponse;
import com.sysalix.trepn.command.result.CountResponse;
import com.sysalix.trepn.command.result.IndexResponse;
import com.sysalix.trepn.protocol.CommandHandler;
import com.sysalix.trepn.protocol.ConnectionManager;

import java.io.File;
import java.util.ArrayList;

/**
 * Dispatches commands received from a client to the controller
 * and builds the matching responses.
 */
public class CommandDispatcher implements ControllerListener, CommandHandler {

	/**
	 * Controller that every command runs against; assigned in onAttach and set back to null in
	 * onDetach.
	 */
	private TrepnController callback;

	/**
	 * Runs the given command against the controller and returns its response.
	 */
	@Override
	public Record handle(Request command) {

		// Exactly one branch below assigns this, and it is returned as the Record for the request.
		CommandResponse response = null;

		// A null request has no type to switch on, so it gets a generic UnknownErrorResponse that
		// is not tied to any request.
		if(command == null) {
			response = new UnknownErrorResponse();
		} else {

			/* Use the type of message to perform the proper function. */
			switch(command.getType()) {

			// The three query commands have no error path here: they always report SUCCESS with
			// whatever the controller returns.
			case QUERY_SENSORS: {
			   ArrayList sensors = callback.getSensorList();
				response = new ItemListResponse(command, ErrorCode.SUCCESS, sensors);
			}
			break;

			case QUERY_TREPN_VERSION: {
				String version = callback.getVersionName();
				response = new TextResponse(command, ErrorCode.SUCCESS, version);
			}
			break;

			case QUERY_TREPN_STATE: {
			   SessionState state = callback.getProfilingState();
				response = new RecordResponse(command, ErrorCode.SUCCESS, state);
			}
			break;

			case START_PROFILING: {
				// The cast relies on a START_PROFILING request being a StartProfilingRequest
				// instance; any other class would make handle throw ClassCastException.
				StartProfilingRequest data = (StartProfilingRequest)command;
				String databaseName = data.getDatabaseName();
				boolean allowCharger = data.getAllowCharger();

				// Commands whose controller call returns an ErrorCode directly reply with a plain
				// CommandResponse that carries only that code. These are this one, STOP_PROFILING
				// and the two preference-file commands.
				ErrorCode error = callback.startProfiling(databaseName, allowCharger);
				response = new CommandResponse(command, error);
			}
			break;

			case STOP_PROFILING: {
				ErrorCode error = callback.stopTrepn();
				response = new CommandResponse(command, error);
			}
			break;

			case SAVE_PREFERENCES: {
				SavePreferencesRequest data = (SavePreferencesRequest)command;
				String path = data.getName();
				boolean overwrite = data.getOverwrite();
				boolean requireParent = data.getRequireParent();

				ErrorCode error = callback.saveConfiguration(path, overwrite, requireParent);
				response = new CommandResponse(command, error);
			}
			break;

			case LOAD_PREFERENCES: {
				LoadPreferencesRequest data = (LoadPreferencesRequest)command;
				String path = data.getName();

				ErrorCode error = callback.loadConfiguration(path);
				response = new CommandResponse(command, error);
			}
			break;

			case SET_GENERAL_PREFERENCE: {
				SetGeneralPreferenceRequest data = (SetGeneralPreferenceRequest)command;
				int id = data.getPrefId();

				// Starting at FAIL_INVALID_PREFERENCE means a value type other than BOOLEAN,
				// INTEGER or STRING falls to the default branch. It is then reported as invalid
				// and the controller is never called.
				ErrorCode error = ErrorCode.FAIL_INVALID_PREFERENCE;
				switch(data.getValueType()) {

				case BOOLEAN: {
					boolean val = data.getBooleanValue();
					error = callback.setGeneralBooleanPreference(id, val);
				}
				break;

				case INTEGER: {
					int val = data.getIntegerValue();
					error = callback.setGeneralIntPreference(id, val);
				}
				break;

				case STRING: {
					String val = data.getStringValue();
					error = callback.setGeneralStringPreference(id, val);
				}
				break;

				default:
					break;
				}

				// The preference id is echoed back whatever the outcome, so the client can match
				// the error code to the preference it sent.
				response = new CountResponse(command, error, id);
			}
			break;

			case SET_DATA_POINTS: {
			   SetDataPointsRequest data = (SetDataPointsRequest)command;
				ErrorCode error = ErrorCode.SUCCESS;
				// This stays -1 unless an InvalidSensorException supplies its code, which is then
				// sent back alongside that exception's handle.
				int result = -1;

				try {
					int[] ids = data.getPoints();
					error = callback.setSensors(ids);
				} catch(InvalidSensorException mos) {
					result = mos.getCode();
					error = mos.getHandle();
				} catch(ErrorBase e) {
					// Other ErrorBase failures report only their handle and leave result at -1.
					error = e.getHandle();
				}

				response = new IntResponse(command, error, result);
			}
			break;

			case SET_OVERLAY_PREFERENCES: {
				OverlayPreferencesRequest data = (OverlayPreferencesRequest)command;
				int id = data.getId();
				String type = data.getOverlayType();
				String title = data.getTitle();
				int firstDataPoint = data.getFirstDataPoint();
				int firstDataPointColor = data.getFirstDataPointColor();
				int secondDataPoint = data.getSecondDataPoint();
				int secondDataPointColor = data.getSecondDataPointColor();

				ErrorCode error = callback.createOverlay(id, type, title,
						firstDataPoint, firstDataPointColor, secondDataPoint, secondDataPointColor);
				// The overlay id and both data point ids are echoed whatever the error; the type,
				// title and colours go only to the controller.
				response = new RangeResponse(command, error, id, firstDataPoint, secondDataPoint);
			}
			break;

			case SET_OVERLAY_LOCATION: {
				OverlayLocationRequest data = (OverlayLocationRequest)command;
				int id = data.getId();
				int x = data.getX();
				int y = data.getY();

				ErrorCode error = callback.setOverlayLocation(id, x, y);
				// Only the overlay id is echoed; x and y go to the controller alone.
				response = new IndexResponse(command, error, id);
			}
			break;

			case SET_ALL_PREFERENCES: {
				SetAllPreferencesRequest data = (SetAllPreferencesRequest)command;
				File fd = data.getFile();

				ErrorCode ecode = ErrorCode.SUCCESS;
				// The middle value of the three-value response is always -1. id1 and id2 leave -1
				// only for particular InvalidPreferenceException kinds.
				int id1 = -1;
				int id2 = -1;

				try {
					ecode = callback.loadPreferences(fd);
				} catch(InvalidSensorException mos) {
					// A sensor failure here reports only its handle, and unlike SET_DATA_POINTS
					// its code is dropped.
					ecode = mos.getHandle();
				} catch(InvalidPreferenceException mos) {

					ecode = mos.getHandle();
					// A FAIL_INVALID_PARAMETER code goes in the first slot and an overlay id or
					// type failure in the third, so the client can tell which kind of item was
					// rejected. For example, FAIL_INVALID_OVERLAY_TYPE with code 3 yields (-1, -1,
					// 3). Any other handle leaves both slots at -1.
					if(ecode == ErrorCode.FAIL_INVALID_PARAMETER) {
						id1 = mos.getCode();
					} else if((ecode == ErrorCode.FAIL_INVALID_OVERLAY_ID) ||
							(ecode == ErrorCode.FAIL_INVALID_OVERLAY_TYPE)) {
						id2 = mos.getCode();
					}
				} catch(ErrorBase e) {
					ecode = e.getHandle();
				}
				response = new ThreeValueResponse(command, ecode, id1, -1, id2);
			}
			break;

			case GET_ALL_PREFERENCES: {
				ErrorCode error = ErrorCode.SUCCESS;
				// In this getter and those below, a thrown ErrorBase leaves the result at its
				// initial null or -1. The response then carries the exception's handle in place of
				// SUCCESS.
				File fd = null;

				try {
					fd = callback.getConfigurationFile();
				} catch (ErrorBase e) {
					error = e.getHandle();
				}

				response = new FileResponse(command, error, fd);
			}
			break;

			case GET_PREFERENCE_CAPABILITIES: {
				ErrorCode error = ErrorCode.SUCCESS;

				File capabilitiesFile = null;

				try {
					capabilitiesFile = callback.getCapabilitiesFile();
				} catch(ErrorBase e) {
					error = e.getHandle();
				}
				response = new FileOutputResponse(command, error, capabilitiesFile);
			}
			break;

			case GET_DATA: {
				GetDataRequest data = (GetDataRequest)command;
				int pid = data.getSensorId();
				long start = data.getStartTime();
				long end = data.getEndTime();
				int interval = data.getSubsampling();

				MetricSeries sample = null;
				ErrorCode error = ErrorCode.SUCCESS;
				try {
					sample = callback.getSensorSample(pid, start, end, interval);
				} catch(InvalidSensorException mos) {
					// The echoed pid is replaced by the exception's code, so the response can name
					// a different id than the one requested, with sample left null.
					pid = mos.getCode();
					error = mos.getHandle();
				} catch(ErrorBase e) {
					error = e.getHandle();
				}

				response = new TypedSessionResponse(command, error, pid, sample);
			}
			break;

			case GET_APPLICATION_DATA: {
				GetApplicationDataRequest data = (GetApplicationDataRequest)command;
				int uid = data.getAppId();
				long start = data.getStartTime();
				long end = data.getEndTime();
				int type = data.getDataType();

				MetricSeries sample = null;
				ErrorCode error = ErrorCode.SUCCESS;
				try {
					sample = callback.getApplicationSample(uid, start, end, type);
				} catch(InvalidApplicationException mos) {
					// Same pattern as GET_DATA: an InvalidApplicationException overwrites the
					// echoed uid with its code.
					uid = mos.getCode();
					error = mos.getHandle();
				} catch(ErrorBase e) {
					error = e.getHandle();
				}

				response = new SessionCountResponse(command, error, uid, sample);
			}
			break;

			case GET_APPLICATIONS: {
				ErrorCode error = ErrorCode.SUCCESS;
				ArrayList apps = null;
				try {
					apps = callback.getApplicationStats();
				} catch(ErrorBase e) {
					error = e.getHandle();
				}

				response = new ListResponse(command, error, apps);
			}
			break;

			case GET_DATA_POINTS: {
				ErrorCode error = ErrorCode.SUCCESS;
				int[] ptlist = null;

				try {
					ptlist = callback.getSensorIds();
				} catch(ErrorBase e) {
					error = e.getHandle();
				}
				response = new IntArrayResponse(command, error, ptlist);
			}
			break;

			case GET_SESSION_ID: {
				ErrorCode error = ErrorCode.SUCCESS;
				// The client receives -1 as the session id whenever getSessionId throws.
				long sessionId = -1;

				try {
					sessionId = callback.getSessionId();
				} catch(ErrorBase e) {
					error = e.getHandle();
				}
				response = new TimestampResponse(command, error, sessionId);
			}
			break;

			case GET_WAKELOCKS: {
				ErrorCode error = ErrorCode.SUCCESS;
				ArrayList wakelocks = null;

				try {
					wakelocks = callback.getWakelockStats();
				} catch(ErrorBase e) {
					error = e.getHandle();
				}

				response = new SampleListResponse(command, error, wakelocks);
			}
			break;

			case GET_WIFILOCKS: {
				ErrorCode error = ErrorCode.SUCCESS;
				ArrayList wifilocks = null;

				try {
					wifilocks = callback.getWifilockStats();
				} catch(ErrorBase e) {
					error = e.getHandle();
				}

				response = new EventListResponse(command, error, wifilocks);
			}
			break;

			// A request type with no case here is acknowledged with SUCCESS and no payload rather
			// than reported as an error.
			default:
				response = new CommandResponse(command, ErrorCode.SUCCESS);
				break;
			}
		}

		return response;
	}

	@Override
	public void onAttach(TrepnController controller) {
		// The controller is stored before the handler is registered and the server started, so
		// handle already has a controller when the first request can arrive.
		this.callback = controller;
		ConnectionManager.getInstance().registerHandler(this);
		ConnectionManager.getInstance().startServer();
	}

	@Override
	public void onDetach(TrepnController controller) {
		// Same order as onAttach: controller, then handler registration, then server.
		this.callback = null;
		ConnectionManager.getInstance().unregisterHandler(this);
		ConnectionManager.getInstance().stopServer();
	}
}
