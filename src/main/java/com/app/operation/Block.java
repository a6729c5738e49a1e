package com.app.operation;

import com.app.core.Cell;
import com.app.core.Cursor2;
import com.app.core.Node2;
import com.app.core.Page;
import com.app.core.PageFinder;
import com.app.core.TextSource;

/**
 * The parts a scan object (Value) is made of, and small holders passed to and from the calls of
 * the scanner API.
 */
final class Block {
    private Block() {
    }

    /** A boolean given back by a call (found, answered at once ...). */
    static final class Params {
        boolean value;

        Params(boolean value) {
            this.value = value;
        }
    }

    /** A string given back by a call, with its length. */
    static final class Visitor {
        String value = "";
        int length;

        final void visit(String text) {
            value = text == null ? "" : text;
            length = value.length();
        }
    }

    /** Symbology status carried by a symbology message: id, flags and enabled (1) or not (0). */
    static final class Info {
        int id;
        int flags;
        int enabled;
    }

    /** The device a message is about: the handle the application holds, name, guid and type. */
    static final class Device {
        PageFinder handle;
        String name = "";
        String guid = "";
        long type;
    }

    /**
     * Decoded data of a scan: the data (one byte per char) and the symbology it was read in.
     * As a TextSource, chars() is the data and text() the symbology name.
     */
    static final class DecodedData implements TextSource {
        char[] data = new char[0];
        int symbologyId;
        String symbologyName = "";

        @Override
        public int length() {
            return data.length;
        }

        @Override
        public String text() {
            return symbologyName;
        }

        @Override
        public char[] chars() {
            return data;
        }
    }

    /** An event of a device: id 1 is decoded data, 2 an error (data then holds the message). */
    static final class Event implements Page {
        static final int DECODED_DATA = 1;
        static final int ERROR = 2;

        int id;
        final DecodedData decodedData = new DecodedData();

        @Override
        public int index() {
            return id;
        }

        @Override
        public TextSource content() {
            return decodedData;
        }
    }

    /**
     * The message part of a scan object. id: 1 device arrival, 2 device removal, 3 terminate,
     * 4 set-property complete, 5 get-property complete, 6 event. result is the outcome of the
     * request it answers. blockType, command, info and requestId describe a device-level block.
     */
    static final class Message implements Node2 {
        int id;
        long result;
        final Device device = new Device();
        final Event event = new Event();
        int blockType;
        int command;
        final Info info = new Info();
        int requestId;

        @Override
        public int flags() {
            return id;
        }

        @Override
        public long offset() {
            return result;
        }

        @Override
        public String name() {
            return device.name;
        }

        @Override
        public String path() {
            return device.guid;
        }

        @Override
        public long size() {
            return device.type;
        }

        @Override
        public Cursor2 cursor() {
            return device.handle;
        }

        @Override
        public Page page() {
            return event;
        }
    }

    static final class Text {
        String value;
        int length;
    }

    static final class Symbology {
        int id;
        Visitor name;
    }

    static final class Version {
        int major;
        int middle;
        int minor;
        int build;
        int year;
        int month;
        int day;
        int hour;
        int minute;
    }

    static final class Array {
        char[] data;
        int size;
    }

    /**
     * The property part of a scan object: id, type of the value (0 none, 2 byte, 3 ulong,
     * 4 array, 5 string, 6 version, 7 symbology) and the value, plus the caller's context that
     * comes back with the answer.
     */
    static final class Property implements Cell {
        int id;
        int type;
        Object context;
        char byteValue;
        long ulongValue;
        final Text string = new Text();
        final Array array = new Array();
        final Version version = new Version();
        final Symbology symbology = new Symbology();

        @Override
        public int getIndex() {
            return id;
        }

        @Override
        public void setIndex(int index) {
            id = index;
        }

        @Override
        public void setCount(int count) {
            type = count;
        }

        @Override
        public void setSymbol(char symbol) {
            byteValue = symbol;
        }

        @Override
        public void setSize(long size) {
            ulongValue = size;
        }

        @Override
        public void setPayload(Object payload) {
            context = payload;
        }

        @Override
        public Object getPayload() {
            return context;
        }

        /** Copies the value (not the context) of another property. */
        final void copyValue(Property from) {
            id = from.id;
            type = from.type;
            byteValue = from.byteValue;
            ulongValue = from.ulongValue;
            string.value = from.string.value;
            string.length = from.string.length;
            array.data = from.array.data == null ? null : from.array.data.clone();
            array.size = from.array.size;
            symbology.id = from.symbology.id;
            symbology.name = from.symbology.name;
            version.major = from.version.major;
            version.middle = from.version.middle;
            version.minor = from.version.minor;
            version.build = from.version.build;
            version.year = from.version.year;
            version.month = from.version.month;
            version.day = from.version.day;
            version.hour = from.version.hour;
            version.minute = from.version.minute;
        }
    }

    /** Routing of a device-level block. */
    static final class Routing {
        int sessionId;
        int sourceId;
        int sequence;
        int targetId;
    }

    /** Header of a device-level block: its type (4 set, 5 get answer) and status. */
    static final class Header {
        int type;
        long status;
        final Routing routing = new Routing();
    }
}
