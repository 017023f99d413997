// Stand-in for the ONVIF client library (tt: http://www.onvif.org/ver10/schema), written from the
// project's calls and the ONVIF specification.
package org.onvif.ver10.schema;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

/** Capabilities: the service addresses (XAddr) of the media, imaging and PTZ services. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Capabilities {

    @JacksonXmlProperty(localName = "Imaging")
    private ImagingCapabilities imaging;

    @JacksonXmlProperty(localName = "Media")
    private MediaCapabilities media;

    @JacksonXmlProperty(localName = "PTZ")
    private PTZCapabilities ptz;

    public ImagingCapabilities getImaging() {
        return imaging;
    }

    public MediaCapabilities getMedia() {
        return media;
    }

    public PTZCapabilities getPTZ() {
        return ptz;
    }
}
