/*
 * Runs a command-and-response session with a barcode reader over a Link. connect does its setup on
 * a background thread: it opens the transport, starts the executors and the ResponseReader loop,
 * and sends configuration through sendAndWait before reporting the connection. Later commands go
 * through queueCommand to a single-thread executor, whose CommandWriter registers each in
 * pendingCommands and writes it framed by FORMAT_COMMAND. processBytes runs received bytes through
 * the shared MessageParser one at a time and hands each finished message to dispatchMessage, which
 * notifies listeners of unsolicited results or completes the matching pending command.
 * connectionState gates which calls act.
 */
package com.solvilio.dataman.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;

import com.solvilio.dataman.sdk.MessageParser.ParseState;
import com.solvilio.dataman.sdk.exceptions.IncorrectChecksumException;
import com.solvilio.dataman.sdk.exceptions.InvalidCommandException;
import com.solvilio.dataman.sdk.exceptions.InvalidParameterException;
import com.solvilio.dataman.sdk.exceptions.OperationCanceledException;
import com.solvilio.dataman.sdk.exceptions.ParameterRejectedException;
import com.solvilio.dataman.sdk.exceptions.SystemOfflineException;
import com.solvilio.dataman.sdk.exceptions.UnknownErrorException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * DataManClient is SDK class used for communicating with DataMan reader.
 * Provides methods for connecting, disconnecting, sending DMCC commands and receiving response to this commands.
 * <br><br>
 * This class is responsible for following functions:<br>
 * - create connection transport between device and  DataMan barcode reader.<br> 
 * - executing commands. <br>
 * - receiving results from reader. <br>
 * - notifying callbacks to main thread. <br>
*/ 
public final class DataManClient {
	/**
	 * Static, so command ids stay distinct across every client in the process; nextCommandId draws
	 * from it and wraps it.
	 */
	private static AtomicInteger commandIdCounter = new AtomicInteger(0);
	
	/**
	 * Holds commands that have been written and await a reply, keyed by command id. CommandWriter
	 * adds each one before writing, dispatchMessage removes it when its reply arrives, and
	 * shutdownExecutors fails and clears the rest. The map is synchronized because the command
	 * executor, the reader thread and teardown all reach it.
	 */
	@SuppressLint("UseSparseArrays") 
	Map<Integer, PendingCommand> pendingCommands = 
			Collections.synchronizedMap(
					new HashMap<Integer, PendingCommand>());
	
	/**
	 * Created per connection in connect. It keeps the parse state between calls to processBytes,
	 * so a message split across two reads is completed by the second.
	 */
	private MessageParser parser;
	
	/**
	 * Last requested result flags; connect sends them during setup. They are null until
	 * setResultTypes is first called.
	 */
	public EnumSet<ResultFlags> resultTypes;
	
	/**
	 * Id of the SESSION.CLOSE command sent by disconnect, or -1 when none is outstanding.
	 * Whichever of the reply or the close timer sees it first resets it, so teardown starts once.
	 */
	private int pendingCommandId = -1;
	
	Link transport;
	public CallbackDispatcher listeners;
	Handler mainHandler;
	
	/**
	 * Volatile because the setup thread, the reader thread and callers of the public methods all
	 * read and write it.
	 */
	public volatile ConnectionState connectionState = ConnectionState.Disconnected;
	
	/**
	 * Posted on timerHandler by BatteryResponseHandler a minute after each battery reply, and
	 * removed by disconnect.
	 */
	Runnable batteryPoller = new Runnable() {
		@Override
		public final void run() {
			pollBattery();
		}
	};
	
	/**
	 * Default response timeout in milliseconds for queued commands. connect also passes it to the
	 * transport, and disconnect waits this long for the SESSION.CLOSE reply.
	 */
	int timeoutMs;

	/**
	 * Create DataManClient with provided link.
	 * @param transport Link Communication link object. 
	 */ 
	private DataManClient(Link transport) {
		this.transport = transport;
        mainHandler = new Handler(Looper.getMainLooper());
		listeners   = new CallbackDispatcher(mainHandler);
		timeoutMs   = 5000;
		// new Handler() binds to the looper of the calling thread, so the client must be
		// constructed on a thread that has one, such as the main thread.
		timerHandler = new Handler();
	}
	
	/**
	 * Sums the bits of each flag. An EnumSet holds each flag once, so with single-bit flags the
	 * sum equals their OR; for example, bits 1 and 4 give 5. A null set throws
	 * NullPointerException.
	 */
	private static int encodeResultTypes(EnumSet<ResultFlags> flags) {
		int resultTypes = 0;
		for (ResultFlags flag : flags) {
			resultTypes += flag.bits;
		}
		return resultTypes;
	}
	
	/**
	 * Returns ids from 1 to Integer.MAX_VALUE. Once the counter holds MAX_VALUE it is set back to
	 * 0 before the increment, so the next id is 1 and ids never turn negative.
	 */
	private static int nextCommandId() {
		// wrap around before the counter overflows
		commandIdCounter.compareAndSet(Integer.MAX_VALUE, 0);
		return commandIdCounter.incrementAndGet();
	}

    /**
     * Connect to physical reader.
     * @param host String representation of host IP address.
     * @param port String representation of port used when connecting.
     * @return True on command accepted.
     */
    public final boolean connect(final String host, final String port) {
		// Checks and claims the state in one step, so only a call made while Disconnected starts a
		// connection; any other state returns false at once.
		synchronized (connectionState) {
			if (connectionState != ConnectionState.Disconnected)
				return false;
			else
				connectionState = ConnectionState.Connecting;
		}

		// Drops commands left over from a previous session before new ones are registered.
		pendingCommands.clear ();
		
		final DataManClient client = this;
        // Setup runs on its own thread so connect returns immediately. The outcome reaches
        // listeners through notifyConnection or notifyError.
        ExecutorService connectExecutor = Executors.newSingleThreadExecutor();
        connectExecutor.execute(new Runnable() {
            public void run() {

        try {
            // This call opens the link. If it throws, no executors exist yet, so only the state is
            // reset and the error reported.
            transport.sendCommand(host, port, timeoutMs);
        } catch (Exception e) {
            connectionState = ConnectionState.Disconnected;
            listeners.notifyError(client, e);
            return;
        }

        // The parser needs the transport's id source, so it is built only after the link is open.
        parser = new MessageParser (transport.getIdSource());

        // New executors are created for each connection, since shutdownExecutors ends the old
        // ones. They must be running before the first sendAndWait: the command executor writes its
        // command and the reader loop delivers the reply.
        commandExecutor = Executors.newSingleThreadExecutor();
        commandScheduler = Executors.newScheduledThreadPool(0);
        timerExecutor = Executors.newSingleThreadScheduledExecutor();
        readerExecutor = Executors.newSingleThreadExecutor();
        reader = new ResponseReader();
        readerExecutor.execute(reader);

        try {
            // Accepted while Connecting, as sendAndWait allows. A failure here or in the next
            // command ends the attempt: the state passes through Disconnecting to Disconnected,
            // the executors are shut down, which fails any pending command, and the error goes to
            // listeners.
            sendAndWait("SET COM.DMCC-RESPONSE 1");
        } catch (Exception e) {
            String.format("Command failed: SET COM.DMCC-RESPONSE 1 (%s)", e.getMessage());
            connectionState = ConnectionState.Disconnecting;

            transport.isConnected();
            connectionState = ConnectionState.Disconnected;
            shutdownExecutors();
            listeners.notifyError(client, e);
            return;
        }

        try {
            sendAndWait("SET COM.DMCC-HEADER 1");
        } catch (Exception e) {
            String.format("Command failed: SET COM.DMCC-HEADER 1 (%s)", e.getMessage());
            connectionState = ConnectionState.Disconnecting;

            transport.isConnected();
            connectionState = ConnectionState.Disconnected;
            shutdownExecutors();
            listeners.notifyError(client, e);
            return;
        }

        try {

            // A failure is ignored and setup continues; this includes a NullPointerException from
            // encodeResultTypes when no result types were ever set.
            applyResultTypes(resultTypes);

        } catch (Exception e) {
            String.format("Command failed: SetResultTypes (%s)", e.getMessage());
            // continue executing anyways
        }

        try {
            try {
                // Failures of this command and of the buffer start are ignored. bufferEnabled
                // starts true, so the buffer start is sent on every connect.
                sendAndWait("SET COM.DMCC-EVENT 255");
            } catch (Exception e) {
                String.format("Command failed: SET COM.DMCC-EVENT 255 (%s)", e.getMessage());
                // continue executing anyways
            }

            if (bufferEnabled) {
                try {
                    String command = new String("COM.BUFFER-START-SEND");
                    sendAndWait(command);
                } catch (Exception e) {
                    String.format("Action failed: %s (%s)", "COM.BUFFER-START-SEND", e.getMessage());
                    // continue executing anyways
                }
            }

            // disconnect may have run while setup was waiting. Stopping here means Connected is
            // not set and no connection is reported.
            if (connectionState == ConnectionState.Disconnecting || connectionState == ConnectionState.Disconnected)
                return;

            // Only clients from create() enable this. The phone's battery level is then sent to
            // the reader every 30 s, the first time after 30 s.
            if (batteryReportEnabled) {
                BatteryReportTask batteryTask = new BatteryReportTask();
                batteryReportFuture = timerExecutor.scheduleAtFixedRate(batteryTask, 30000L, 30000L, TimeUnit.MILLISECONDS);
            }

        } catch (Exception e) {
            connectionState = ConnectionState.Disconnecting;
            transport.isConnected();
            connectionState = ConnectionState.Disconnected;
            shutdownExecutors();
            listeners.notifyError(client, e);
            return;
        }

        // Set only once setup is done, so any queueCommand call made earlier is dropped.
        connectionState = ConnectionState.Connected;

        CallbackDispatcher dispatcher = listeners;
        DataManClient instance = client;

        dispatcher.notifyConnection(instance, true);

        // Starts the reader-battery query at once; BatteryResponseHandler then reposts it every
        // minute.
        if (transport instanceof MXConnectTransport) {
            pollBattery();
        }
            }
        });
        // shutdown lets the submitted setup task finish and then ends the thread.
        connectExecutor.shutdown();

		// True only means setup was started, not that the reader connected.
		return true;
	}

    /**
     * Disconnect from physical reader.
     */
    public final void disconnect() {
		new StringBuilder().append("Disconnect called state: ").append(connectionState);
		if (timerHandler != null) {
			// Runs before the state check, so a pending battery poll is removed even on a repeated
			// call.
			timerHandler.removeCallbacks(batteryPoller);
		}

		// Only one caller moves the state to Disconnecting. Repeated calls, and calls made while
		// already disconnected, return here.
		synchronized (connectionState) {
			if (connectionState == ConnectionState.Disconnected ||
				connectionState == ConnectionState.Disconnecting) 
				return;
			else
				connectionState = ConnectionState.Disconnecting;
		}
		
		if (batteryReportEnabled && batteryReportFuture != null) {
			// cancel(false) lets a report that is already running finish.
			batteryReportFuture.cancel(false);
		}
		
		// clear any outstanding responses...
		pendingResponses.clear();

		// these links close the session on the reader before disconnecting
		if ((transport instanceof AccessoryConnection || transport instanceof UsbBulkConnection) && reader != null && reader.running) {
			// The close command bypasses queueCommand, which would drop it now that the state is
			// Disconnecting. CommandWriter still registers it and schedules its timeout.
			int commandId = nextCommandId();
			PendingCommand closeCommand = new PendingCommand(this, commandId, "SESSION.CLOSE", timeoutMs, null);
			// dispatchMessage matches the reply against this id before looking in pendingCommands,
			// and starts teardown when the reply arrives.
			pendingCommandId = commandId;
			CommandWriter writer = new CommandWriter(closeCommand);
			commandExecutor.execute(writer);
			// If no reply has arrived once the timeout has passed, tear down anyway.
			final int closeId = commandId;
			timerExecutor.schedule(new Runnable() {
				@Override
				public void run() {
					// If the reply already came, dispatchMessage reset the id to -1 and started
					// teardown, so this timer does nothing and teardown runs once.
					if (pendingCommandId != closeId)
						return;
					pendingCommandId = -1;
					// Ends the reader loop after its current read returns.
					reader.running = false;
					new DisconnectThread(DataManClient.this).start();
				}
			}, timeoutMs, TimeUnit.MILLISECONDS);
			
		} else {
            final DataManClient clientInstance = this;
			// Other links, or a reader loop that has already stopped, tear down at once.
			DisconnectThread thread = new DisconnectThread(clientInstance);
			thread.start();
		}
	}

    /**
     * Set the result types the reader should send.
     * @param resultTypes Result types to request.
     */
    public final void setResultTypes(EnumSet<ResultFlags> resultTypes) {
		// Sent without a callback and only while Connected. The set is stored in every case, so
		// the next connect applies it.
		if (connectionState == ConnectionState.Connected) {
			sendCommand("SET DATA.RESULT-TYPE " + encodeResultTypes(resultTypes), null);
		}
		this.resultTypes = resultTypes;
	}

    /**
     * Send DMCC command to physical reader.
     * @param command Command to send.
     * @param callback Callback for receiving response to this command.
     */
    public final void sendCommand(String command, ResponseCallback callback) {
		// Uses the default timeoutMs. callback may be null, as setResultTypes passes it.
		queueCommand(command, timeoutMs, callback);
	}

    /**
     * Schedule command for execution. Does nothing unless the client is connected.
     * @param command Command to schedule.
     * @param flags Response timeout in milliseconds.
     * @param callback Callback for called command.
     */
	final void queueCommand(String command, int flags, ResponseCallback callback) {
 		// While not Connected, the command is dropped silently and its callback is never called.
 		if (connectionState != ConnectionState.Connected)
			return; 			
		int cmdId = nextCommandId();
		// flags is the response timeout in milliseconds; CommandWriter schedules the command's
		// timeout with it.
		PendingCommand pendingCommand = new PendingCommand(this, cmdId, command, flags, callback);
		String.format("Queuing command (%d) for execution (%s)", pendingCommand.commandId, command);
		// The single-thread executor writes commands one at a time, in the order they were queued.
		CommandWriter writer = new CommandWriter(pendingCommand);
		//queue command for scheduled sending
		commandExecutor.execute(writer);
	}
	
	/**
	 * Send a DataMan command to the reader, wait for the acknowledgment
	 * response, and throw an exception if there's any problem.
	 * 
	 * @param command
	 * @throws Exception
	 */
	private CommandResult sendAndWait(String command) throws Exception {
		// Also allowed while Connecting so connect can configure the reader; in any other state it
		// returns null without sending.
		if (connectionState != ConnectionState.Connecting && connectionState != ConnectionState.Connected)
			return null; 			
		int cmdId = nextCommandId();
		// Uses a fixed 5000 ms timeout rather than timeoutMs.
		PendingCommand pendingCommand = new PendingCommand(this, cmdId, command, 5000, null);
		CommandWriter writer = new CommandWriter(pendingCommand);
		commandExecutor.execute(writer);
		
		// Blocks the caller until a reply, failure or timeout completes the command. It must
		// therefore not run on the ResponseReader thread, which is the thread that delivers the
		// reply.
		CommandResult result = pendingCommand.awaitResult();
		if (result.error != null) {
			// Failures become exceptions here; for example, an INVALID_COMMAND reply arrives as
			// InvalidCommandException.
			throw result.error;
		}

		return result;
	}
	
	/**
	 * Processes complete messages received from the reader (either in response
	 * to a command or unsolicited messages like auto-responses).
	 * 
	 * @param message
	 */
	@SuppressWarnings("deprecation")
	private void dispatchMessage(ParsedMessage message) {
		
		// For messages with a binary section, text keeps the header payload that gave the length,
		// and data holds the bytes that followed it.
		CommandResult result = new CommandResult();
		result.commandId = message.commandId;
		result.responseId = message.responseId;		
		result.statusCode = message.status;
		result.text = message.payload;
		result.data = message.payloadStream.toByteArray();

		PendingCommand command;
		
		// Messages without a matching command id are marked -1. They go to listeners by status and
		// never touch pendingCommands.
		if (result.commandId == -1) {
			String.format("Processing auto-response - CommandID = %d, Status = %d", result.commandId, result.statusCode.code);
			
			switch (result.statusCode) {
			case READ_STRING:
				// In textMode, the read string arrived as a length-prefixed binary section (see
				// the FOOTER_LF step in processBytes), so it is decoded from data with charset;
				// otherwise the header text is the string.
				if (this.textMode) {
					try {
						String readResult = new String(result.data, charset.name ());
						listeners.notifyText (this, result.responseId, readResult);
					} catch (Exception e) {
					}
				} else {
					listeners.notifyText (this, result.responseId, result.text);
				}
				break;
				
			case XML_RESULT: {
				String xmlResult = "";
				// The XML is decoded from data with charset. If decoding or the callback throws,
				// the result is dropped.
				try {
					xmlResult = new String (result.data, charset.name ());
					listeners.notifyResult (this, result.responseId, xmlResult);
				} catch (Exception e1) {}
			}
				break;
			case XML_STATISTICS: {
				String strXml = "";
				try {
					strXml = new String (result.data, charset.name ());
					listeners.notifyStatistics (this, strXml);				
				} catch (Exception e1) {}
				
			}
				break;
			case CODE_QUALITY_DATA:
				listeners.notifyAutoresponse(this, result.text);
				break;
			case STATUS_EVENT: {
				String cameraStatus = "";
				String strData = "";
				// Reads event/connection/status from the event XML. online and offline are
				// compared case-insensitively, so Online calls notifyFocus. Any other status, or
				// none, passes the raw XML to notifyXmlResult, and a parse error drops the event.
				try {
					strData = new String (result.data, charset.name ());
					
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					factory.setExpandEntityReferences(false);
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document doc = builder.parse(new InputSource(new StringReader(strData)));
					XPath xPath = XPathFactory.newInstance().newXPath();
					Node node = (Node)xPath.evaluate("event/connection/status", doc, XPathConstants.NODE);
					if (node != null) {
						cameraStatus = node.getTextContent();
						if (cameraStatus.toLowerCase(Locale.US).equals("online")) {
							// trigger online
							listeners.notifyFocus(this);
						}
						else
							if (cameraStatus.toLowerCase(Locale.US).equals("offline")) {
								listeners.notifyBright(this);				
							}
							else
								listeners.notifyXmlResult(this, strData);
					} else
						listeners.notifyXmlResult(this, strData);
						 
				} catch (Exception e1) {}
			}
				break;
			case TRAINIG_RESULT:
				listeners.notifyTraining(DataManClient.this, result.text);
				break;
			// Graphics markup goes to the statistics overload that also takes the response id.
			case IMAGE_GRAPHICS: {
				String markup = "";
				try {
					markup = new String (result.data, charset.name ());
					listeners.notifyStatistics (this, result.responseId, markup);				
				} catch (Exception e1) {}
			}				
					break;
			case IMAGE: {
				// create a bitmap from the data and send it
				Bitmap bm = null;
				// RGB_565 uses two bytes per pixel. decodeByteArray returns null for bytes it
				// cannot decode, and that null is still passed to notifyImage.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				bm = BitmapFactory.decodeByteArray(result.data, 0, result.data.length, options);
				listeners.notifyImage(this, result.responseId, bm);
			      }
				break;
			default:
				break;
			}
			
			// Unsolicited messages end here and never complete a pending command.
			return;
		}
		
		// This is the reply to SESSION.CLOSE, whatever its status: the reader loop is stopped, the
		// id is cleared so the close timer does nothing, and teardown starts.
		if (result.commandId == pendingCommandId) {
			reader.running = false;
			pendingCommandId = -1;
			DisconnectThread thread = new DisconnectThread(this);
			thread.start();
			return;
		}
		// Removing the entry makes each reply complete its command at most once. Null means the
		// command is no longer registered, for example after shutdownExecutors cleared the map.
		if ((command = pendingCommands.remove(result.commandId)) == null) {
			String.format("Response to command [#%d] arrived too late, ignoring response.", result.commandId);
			return;
		}
		
		switch (result.statusCode) {
			case NO_ERROR:
				String.format("Completing command [#%d]", result.commandId);
				// Under the command's lock, the completed check guards against a completion that
				// got there first. The result and timestamp are set before notify so the thread in
				// awaitResult sees them. timestamp is elapsed milliseconds; for example, created
				// at 1000 and completed at 1120 gives 120.
				synchronized (command) { 
					if (command.completed) return;
					// Signal as complete
					String.format("Command \"%s\" [#%d] completed successfully.", command.commandText, command.commandId);
					command.completedTime = new Date();
					command.result = result;
					command.result.timestamp = command.completedTime.getTime() - command.createdTime.getTime();
					command.completed = true;
					command.notify();
					command.notifyCallback();
				}
				break;
			// Each error status maps to its own exception carrying the command text and numeric
			// code; sendAndWait rethrows it.
			case INVALID_COMMAND:			
				String.format("Completing command [#%d] with error, status=%d.", result.commandId, result.statusCode.code);
				command.fail (new InvalidCommandException(
						command.commandText, result.statusCode.code));
				break;
			case PARAMETER_REJECTED:
				String.format("Completing command [#%d] with error, status=%d.", result.commandId, result.statusCode.code);
				command.fail (new ParameterRejectedException(
							command.commandText, result.statusCode.code));
				break;
			case INVALID_PARAM_OR_MISSING_FEATURE:
				String.format("Completing command [#%d] with error, status=%d.", result.commandId, result.statusCode.code);
				command.fail (new InvalidParameterException(
						command.commandText, result.statusCode.code));
				break;
			case READER_OFFLINE:
				String.format("Completing command [#%d] with error, status=%d.", result.commandId, result.statusCode.code);
				command.fail (new SystemOfflineException(
						command.commandText, result.statusCode.code));
				break;
			case INCORRECT_CHECKSUM:
				String.format("Completing command [#%d] with error, status=%d.", result.commandId, result.statusCode.code);
				command.fail (new IncorrectChecksumException(
						command.commandText, result.statusCode.code));
				break;
			// Any other status ends as UnknownErrorException.
			default:
				String.format("Completing command [#%d] with error, status=%d.", result.commandId, result.statusCode.code);
				command.fail (new UnknownErrorException(
							command.commandText, result.statusCode.code));
				break;
		}
	}
	
	/**
	 * Creates a new instance of DataManClient that is able to connect to
	 * an MX Barcode Reader.
	 * 
	 * @param context
	 * Activity context needed to initialize Android SDK interface
	 * 
	 * @return DataManclient
	 */
	public static DataManClient create(Context context) {
		
		// The only factory shown. It always uses an MXConnectTransport, keeps the application
		// context for BatteryReportTask rather than the caller's context, and turns on battery
		// reporting.
		DataManClient client = new DataManClient(new MXConnectTransport(context));
		
		client.context = context.getApplicationContext();
		client.batteryReportEnabled = true;
		
		return client;
	}

	/**
	 * Receives the CommandResult of a command queued with it.
	 */
	public interface ResponseCallback {
		public void onResponse(DataManClient client, CommandResult result);
	}

	public interface ReadyCallback {
		public void onReady(DataManClient client);
	}

	public interface DoneCallback {
		public void onDone();
	}

	public interface ResultCallback {
		public void onResult(int code, String result);
	}
	
	public interface ImageCallback {
		public void onImage(int code, Bitmap bitmap);
	}
	public interface StatisticsCallback {
		public void onStatistics(int code, String result);
	}
	public interface XmlCallback {
		public void onXml(String result);
	}
	public interface ReadStringCallback {
		public void onReadString(int code, String result);
	}
	public interface TextCallback {
		public void onText(String result);
	}
	public interface LineCallback {
		public void onLine(String result);
	}


	public interface ErrorCallback{
		
	}
	/**
	 * Scheduled deviceCheckDelayMs after the last received bytes when autoReconnect is on. It
	 * sends GET DEVICE.TYPE with that same delay as its timeout. A reply other than NO_ERROR
	 * reports the link as unsteady and, with autoReconnect, schedules another check once no bytes
	 * have come for longer than the delay; for example, 3000 ms of silence exceeds 2000.
	 */
	private class DeviceCheckTask implements Runnable {
		
		@Override
		public void run () {
			queueCommand("GET DEVICE.TYPE", deviceCheckDelayMs, new ResponseCallback() {
				
				@Override
				public void onResponse (DataManClient client, CommandResult result) {
					// Notify listeners that device is not communicating 

					if (result.statusCode != StatusCode.NO_ERROR) {
						listeners.notifyUnsteady (client);
						
						if (autoReconnect){
							Date now = new Date();
							Date last = transport.getLastResponseTime();
							
							if ((now.getTime() - last.getTime()) > deviceCheckDelayMs)
								scheduleDeviceCheck();
						}
					}					
				}
			});
		}
		
	}

	private class BatteryReportTask implements Runnable {
		
		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			// registerReceiver with a null receiver returns the current sticky battery intent
			// without registering anything.
			IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

		    Intent batteryStatus = context.registerReceiver(null, ifilter);
		    int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		    int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

		    // Level over scale: 45 of 100 gives 0.45 and the text 45. When both extras are
		    // missing, -1 over -1 gives 100.
		    float batteryPct = level / (float) scale;
		    
		    String percent = Integer.toString((int)(batteryPct * 100));
		    
		    // Queued with no callback, so nothing is sent unless the client is Connected.
		    queueCommand("SET MOBILE-DEVICE.BATTERY-STATE " + percent, timeoutMs, null);
		    
		    this.getClass().getSimpleName();
		    "Reporting Battery Percent: ".concat(percent);
		}
	}
	
	public interface ConnectionCallback {
	}
	
	public interface StateObserver {		
	}

	public interface ConnectionObserver{		
	}
	
	public interface Listener	{
	}

	public interface ReadyMarker {
	}
	
	public interface ErrorHandler {
		public void onFinished();
	}
	
	/**
	 * Application context from create; BatteryReportTask reads battery state through it.
	 */
	private Context context;
	
	/**
	 * Created in connect for each connection and ended by shutdownExecutors. commandScheduler runs
	 * command timeouts, and timerExecutor runs the device checks, battery reports and the close
	 * timeout.
	 */
	private ExecutorService commandExecutor;
	private ScheduledExecutorService commandScheduler;
	private ExecutorService readerExecutor;
	private ScheduledExecutorService timerExecutor;
	private ResponseReader reader;
	
	private final String userName = "admin";
	private final String password = "";
	/**
	 * When non-empty, sent after a semicolon in each command header.
	 */
	private String sessionTag;
	
	private ScheduledFuture<?> deviceCheckFuture;
	/**
	 * The header is checksum type 0, the command id, then response flag 1. For example, id 7 with
	 * no session tag and the command GET DEVICE.TYPE gives ||0:7;1>GET DEVICE.TYPE followed by CR
	 * LF. The parser reads the same fields: 0 means no checksum and 1 turns the response mode on.
	 */
	private final static String FORMAT_COMMAND = "||0:%s;1%s>%s\r\n";  
	
	// delay before checking that the device still responds
	private int deviceCheckDelayMs = 2000; 
	private boolean autoReconnect;
	/**
	 * When true, READ_STRING replies carry a length-prefixed binary section instead of inline
	 * text.
	 */
	private boolean textMode;
	/**
	 * When true, connect sends COM.BUFFER-START-SEND.
	 */
	private boolean bufferEnabled = true;
	/**
	 * Encodes outgoing commands and decodes XML, text and markup payloads.
	 */
	private Charset charset = Charset.forName("US-ASCII");
	/**
	 * Extra command data is written in pieces of this size; -1 writes it in one call.
	 */
	private int chunkSize = 4096;
	
	private List<String> pendingResponses = Collections.synchronizedList (new ArrayList<String>());
	
	private ScheduledFuture<?> batteryReportFuture;
	
	private boolean batteryReportEnabled = false;
	
	private int sessionFlags = Constants.DEFAULT_SESSION_FLAGS;
	Handler timerHandler;
	
	/**
	 * Runs on commandExecutor, so writes never interleave.
	 */
	final class CommandWriter implements Runnable {

		private PendingCommand command;
		
		private CommandWriter(PendingCommand command) {
			this.command = command;
		}
		
		public void run() { 		    
		    pendingCommands.put(command.commandId, command);
		    Exception ex = writeToWire();
		    if (ex != null) {
	        	String.format("Command \"%s\" [#%d] could not be sent.", 
	            		command.commandText, command.commandId);
	    		pendingCommands.remove(command.commandId);
	    		command.fail(ex);
	    		return;
	        }
		    // The command was registered before the write, so a quick reply finds it, and a failed
		    // write removes it and fails the command at once. Its timeout is scheduled for flags ms,
		    // and a scheduling error is ignored.
		    try{commandScheduler.schedule(command, command.flags, TimeUnit.MILLISECONDS);} catch (Exception e) {}
		}
				
		/**
		 * Returns the failure instead of throwing it, so run can unregister and fail the command.
		 */
		private Exception writeToWire() {
			Exception ex = null;
            try {

                String vSession = sessionTag == null || sessionTag.isEmpty()
				        ? "" : ";" + sessionTag;
			    String payload = String.format(FORMAT_COMMAND,
                        command.commandId, vSession, command.commandText);
			    
			    new StringBuilder().append(String.format(
		        			"Sending command [#%d] to wire: ",
		        			command.commandId)).append(payload.replace("\r\n", ""));
			    
			    // With the default US-ASCII charset, getBytes replaces characters it cannot encode
			    // with '?'.
			    byte[] buffer = payload.getBytes(charset);
			    if (!transport.write(buffer, buffer.length))
			    	throw new IOException("Command write has failed");

				// Data attached to the command follows its line. With 4096-byte chunks, 10000
				// bytes go out as writes of 4096, 4096 and 1808.
				if (command.responseData != null) {
					if (chunkSize != -1) {
						// send the data breaking it in portions
						byte[] chunk = new byte[chunkSize];

						ByteArrayInputStream bais = new ByteArrayInputStream(
								command.responseData);

						int read;
						while ((read = bais.read(chunk)) > 0) {
							transport.write(chunk, read);
						}

						bais.close();
					} else
					if (!transport.write(command.responseData, command.responseData.length))
						throw new IOException("Command binary data write has failed");
				}

            } catch (Exception e) {
            	ex = e;
            }
            
            return ex;
        }
	}

	/**
	 * Runs on readerExecutor until running is cleared or a read fails.
	 */
	final class ResponseReader implements Runnable {
		boolean running = true;
		@Override
		public void run()
		{
            byte[] buf = new byte[32767];
			while (running)
			{
				int count = transport.read(buf);
				if (count == -1) {		// Transport failure
					// running is cleared before calling disconnect, so disconnect skips the
					// SESSION.CLOSE exchange, which needs a running reader, and tears down
					// directly.
					running = false;
					disconnect ();
					break;
				}
				
				if (count == 0) 		// Time-out
					continue;			// simply continue
				
				// Device check task only when readig stream 
				cancelDeviceCheck ();
				
				// Any received bytes push the device check back: the pending check is cancelled
				// above and, with autoReconnect, a fresh one is scheduled a full delay away.
				if (autoReconnect) 
				{
					scheduleDeviceCheck ();
				}
				
                // Copies exactly count bytes, because buf is reused by the next read and
                // processBytes treats the whole array as input.
                byte[] incomingData = Arrays.copyOf(buf, count);

				processBytes (incomingData);
			}
		}	
	}	
	
	/**
	 * Runs the final teardown on its own thread, off the reader and timer threads that start it.
	 */
	final class DisconnectThread extends Thread {

		private final DataManClient client;

		public DisconnectThread(DataManClient client) {
			super ("DMSDisconnectThread");
			this.client = client;
		}

		public final void run() {

			// While the transport reports a connection, the executors are shut down, which fails
			// any pending command, and listeners hear of the disconnection. Otherwise only the
			// state is reset and no callback is made.
			if (transport.isConnected ()) {
				shutdownExecutors ();
				connectionState = ConnectionState.Disconnected;   

				CallbackDispatcher listeners = DataManClient.this.listeners;
				DataManClient client = this.client;

                listeners.notifyConnection (client, false);
			} else {
                connectionState = ConnectionState.Disconnected;
			}
		}
	}
	
	
	/** Feeds received bytes through the message parser and dispatches every complete message */
    private void processBytes(byte[] bytes) {
        // One call may complete several messages, and may leave one unfinished in the parser for
        // the next call.
        MessageParser p = parser;
        byte btInput;
        int pos = 0;
        CallbackDispatcher cb = listeners;

        while (true) {

        	if (p.state == ParseState.BINARY_DATA) {
            	// Binary sections are copied in bulk rather than byte by byte. For example, with
            	// 100 bytes expected and 40 stored, a 30-byte read stores all 30 and returns; a
            	// following 50-byte read stores 30, dispatches the message, and parses the last 20
            	// as a new message.
            	int remaining = p.pendingCount - p.message.payloadStream.size();
            	int count = bytes.length - pos;
            	if (count < remaining) {

                    new StringBuilder("We have less bytes than we need, storing ").append(count).append(" bytes.");
 	                    p.appendPayload(bytes, pos, count);
            		pos += count;
            	} else {

                    new StringBuilder("We have more bytes than we need, storing ").append(remaining).append(" bytes.");

            		p.appendPayload(bytes, pos, remaining);
            		pos += remaining;
                    
                    // notifyEvent gets the expected and received byte counts: 0 when a section
                    // starts, the stored size at 4096-byte positions, and the full count when it
                    // ends.
                    cb.notifyEvent(this, ConnectionMode.USB_ACCESSORY, p.pendingCount, p.pendingCount);
                    dispatchMessage(p.message);
                    p.reset();
            	}
            }
            
            // All input is used; any unfinished message stays in the parser.
            if (pos >= bytes.length)
            	return;
            
            btInput = bytes[pos];

            // start a new message after a finished or failed one
            if (p.state == ParseState.EMPTY || p.state == ParseState.AT_MESSAGE_END) {
                p.reset();
            }
            // A byte that caused an error is not reparsed; the next byte starts a fresh message.
            if (p.state == ParseState.ERROR) {
                p.reset();
            }

            // Decodes the single byte with the parser's charset for the digit and punctuation
            // tests; the bar tests use the raw byte.
            char ch = new String(new byte[] {btInput}, p.charset).charAt(0);
            switch (p.state) {
                // A byte other than a bar goes to handleHeaderless, with TRUE when it came first
                // and FALSE when one bar preceded it.
                case EMPTY:
                    if (btInput == '|') {
                        p.state = ParseState.HEADER_BAR1;
                        break;
                    }
                    p.handleHeaderless(Boolean.TRUE, btInput);
                    break;
                case HEADER_BAR1:
                    if (btInput == '|') {
                        p.state = ParseState.HEADER_BAR2;
                        break;
                    }
                    p.handleHeaderless(Boolean.FALSE, btInput);
                    break;
                // After the two bars, a digit starts the checksum type, and ':', ';', '>' or '['
                // skip straight to a later field. '[' marks a response, whose status code follows
                // in brackets.
                case HEADER_BAR2:
                    if (Character.isDigit(ch)) {
                        p.numberBuffer.append(ch);
                        p.state = ParseState.HEADER_FIRST_NUM;
                        break;
                    }
                    if (ch == ':') {
                        p.state = ParseState.HEADER_COLON1;
                        break;
                    }
                    if (ch == ';') {
                        p.state = ParseState.HEADER_SEMICOLON;
                        break;
                    }
                    if (ch == '>') {
                        p.state = ParseState.HEADER_COMMAND_END;
                        break;
                    }
                    if (ch == '[') {
                        p.message.messageType = MessageType.RESPONSE;
                        p.state = ParseState.STATUS_OPEN_BRACKET;
                        break;
                    }
                    p.setError(String.format("invalid character after second bar: 0x%02X", btInput));
                    break;
                case HEADER_FIRST_NUM: {
                    if (Character.isDigit(ch)) {
                        p.numberBuffer.append(ch);
                        break;
                    }
                    // The checksum type must be exactly 0 or 1; for example, ||1: selects
                    // CHECKSUM_PRESENT and ||2: is an error.
                    String checksum = p.numberBuffer.toString();
                    boolean validChecksum;
                    if (checksum.equals("0")) {
                        p.checksumMode = ChecksumType.NO_CHECKSUM;
                        validChecksum = true;
                    } else if (checksum.equals("1")) {
                        p.checksumMode = ChecksumType.CHECKSUM_PRESENT;
                        validChecksum = true;
                    } else {
                        p.setError(String.format("invalid checksum type: %s", checksum));
                        validChecksum = false;
                    }
                    if (validChecksum) {
                        if (ch == ':') {
                            p.state = ParseState.HEADER_COLON1;
                            break;
                        }
                        if (ch == ';') {
                            p.state = ParseState.HEADER_SEMICOLON;
                            break;
                        }
                        if (ch == '>') {
                            p.message.messageType = MessageType.COMMAND;
                            p.state = ParseState.HEADER_COMMAND_END;
                            break;
                        }
                        if (ch == '[') {
                            p.message.messageType = MessageType.RESPONSE;
                            p.state = ParseState.STATUS_OPEN_BRACKET;
                            break;
                        }
                        p.setError(String.format("invalid character after header number: 0x%02X", btInput));
                    }
                    break;
                }
                // A digit starts the command id and a second colon leads to the response id. A
                // response id can therefore follow only an empty command id, as in ||0::5; after
                // command-id digits, a colon is an error.
                case HEADER_COLON1:
                    if (Character.isDigit(ch)) {
                        p.numberBuffer.setLength(0);
                        p.numberBuffer.append(ch);
                        p.state = ParseState.HEADER_COMMAND_ID;
                        break;
                    }
                    if (ch == ':') {
                        p.state = ParseState.HEADER_COLON2;
                        break;
                    }
                    if (ch == ';') {
                        p.state = ParseState.HEADER_SEMICOLON;
                        break;
                    }
                    if (ch == '>') {
                        p.message.messageType = MessageType.COMMAND;
                        p.state = ParseState.HEADER_COMMAND_END;
                        break;
                    }
                    if (ch == '[') {
                        p.message.messageType = MessageType.RESPONSE;
                        p.state = ParseState.STATUS_OPEN_BRACKET;
                        break;
                    }
                    p.setError(String.format("invalid character after header colon: 0x%02X", btInput));
                    break;
                case HEADER_COMMAND_ID:
                    if (Character.isDigit(ch)) {
                        p.numberBuffer.append(ch);
                        break;
                    }
                    // The first non-digit ends the id. Once parseCommandId accepts the digits,
                    // only ';', '>' or '[' may follow.
                    if (p.parseCommandId(p.numberBuffer.toString())) {
                        if (ch == ';') {
                            p.state = ParseState.HEADER_SEMICOLON;
                            break;
                        }
                        if (ch == '>') {
                            p.message.messageType = MessageType.COMMAND;
                            p.state = ParseState.HEADER_COMMAND_END;
                            break;
                        }
                        if (ch == '[') {
                            p.message.messageType = MessageType.RESPONSE;
                            p.state = ParseState.STATUS_OPEN_BRACKET;
                            break;
                        }
                        p.setError(String.format("invalid character after command id: 0x%02X", btInput));
                    }
                    break;
                case HEADER_COLON2:
                    if (Character.isDigit(ch)) {
                        p.numberBuffer.setLength(0);
                        p.numberBuffer.append(ch);
                        p.state = ParseState.HEADER_RESPONSE_ID;
                        break;
                    }
                    if (ch == ';') {
                        p.state = ParseState.HEADER_SEMICOLON;
                        break;
                    }
                    if (ch == '>') {
                        p.message.messageType = MessageType.COMMAND;
                        p.state = ParseState.HEADER_COMMAND_END;
                        break;
                    }
                    if (ch == '[') {
                        p.message.messageType = MessageType.RESPONSE;
                        p.state = ParseState.STATUS_OPEN_BRACKET;
                        break;
                    }
                    p.setError(String.format("invalid character after header colon: 0x%02X", btInput));
                    break;
                case HEADER_RESPONSE_ID:
                    if (Character.isDigit(ch)) {
                        p.numberBuffer.append(ch);
                        break;
                    }
                    if (p.parseResponseId(p.numberBuffer.toString())) {
                        if (ch == ';') {
                            p.state = ParseState.HEADER_SEMICOLON;
                            break;
                        }
                        if (ch == '>') {
                            p.message.messageType = MessageType.COMMAND;
                            p.state = ParseState.HEADER_COMMAND_END;
                            break;
                        }
                        if (ch == '[') {
                            p.message.messageType = MessageType.RESPONSE;
                            p.state = ParseState.STATUS_OPEN_BRACKET;
                            break;
                        }
                        p.setError(String.format("invalid character after response id: 0x%02X", btInput));
                    }
                    break;
                case HEADER_SEMICOLON:
                    // The response flag must be 1 or 0, and only '>' may follow, which makes the
                    // message a command; the client's own headers pass this path.
                    if (ch == '1') {
                        p.message.responseMode = ResponseMode.ON;
                        p.state = ParseState.HEADER_RESP_MODE_FLAG;
                        break;
                    }
                    if (ch == '0') {
                        p.message.responseMode = ResponseMode.OFF;
                        p.state = ParseState.HEADER_RESP_MODE_FLAG;
                        break;
                    }
                    p.setError(String.format("invalid character after command id: 0x%02X", btInput));
                    break;
                case HEADER_RESP_MODE_FLAG:
                    if (ch == '>') {
                        p.message.messageType = MessageType.COMMAND;
                        p.state = ParseState.HEADER_COMMAND_END;
                        break;
                    }
                    p.setError(String.format("invalid character after response mode flag: 0x%02X", btInput));
                    break;
                case HEADER_COMMAND_END:
                    // The byte after '>' is already payload, so it is stored rather than skipped.
                    p.state = ParseState.PAYLOAD;
                    p.appendPayloadByte(btInput);
                    break;
                case STATUS_OPEN_BRACKET:
                    if (Character.isDigit(ch)) {
                        p.numberBuffer.setLength(0);
                        p.numberBuffer.append(ch);
                        p.state = ParseState.STATUS_CODE;
                        break;
                    }
                    p.setError(String.format("invalid character after opening bracket: 0x%02X", btInput));
                    break;
                case STATUS_CODE:
                    if (Character.isDigit(ch)) {
                        p.numberBuffer.append(ch);
                        break;
                    }
                    // parseStatusCode converts the digits. Only ']' may end them, and the next
                    // byte begins the payload.
                    if (p.parseStatusCode(p.numberBuffer.toString())) {
                        if (ch == ']') {
                            p.state = ParseState.STATUS_CLOSE_BRACKET;
                            break;
                        }
                        p.setError(String.format("invalid character in status code: 0x%02X", btInput));
                    }
                    break;
                case STATUS_CLOSE_BRACKET:
                    p.state = ParseState.PAYLOAD;
                    p.appendPayloadByte(btInput);
                    break;
                // The end of the line is detected by the state reaching FOOTER_LF, which is
                // checked after the switch.
                case PAYLOAD:
                case FOOTER_CR:
                    p.appendPayloadByte(btInput);
                    break;
                case FOOTER_LF:
                case AT_MESSAGE_END:
                    break;
                case BINARY_DATA:
                    p.message.payloadStream.write(btInput);
                    p.remainingBytes--;
                    if (p.remainingBytes == 0) {
                        p.state = ParseState.AT_MESSAGE_END;
                    }
                    break;
                default:
                    p.setError(String.format("invalid parser state: %s", p.state.toString()));
                    break;
            }

            // The offending byte goes to listeners; the parser is reset when the next byte
            // arrives.
            if (p.state == ParseState.ERROR) {
                byte incomingByte = bytes[pos];
            	cb.notifyError(this, incomingByte);

            }
            
            if (p.state == ParseState.FOOTER_LF) 
            {
            	// end of the header line; decide whether binary data follows
                
                boolean found = false;
                
            	// These statuses always carry a binary section whose byte count is the header
            	// payload; READ_STRING does so only in textMode.
            	switch (p.message.status) {
	            	case XML_RESULT:
	            	case XML_STATISTICS:
	            	case IMAGE:
	            	case IMAGE_GRAPHICS:
	            	case CODE_QUALITY_DATA:
	            	case STATUS_EVENT:
	            		found = true;
	            		break;
	            	case READ_STRING:
	            		found = textMode;
	            		break;
	            	default:
	            		break;
	            }
                
                if (found) {
                	try {
                		p.pendingCount = Integer.parseInt(p.message.payload);
                	} catch (NumberFormatException e) {
                		p.pendingCount = 0;
                	}
                } else {
                	// A successful reply carries binary data only when its pending command has
                	// responded set. The entry is read, not removed, because dispatchMessage
                	// removes it. A payload that is not a number gives 0, so the message ends at
                	// its header line.
                	if (p.message.status == StatusCode.NO_ERROR) {
                		PendingCommand pc = pendingCommands.get(p.message.commandId);
                		
                		if (pc != null && pc.responded) {
                			try {
		                		p.pendingCount = Integer.parseInt(p.message.payload);
		                	} catch (NumberFormatException e) {
		                		p.pendingCount = 0;
		                	}                			
                		} else {
                			p.pendingCount = 0;
                		}
                	} else {
                		p.pendingCount = 0;
                	}
                }
                
            	// For example, a payload of 512 means 512 bytes follow. The buffer's initial
            	// capacity is capped at 32767, so a declared 100000 starts at 32767 and grows as
            	// bytes arrive.
            	if (p.pendingCount > 0) {
                	p.remainingBytes = p.pendingCount;
                	p.message.payloadStream = new ByteArrayOutputStream (Math.min (p.remainingBytes, 32767));
                	
                	p.state = ParseState.BINARY_DATA;
            	} else {
            		p.state = ParseState.AT_MESSAGE_END;
            	}

            	if (p.state == ParseState.BINARY_DATA)
            		cb.notifyEvent(this, ConnectionMode.USB_ACCESSORY, p.pendingCount, 0);
            }                

            // Progress is also reported when the index within this read is a multiple of 4096.
            if (p.state == ParseState.BINARY_DATA &&
            	(pos % 4096) == 0) {
				cb.notifyEvent(this, ConnectionMode.USB_ACCESSORY, p.pendingCount, p.message.payloadStream.size());
            }

            // Header-only messages complete here; binary ones complete in the bulk copy at the top
            // of the loop. reset prepares the parser for the next message.
            if (p.state == ParseState.AT_MESSAGE_END) {

                if (p.pendingCount > 0) {
					cb.notifyEvent(this, ConnectionMode.USB_ACCESSORY, p.pendingCount, p.pendingCount);
                }
				
	            dispatchMessage (p.message);
	            p.reset();
            }

            pos++;
    	}
	}
	
	
	/** Shuts down all thread executors and fails all pending commands */
	private void shutdownExecutors() {
		// shutdownNow discards command writes that are still queued.
		commandExecutor.shutdownNow ();

		// Fail any commands that are still pending
		synchronized (pendingCommands) {
			// Iterating a synchronized map's values needs its lock, which is held here so no
			// command is registered mid-loop. Each pending command fails with
			// OperationCanceledException.
			for (PendingCommand pending : pendingCommands.values()) {
				pending.fail(new OperationCanceledException(pending.commandText));
			}
			pendingCommands.clear();
		}

		// shutdownNow interrupts the reader thread, which may be blocked in a read.
		readerExecutor.shutdownNow ();
		timerExecutor.shutdown ();
		commandScheduler.shutdown();
	}
	
	/** Cancels a pending device check that has not run yet */
	private void cancelDeviceCheck ()
	{
		// Cancels only while the delay is still positive, that is, before the check has started;
		// cancel(false) never interrupts a check that is running.
		if (deviceCheckFuture != null) 
		{
			long future = deviceCheckFuture.getDelay(TimeUnit.MILLISECONDS);
			if (future > 0) 
				deviceCheckFuture.cancel (false);
		}		
	}

	private void scheduleDeviceCheck () {
		
		DeviceCheckTask checkTask = new DeviceCheckTask();
		// Only the newest future is kept; ResponseReader cancels the previous one before calling
		// this.
		deviceCheckFuture = timerExecutor.schedule(checkTask, deviceCheckDelayMs, TimeUnit.MILLISECONDS);

    }
	
	
	private void pollBattery() {

        // Sends only while Connected. Because BatteryResponseHandler reposts the poller after
        // every reply, the chain ends when a poll finds the client not Connected or when
        // disconnect removes the post.
        if (connectionState == ConnectionState.Connected) {
            ResponseCallback batteryResponseHandler = new BatteryResponseHandler(this);

            sendCommand("GET BATTERY.CHARGE", batteryResponseHandler);

        }
	}
	
	/** Sets the result types on the reader and waits for the acknowledgment */
	private void applyResultTypes(EnumSet resultTypes) throws Exception {

		// Used by connect. resultTypes is updated only after the reader acknowledges, so a failure
		// leaves the stored set unchanged.
		String cmd = "SET DATA.RESULT-TYPE " + encodeResultTypes(resultTypes);
		
		sendAndWait(cmd);
		this.resultTypes = resultTypes;
	}

}
