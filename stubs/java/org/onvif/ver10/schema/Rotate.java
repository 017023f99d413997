// Stand-in for the ONVIF client library (tt: http://www.onvif.org/ver10/schema), written from the
// project's calls and the ONVIF specification.
package org.onvif.ver10.schema;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Rotate {

    @JacksonXmlProperty(localName = "Mode")
    private RotateMode mode;

    @JacksonXmlProperty(localName = "Degree")
    private Integer degree;

    public void setMode(RotateMode mode) {
        this.mode = mode;
    }

    public void setDegree(Integer degree) {
        this.degree = degree;
    }
}
