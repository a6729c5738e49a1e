/*
 * Keeps the working state for decoding one reader message frame into a ParsedMessage.
 * parseCommandId, parseResponseId and parseStatusCode convert header number text, appendPayload
 * copies a counted binary payload, and appendPayloadByte unescapes text payload one byte at a time
 * until CR LF. Each helper reports failure by moving state to ERROR rather than throwing, and
 * reset returns every field to the start of a new frame.
 */
package com.solvilio.dataman.sdk;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

final class MessageParser {
    ParseState state;
    int checksumMode;
    /**
     * Bytes still expected by appendPayload; reaching 0 moves state to AT_MESSAGE_END.
     */
    int remainingBytes;
    int pendingCount;
    ParsedMessage message = new ParsedMessage();
    Charset charset = Charset.forName("US-ASCII");
    StringBuilder numberBuffer = new StringBuilder();
    private IdSource idSrc;
    /**
     * True after a backslash, until the next byte decides what it stood for.
     */
    private Boolean escaped;
    private byte checksum;
    private List<Byte> payloadBytes = new ArrayList<>();

    MessageParser(IdSource idSrc) {
        this.reset();
        this.idSrc = idSrc;
    }

    /**
     * A new ParsedMessage is allocated rather than cleared, so a message object obtained earlier
     * is left as it was.
     */
    final void reset() {
        this.checksumMode = ChecksumType.NO_CHECKSUM;
        this.message = new ParsedMessage();
        this.state = ParseState.EMPTY;
        this.numberBuffer.setLength(0);
        this.escaped = false;
        this.payloadBytes.clear();
        this.checksum = 0;
        this.remainingBytes = 0;
        this.pendingCount = 0;
    }

    final void appendPayload(byte[] buffer, int offset, int length) {
        // A chunk longer than the remaining count fails the message without writing any of it;
        // e.g. with 5 remaining, a 7-byte chunk sets ERROR, while a 5-byte chunk ends the message.
        if (remainingBytes < length) {
            state = ParseState.ERROR;
        } else {
            message.payloadStream.write(buffer, offset, length);
            remainingBytes -= length;
            if (remainingBytes == 0) {
                state = ParseState.AT_MESSAGE_END;
            }
        }
    }

    final Boolean parseCommandId(String s) {
        try {
            message.commandId = Integer.parseInt(s);
            return true;
        } catch (NumberFormatException e) {
            setError(String.format("invalid command id: %s", s));
            return false;
        }
    }

    final Boolean parseResponseId(String s) {
        try {
            message.responseId = Integer.parseInt(s);
            return true;
        } catch (NumberFormatException e) {
            setError(String.format("invalid response id: %s", s));
            return false;
        }
    }

    final Boolean parseStatusCode(String s) {
        try {
            int code = Integer.parseInt(s);
            // Unknown numbers become INVALID_STATUS_CODE and still return true, and only
            // non-numeric text fails; e.g. 103 gives INCORRECT_CHECKSUM and 999 gives
            // INVALID_STATUS_CODE.
            message.status = StatusCode.INVALID_STATUS_CODE;
            for (StatusCode statusCode : StatusCode.values()) {
                if (statusCode.code == code) {
                    this.message.status = statusCode;
                    break;
                }
            }
            return true;
        } catch (NumberFormatException unused) {
            setError(String.format("invalid status code: %s", s));
            return false;
        }
    }

    /**
     * Text payload ends with CR then LF: CR moves to FOOTER_CR, and only an LF seen in FOOTER_CR
     * finishes the payload. An LF anywhere else, and a second CR while in FOOTER_CR, are kept as
     * data.
     */
    final void appendPayloadByte(byte b) {
        if (b == 10) {
            if (this.state != ParseState.FOOTER_CR) {
                payloadBytes.add(b);
            } else {
                this.state = ParseState.FOOTER_LF;
                // With a checksum, the byte just before CR is taken off the text as the checksum;
                // e.g. bytes A, B, x, CR, LF give payload "AB" and checksum x.
                if (checksumMode == ChecksumType.CHECKSUM_PRESENT) {
                    if (payloadBytes.size() <= 0) {
                        setError("missing checksum byte");
                    } else {
                        checksum = payloadBytes.get(payloadBytes.size() - 1);
                        payloadBytes.remove(payloadBytes.size() - 1);
                    }
                }
                // The missing-checksum case has already set ERROR, so no payload string is built.
                if (this.state != ParseState.ERROR) {
                    message.payload = new String(toByteArray(this.payloadBytes), charset);
                    payloadBytes.clear();
                }
            }
        } else if (b == 13) {
            if (this.state != ParseState.FOOTER_CR) {
                // A backslash directly before CR is kept as a literal backslash.
                if (this.escaped) {
                    payloadBytes.add((byte) '\\');
                    this.escaped = false;
                }
                this.state = ParseState.FOOTER_CR;
                return;
            }
            payloadBytes.add(b);
        } else if (b == '\\') {
            if (this.escaped) {
                payloadBytes.add((byte) '\\');
                this.escaped = false;
                return;
            }
            this.escaped = true;
        } else if (this.escaped) {
            // Known escapes map to one byte: \" and \| to themselves, \n, \r and \t to control
            // characters; any other byte keeps the backslash, so "\q" stays two bytes.
            switch (b) {
                case '\"':
                    payloadBytes.add((byte) '\"');
                    break;
                default:
                    payloadBytes.add((byte) '\\');
                    payloadBytes.add(b);
                    String.format("invalid escaped character: '%d', accepted as '\\%d'", Byte.valueOf(b), Byte.valueOf(b));
                    break;
                case '|':
                    payloadBytes.add((byte) '|');
                    break;
                case 'n':
                    payloadBytes.add((byte) '\n');
                    break;
                case 'r':
                    payloadBytes.add((byte) '\r');
                    break;
                case 't':
                    payloadBytes.add((byte) '\t');
                    break;
            }
            this.escaped = false;
        } else {
            payloadBytes.add(b);
        }
    }

    /**
     * Always ends in ERROR; firstExpected only chooses the word first or second in the message
     * text.
     */
    final void handleHeaderless(Boolean firstExpected, byte b) {
        String str;
        Object[] objArr = new Object[3];
        if (b < 32) {
            str = String.format("<0x%02d>", b);
        } else {
            str = new String(new byte[]{b}, charset);
        }
        objArr[0] = str;
        objArr[1] = firstExpected.booleanValue() ? "first" : "second";
        objArr[2] = "is expected";
        setError(String.format("unexpected byte: %s (%s | %s)", objArr));
    }

    final void setError(String format) {
        String.format("parse error: %s", format);
        this.state = ParseState.ERROR;
    }

    private static byte[] toByteArray(List<Byte> list) {
        byte[] bytes = new byte[list.size()];
        int i = 0;
        for (Byte b : list) {
            bytes[i] = b;
            i++;
        }
        return bytes;
    }

    enum ParseState {
        EMPTY,
        ERROR,
        AT_HEADER_END,
        AT_MESSAGE_END,
        HEADER_BAR1,
        HEADER_BAR2,
        HEADER_CHECKSUM_TYPE,
        HEADER_COLON1,
        HEADER_COMMAND_ID,
        HEADER_SEMICOLON,
        HEADER_RESP_MODE_FLAG,
        HEADER_COMMAND_END,
        PAYLOAD,
        CHECKSUM,
        FOOTER_CR,
        FOOTER_LF,
        HEADER_COLON2,
        HEADER_RESPONSE_ID,
        STATUS_OPEN_BRACKET,
        STATUS_CODE,
        STATUS_CLOSE_BRACKET,
        BINARY_DATA,
        HEADER_FIRST_NUM;

    }
}
