/*
 * Status numbers from message headers; parseStatusCode scans values() for the matching code and
 * falls back to INVALID_STATUS_CODE (-1) for any number not listed.
 */
package com.solvilio.dataman.sdk;

enum StatusCode {
    INVALID_STATUS_CODE(-1),
    NO_ERROR(0),
    READ_STRING(1),
    AUTO_RESPONSE(2),
    XML_RESULT(3),
    XML_STATISTICS(4),
    IMAGE(5),
    IMAGE_GRAPHICS(6),
    TRAINIG_RESULT(7),
    AUTO_TRAIN_BRIGHT(8),
    AUTO_TRAIN_STRING(9),
    CODE_QUALITY_DATA(10),
    AUTO_TRAIN_FOCUS(11),
    STATUS_EVENT(12),
    UNDEFINED_ERROR(100),
    INVALID_COMMAND(101),
    INVALID_PARAM_OR_MISSING_FEATURE(102),
    INCORRECT_CHECKSUM(103),
    PARAMETER_REJECTED(104),
    READER_OFFLINE(105);

    int code;

    StatusCode(int code) {
        this.code = code;
    }
}
