// Stand-in for the MX Connect service and the DataMan reader behind it (a separate vendor app and a
// device; no registry serves them). It speaks what MXConnectTransport and DataManClient expect:
// Messenger codes 100 register -> 1001 connected, 101 disconnect -> 1002, 102 data both ways; on
// the data, the reader's login (user line, password line) and DMCC commands "||c:id;1>CMD\r\n",
// each answered "||0:id[0]payload\r\n". scan(...) makes the reader read a code: it sends the XML
// result (status 3, binary block) and the read string (status 1) under one response id.
// In Robolectric, hand onBind(...) to ShadowApplication.setComponentNameAndServiceForBindService for
// ComponentName("com.solvilio.mxconnect", "com.solvilio.mxconnect.service.MXConnectService").
package com.solvilio.mxconnect.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MXConnectService extends Service {

    public static final String DEVICE_TYPE = "DataMan 8050";
    public static final String USER = "admin";
    public static final String PASSWORD = "";

    private static final Pattern COMMAND = Pattern.compile("^\\|\\|\\d*:(\\d+)(;\\d)?(;[^>]*)?>(.*)$");

    private Messenger client;
    private final StringBuilder line = new StringBuilder();
    private final List<String> loginLines = new ArrayList<>();
    private boolean loggedIn;
    private int responseId;
    /** Commands received, in order (without the DMCC header). */
    public final List<String> commands = new ArrayList<>();

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    client = msg.replyTo;
                    loggedIn = false;
                    loginLines.clear();
                    line.setLength(0);
                    send(1001, null);
                    break;
                case 101:
                    send(1002, null);
                    client = null;
                    break;
                case 102:
                    byte[] data = msg.getData().getByteArray("data");
                    if (data != null) {
                        receive(data);
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    /** Whether an app is linked and logged in. */
    public boolean isConnected() {
        return client != null && loggedIn;
    }

    /**
     * The reader reads a code: the XML result and the read string go out under a new response id.
     *
     * @param code       the decoded text
     * @param symbology  the reader's symbology name, e.g. "Code 128", "QR", "UPC/EAN"
     * @return false when no app is linked
     */
    public boolean scan(String code, String symbology) {
        if (!isConnected()) {
            return false;
        }
        int id = ++responseId;
        String xml = "<?xml version=\"1.0\"?><result id=\"" + id + "\"><general>"
                + "<status>GOOD READ</status>"
                + "<full_string encoding=\"base64\">"
                + Base64.encodeToString(code.getBytes(StandardCharsets.ISO_8859_1), Base64.NO_WRAP)
                + "</full_string><symbology>" + symbology + "</symbology></general></result>";
        byte[] block = xml.getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] header = ("||0::" + id + "[3]" + block.length + "\r\n").getBytes(StandardCharsets.US_ASCII);
        out.write(header, 0, header.length);
        out.write(block, 0, block.length);
        sendData(out.toByteArray());
        sendData(("||0::" + id + "[1]" + escape(code) + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        return true;
    }

    private void receive(byte[] data) {
        for (byte b : data) {
            if (b == '\n') {
                String text = line.toString();
                line.setLength(0);
                handleLine(text.endsWith("\r") ? text.substring(0, text.length() - 1) : text);
            } else {
                line.append((char) (b & 0xFF));
            }
        }
    }

    private void handleLine(String text) {
        if (!loggedIn) {
            loginLines.add(text);
            if (loginLines.size() == 2) {
                loggedIn = USER.equals(loginLines.get(0)) && PASSWORD.equals(loginLines.get(1));
                sendData((loggedIn ? "Login succeeded\r\n" : "Login failed\r\n").getBytes(StandardCharsets.US_ASCII));
                loginLines.clear();
            }
            return;
        }
        Matcher m = COMMAND.matcher(text);
        if (!m.matches()) {
            // commands without an id ("||;1>...") get no answer
            if (text.startsWith("||")) {
                commands.add(text.substring(text.indexOf('>') + 1));
            }
            return;
        }
        String command = m.group(4).trim();
        commands.add(command);
        sendData(("||0:" + m.group(1) + "[0]" + escape(answer(command)) + "\r\n").getBytes(StandardCharsets.US_ASCII));
    }

    /** What the reader answers to a command; settings are acknowledged with no payload. */
    private String answer(String command) {
        String upper = command.toUpperCase();
        if (upper.equals("GET DEVICE.TYPE")) {
            return DEVICE_TYPE;
        }
        if (upper.equals("GET BATTERY.CHARGE")) {
            return "100";
        }
        return "";
    }

    /** DMCC escapes for payload text: backslash, bar, CR, LF, tab. */
    private static String escape(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '\\': b.append("\\\\"); break;
                case '|': b.append("\\|"); break;
                case '\r': b.append("\\r"); break;
                case '\n': b.append("\\n"); break;
                case '\t': b.append("\\t"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }

    private void sendData(byte[] bytes) {
        Bundle bundle = new Bundle();
        bundle.putByteArray("data", bytes);
        send(102, bundle);
    }

    private void send(int what, Bundle data) {
        if (client == null) {
            return;
        }
        Message msg = Message.obtain(null, what);
        if (data != null) {
            msg.setData(data);
        }
        try {
            client.send(msg);
        } catch (RemoteException e) {
            client = null;
        }
    }
}
