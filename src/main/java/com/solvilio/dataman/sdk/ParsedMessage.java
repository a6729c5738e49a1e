/*
 * One decoded frame: ids default to -1 and status to NO_ERROR, with a text payload and a stream
 * for counted binary data.
 */
package com.solvilio.dataman.sdk;

import java.io.ByteArrayOutputStream;

final class ParsedMessage {
    int commandId = -1;
    int messageType = MessageType.DEFAULT;
    int responseMode = MessageType.DEFAULT;
    int headerFlag = HeaderFlags.DEFAULT;
    int responseId = -1;
    StatusCode status = StatusCode.NO_ERROR;
    String payload = "";
    ByteArrayOutputStream payloadStream = new ByteArrayOutputStream();

    ParsedMessage() {
    }
}
