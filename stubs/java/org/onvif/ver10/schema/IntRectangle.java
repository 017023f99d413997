// Stand-in for the ONVIF client library (tt: http://www.onvif.org/ver10/schema), written from the
// project's calls and the ONVIF specification.
package org.onvif.ver10.schema;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

/** IntRectangle: the Bounds of a video source configuration, all four values as attributes. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IntRectangle {

    @JacksonXmlProperty(localName = "x", isAttribute = true)
    private int x;

    @JacksonXmlProperty(localName = "y", isAttribute = true)
    private int y;

    @JacksonXmlProperty(localName = "width", isAttribute = true)
    private int width;

    @JacksonXmlProperty(localName = "height", isAttribute = true)
    private int height;
}
