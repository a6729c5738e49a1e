/*
 * Renders label bodies through the app's label printer driver and reads back exactly what a local
 * network printer received, to pin down token substitution. connectStandIn connects the app's
 * PrinterManager to that printer before each test, and closeStandIn disconnects and closes it.
 * print builds a one-label batch from a fixed header plus the test's body, sends it, and returns
 * the last format the printer recorded. Each test compares that text with the expected output for
 * field modifiers, escaping of ZPL command characters, and date tokens.
 */
package net.zensanix.assortment;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.net.printing.domain.printer.Printer;
import n25c.net.printing.domain.discovery.ConnectionType;
import n25c.net.printing.domain.discovery.DiscoveredPrinter;
import n25c.net.printing.domain.factory.PrinterType;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.model.batch.BatchLabel;
import net.zensanix.model.batch.LabelFormat;
import net.zensanix.printing.manager.PrinterCache;
import net.zensanix.printing.manager.PrinterManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import printer.StandInPrinter;

/**
 * How a label format becomes what the printer gets (LabelPrinterImpl with LabelFormatter and
 * DatePatternFormatter, from AppServices): {field|modifier} tokens, escaping, date tokens.
 */
@RunWith(RobolectricTestRunner.class)
public class LabelRenderingTest {
    /**
     * Declares the format's name and its three fields; print puts it before every body and fills
     * exactly these three fields.
     */
    private static final String HEADER = "; formatname: Rules\n; field: sku\n; field: description\n; field: price\n";

    private StandInPrinter standIn;
    private PrinterManager printerManager;

    @Before
    public void connectStandIn() throws Exception {
        standIn = new StandInPrinter("V85.20.19Z", "Stand-in");
        // The port the printer listens on, passed into the printer configuration below.
        int port = standIn.start(0);
        printerManager = ZensaNixApp.appComponent.getPrinterManager();
        printerManager.connect(new PrinterCache.PrinterConfiguration(PrinterType.ZEBRA, port),
                new DiscoveredPrinter("Stand-in", standIn.getAddress(), ConnectionType.NETWORK));
    }

    @After
    public void closeStandIn() throws Exception {
        Printer printer = printerManager.getPrinter();
        // Any printer the manager holds is disconnected first, then the manager itself.
        if (printer != null) printer.disconnect();
        printerManager.disconnect();
        standIn.close();
    }

    /** Prints one label of {@code body} with sku/description/price values; returns the format the printer got. */
    private String print(String body, long assortmentTime, String... values) throws InterruptedException {
        BatchLabel label = new BatchLabel(new LabelFormat("rules.zpl", HEADER + body, 0));
        // values must hold at least three entries, in sku, description, price order; fewer throws
        // ArrayIndexOutOfBoundsException.
        label.putValue("sku", values[0]);
        label.putValue("description", values[1]);
        label.putValue("price", values[2]);
        // Waits up to 20 seconds for the driver's stream to complete; an error or a timeout fails
        // the test.
        ZensaNixApp.appComponent.getLabelPrinterDriver(printerManager.getPrinter())
                .fetchHistory(Arrays.asList(label), assortmentTime)
                .test().awaitDone(20, TimeUnit.SECONDS).assertComplete();
        List<String> formats = standIn.awaitZplFormats(1, 10000);
        // Returns the last recorded format, not the first.
        return formats.get(formats.size() - 1);
    }

    @Test
    public void fieldTokensTakeTheirValuesThroughTheModifiers() throws Exception {
        // With sku 004711, prepend-zeros-to-length 8 gives 00004711 and noleadingzero gives 4711.
        // uppercase then maxlength 9 cuts TIN CANS 400 G to TIN CANS followed by a space, and
        // maxlengthrtl 5 keeps the last five characters, 400 g. numberformat 0.00 turns 2.5 into
        // 2.50, and an unknown modifier leaves the value as it was.
        String zpl = print("^XA\n^FD{sku|prepend-zeros-to-length 8}^FS^FD{sku|noleadingzero}^FS\n"
                        + "^FD{description|uppercase|maxlength 9}^FS^FD{description|maxlengthrtl 5}^FS\n"
                        + "^FD${price|numberformat 0.00}^FS^FD{price|nosuchrule}^FS^FD{description}^FS\n^XZ\n",
                0L, "004711", "Tin cans 400 g", "2.5");
        // The body's trailing newline isn't part of what the printer gets.
        assertEquals("^XA\n^FD00004711^FS^FD4711^FS\n^FDTIN CANS ^FS^FD400 g^FS\n"
                + "^FD$2.50^FS^FD2.5^FS^FDTin cans 400 g^FS\n^XZ", zpl);
    }

    /** ~ and ^ in values would be ZPL commands: they go out as hex escapes. */
    @Test
    public void commandCharactersInValuesAreEscaped() throws Exception {
        // Under ^FH the printer reads a backslash and two hex digits as one character: ^ becomes
        // 5E, ~ becomes 7E, and the backslash itself 5C. So A^B~C\D goes out as A\5EB\7EC\5CD.
        String zpl = print("^XA^FH^FD{description}^FS^XZ\n", 0L, "1", "A^B~C\\D", "1");
        assertEquals("^XA^FH^FDA\\5EB\\7EC\\5CD^FS^XZ", zpl);
    }

    @Test
    public void dateTokensTakeTheirPatternOrTheDefault() throws Exception {
        // A fixed assortment time, parsed in the JVM's default time zone.
        long assortmentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).parse("2024-03-07 10:30").getTime();
        // Today's date is formatted both before and after printing, so the check holds even if the
        // day changes while the label prints.
        String before = new SimpleDateFormat("MM-dd-yyyy|dd.MM.yyyy", Locale.ENGLISH).format(new Date());
        String zpl = print("^XA^FD{date}|{date(dd.MM.YYYY)}^FS^FD{assortmentdate(yyyy/MM/dd)}|{assortmentdate(qq)}^FS^XZ\n",
                assortmentTime, "1", "x", "1");
        String after = new SimpleDateFormat("MM-dd-yyyy|dd.MM.yyyy", Locale.ENGLISH).format(new Date());
        // The first field holds the {date} and {date(dd.MM.YYYY)} output joined by a bar, which
        // should equal today formatted as MM-dd-yyyy|dd.MM.yyyy.
        String today = zpl.substring("^XA^FD".length(), zpl.indexOf("^FS"));
        assertEquals(today.equals(before) ? before : after, today);
        // An unknown pattern letter falls back to MM-dd-yyyy.
        assertEquals("2024/03/07|03-07-2024", zpl.substring(zpl.indexOf("^FS^FD") + 6, zpl.lastIndexOf("^FS")));
    }
}
