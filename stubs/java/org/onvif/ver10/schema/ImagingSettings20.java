// Stand-in for the ONVIF client library (tt: http://www.onvif.org/ver10/schema), written from the
// project's calls and the ONVIF specification.
package org.onvif.ver10.schema;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

/** ImagingSettings20: only Focus, Sharpness and WideDynamicRange, in the schema's order. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ImagingSettings20 {

    @JacksonXmlProperty(localName = "Focus")
    private FocusConfiguration20 focus;

    @JacksonXmlProperty(localName = "Sharpness")
    private Float sharpness;

    @JacksonXmlProperty(localName = "WideDynamicRange")
    private WideDynamicRange20 wideDynamicRange;

    public void setFocus(FocusConfiguration20 focus) {
        this.focus = focus;
    }

    public void setSharpness(Float sharpness) {
        this.sharpness = sharpness;
    }

    public WideDynamicRange20 getWideDynamicRange() {
        return wideDynamicRange;
    }

    public void setWideDynamicRange(WideDynamicRange20 wideDynamicRange) {
        this.wideDynamicRange = wideDynamicRange;
    }
}
