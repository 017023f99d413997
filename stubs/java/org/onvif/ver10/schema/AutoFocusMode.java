// Stand-in for the ONVIF client library (tt: http://www.onvif.org/ver10/schema), written from the
// project's calls and the ONVIF specification.
package org.onvif.ver10.schema;

import com.fasterxml.jackson.annotation.JsonValue;

public enum AutoFocusMode {
    AUTO("AUTO"),
    MANUAL("MANUAL");

    private final String value;

    AutoFocusMode(String value) {
        this.value = value;
    }

    @JsonValue
    public String value() {
        return value;
    }
}
