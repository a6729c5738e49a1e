/*
 * Wraps a DataManClient as a barcode reader. attach points the client's three listener slots at
 * this object and starts a ResultCollector. Each batch the collector delivers to onBatchReady
 * becomes a BarcodeResult, which is posted through a Handler to the ReaderListener; connection
 * changes reach that same listener through onReaderStatusChanged. setSession and stop notify only
 * when the client's connectionState actually changed, while onReady, onDone and onFinished notify
 * whenever a listener is set. attach must run before connect, getStatus, stop, setSession or the
 * disable methods, since all of them read connection.
 */
package com.solvilio.barcode.parse;

import android.content.Context;
import android.os.Handler;

import com.solvilio.dataman.sdk.CommandResult;
import com.solvilio.dataman.sdk.ConnectionState;
import com.solvilio.dataman.sdk.DataManClient;
import com.solvilio.dataman.sdk.ResultFlags;
import com.solvilio.result.collector.ResultBatch;
import com.solvilio.result.collector.ResultCollector;

import java.lang.ref.WeakReference;
import java.util.EnumSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base for readers on a DataManClient. It registers itself as the client's ready, done and error
 * callbacks, collects result batches, parses them with parserType and posts each result to the
 * listener. create always returns a DataManReader, linked through the MX Connect service.
 */
public abstract class BarcodeReader implements ResultCollector.ResultListener, DataManClient.ReadyCallback, DataManClient.DoneCallback, DataManClient.ErrorHandler {

    /**
     * Text of the reply to the GET DEVICE.TYPE command sent from onReady; null until that reply
     * arrives.
     */
    protected String deviceType;
    protected DataManClient connection;
    protected ReaderListener listener;
    /**
     * Set by setSession and set back to null both when the device type reply arrives and in
     * onDone.
     */
    ReaderSession session;
    private ParserType parserType = ParserType.NONE;
    // Handler to post results from the background task to the UI thread
    private Handler handler = new Handler();
    // Background task that collects results from the device connection
    private ResultCollector readTask;
    /**
     * One worker thread shared by every ResultCollector that restartReading builds, so a
     * replacement collector runs on the same thread as the one it replaces.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Field initialisers run here, and the no-argument Handler binds to the constructing thread's
     * Looper, so a reader must be built on a thread that has one or the Handler constructor
     * throws.
     */
    BarcodeReader() {  }

    public static BarcodeReader create(Context context){
        return new DataManReader(context);
    }

    /**
     * Opens the link to the reader and logs in; the state goes to Connecting at once, and the
     * listener hears onReaderStatusChanged when the reader is ready. A ReaderSession calls this
     * from login.
     */
    public final boolean connect(String user, String password) {
        return this.connection.connect(user, password);
    }

    public final void setListener(ReaderListener listener) {
        this.listener = listener;
    }

    public final void disableImage() {
        disableOption(ResultFlags.IMAGE);
    }

    public final void disableImageGraphics() {
        disableOption(ResultFlags.IMAGE_GRAPHICS);
    }

    public final ConnectionState getStatus(){
        return this.connection.connectionState;
    }

    public final void setSession(ReaderSession session){

        this.session = session;

        // Snapshot taken before onSessionChanged: the listener is called once if the subclass
        // moved the state, and not at all if the state is the same afterwards.
        ConnectionState old = this.connection.connectionState;
        this.onSessionChanged();

        if(this.connection.connectionState != old && this.listener != null) {
            this.listener.onReaderStatusChanged(this);
        }
    }

    protected abstract void onSessionChanged();

    public final void stop() {

        ConnectionState old = this.connection.connectionState;
        // If disconnect leaves the state as it was, nobody is notified.
        this.connection.disconnect();

        if(this.connection.connectionState != old && this.listener != null) {
            this.listener.onReaderStatusChanged(this);
        }
    }

    protected final void attach(DataManClient client) {
        // This reader implements all three callback interfaces, so one object serves every slot;
        // connection must be assigned before restartReading, which reads it.
        client.listeners.readStringListener = this;
        client.listeners.disconnectListener = this;
        client.listeners.errorListener = this;

        this.connection = client;
        restartReading(EnumSet.of(ResultFlags.READ_XML, ResultFlags.XML_CONTENT));
    }

    private void disableOption(ResultFlags flag) {
        // This is the client's own EnumSet, changed in place before being passed back to
        // setResultTypes; removing an absent flag still rebuilds the collector.
        EnumSet<ResultFlags> newTypes = this.connection.resultTypes;
        newTypes.remove(flag);
        restartReading(newTypes);
    }

    private void restartReading(EnumSet<ResultFlags> newTypes) {

        // The old collector is reset before its replacement is built; on the first call, from
        // attach, there is none.
        if(this.readTask != null) {
            this.readTask.reset();
        }
        connection.setResultTypes(newTypes);
        readTask = new ResultCollector(connection, newTypes, executor);
        readTask.listener = this;
    }

    @Override
    public final void onReady(DataManClient client) {

        final WeakReference<BarcodeReader> reference = new WeakReference<>(this);
        // Status is reported only from the reply callback, so deviceType is already set when the
        // listener runs, and the session is dropped at that same point.
        client.sendCommand("GET DEVICE.TYPE", new DataManClient.ResponseCallback() {
            @Override
            public void onResponse(DataManClient client, CommandResult result) {
                deviceType = result.text;

                if(session != null)
                {
                    session = null;
                }

                if(listener != null) {
                    listener.onReaderStatusChanged(reference.get());
                }
            }
        });
    }

    @Override
    public final void onFinished() {
        // Notifies without comparing states, unlike setSession and stop.
        if(this.listener != null) {
            this.listener.onReaderStatusChanged(this);
        }
    }

    @Override
    public final void onDone() {
        if(this.session != null) {
            this.session = null;
        }

        if(this.listener != null) {
            this.listener.onReaderStatusChanged(this);
        }
    }

    //region ResultListener

    @Override
    public final void onBatchReady(ResultBatch batch)
    {
        BarcodeResult parsed ;
        // Any exception from fromBatch yields an empty BarcodeResult, so a set listener still gets
        // one onResult per batch.
        try
        {
            parsed = BarcodeResult.fromBatch(batch, parserType);
        }
        catch (Exception e)
        {
            parsed = new BarcodeResult();
        }
        if (this.listener != null ) {
            final BarcodeResult current = parsed;

            // onResult runs on the Handler's Looper thread rather than the collector's executor
            // thread; the listener field is read again when the runnable runs, not when it is
            // posted.
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(current) ;
                }
            });
        }
    }

    //endregion

    public interface ReaderSession
    {
        void login(String user, String password);
    }

    public interface ReaderListener {
        void onResult(BarcodeResult barcodeResult);
        void onReaderStatusChanged(BarcodeReader reader);
    }

    /**
     * XmlResultParser.symbologyFromName matches the device's text against label, so each label
     * must equal the exact name the device reports; symbolCode plays no part in that lookup.
     */
    public enum Symbology
    {
        UNKNOWN("Unknown", ""),
        DATAMATRIX("Data Matrix", "SYMBOL.DATAMATRIX"),
        QR("QR", "SYMBOL.QR"),
        C128("Code 128", "SYMBOL.C128"),
        UPC_EAN("UPC/EAN", "SYMBOL.UPC-EAN"),
        C11("Code 11", "SYMBOL.C11"),
        C39("Code 39", "SYMBOL.C39"),
        C93("Code 93", "SYMBOL.C93"),
        I2O5("Interleaved 2 of 5", "SYMBOL.I2O5"),
        CODABAR("Codabar", "SYMBOL.CODABAR"),
        EAN_UCC("EAN-UCC", "SYMBOL.EAN-UCC"),
        PHARMACODE("Pharmacode", "SYMBOL.PHARMACODE"),
        MAXICODE("MaxiCode", "SYMBOL.MAXICODE"),
        PDF417("PDF417", "SYMBOL.PDF417"),
        MICROPDF417("Micro PDF417", "SYMBOL.MICROPDF417"),
        DATABAR("Databar", "SYMBOL.DATABAR"),
        PLANET("PLANET", "SYMBOL.PLANET"),
        POSTNET("POSTNET", "SYMBOL.POSTNET"),
        FOUR_STATE_JAP("Japan Post", "SYMBOL.4STATE-JAP"),
        FOUR_STATE_AUS("Australia Post", "SYMBOL.4STATE-AUS"),
        FOUR_STATE_UPU("UPU", "SYMBOL.4STATE-UPU"),
        FOUR_STATE_IMB("IMB", "SYMBOL.4STATE-IMB"),
        VERICODE("VERICODE", "SYMBOL.VERICODE"),
        RPC("RPC", "SYMBOL.RPC"),
        MSI("MSI", "SYMBOL.MSI"),
        AZTECCODE("AztecCode", "SYMBOL.AZTECCODE"),
        DOTCODE("DotCode", "SYMBOL.DOTCODE"),
        C25("Code 25", "SYMBOL.C25"),
        C39_CONVERT_TO_C32("C39 to C32", "SYMBOL.C39-CONVERT-TO-C32"),
        OCR("OCR", "SYMBOL.OCR"),
        FOUR_STATE_RMC("RMC", "SYMBOL.4STATE-RMC"),
        TELEPEN("Telepen", "SYMBOL.TELEPEN");

        String label;
        private String symbolCode;
        Symbology(String name, String symbolCode)
        {
            this.label = name;
            this.symbolCode = symbolCode;
        }

        public String toString()
        {
            return this.label;
        }
        public String getLabel()
        {
            return this.label;
        }
    }

    /**
     * XmlResultParser.parserFlag turns each constant into a bit flag for MWParser, and NONE makes
     * parse skip that step altogether.
     */
    public enum ParserType {
        NONE("None", ""),
        AUTO("Automatically detect and parse", ""),
        AAMVA("AAMVA", ""),
        GS1("GS1", "Requires QR, 128, Data Matrix or Databar to be enabled"),
        HIBC("HIBC", "Requires Data Matrix to be enabled"),
        ISBT128("ISBT 128", "Requires 128 and Data matrix to be enabled, No FIN remote look-up"),
        IUID("IUID", "Requires Data Matrix to be enabled"),
        SCM("Structured Carrier Message (SCM)", "Used predominantly by UPS. Requires MaxiCode to be enabled.");

        private String label;
        private String description;
        ParserType(String label, String description)
        {
            this.label = label;
            this.description = description;
        }

        public String toString()
        {
            return this.label;
        }
    }

}
