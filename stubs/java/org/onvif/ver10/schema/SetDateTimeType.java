// Stand-in for the ONVIF client library (tt: http://www.onvif.org/ver10/schema), written from the
// project's calls and the ONVIF specification.
package org.onvif.ver10.schema;

import com.fasterxml.jackson.annotation.JsonValue;

public enum SetDateTimeType {
    MANUAL("Manual"),
    NTP("NTP");

    private final String value;

    SetDateTimeType(String value) {
        this.value = value;
    }

    @JsonValue
    public String value() {
        return value;
    }
}
