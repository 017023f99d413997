// Stand-in for the ONVIF client library (tt: http://www.onvif.org/ver10/schema), written from the
// project's calls and the ONVIF specification.
package org.onvif.ver10.schema;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

/** H264Configuration. H264Profile is kept only to be written back as read. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class H264Configuration {

    @JacksonXmlProperty(localName = "GovLength")
    private int govLength;

    @JacksonXmlProperty(localName = "H264Profile")
    private String h264Profile;

    public int getGovLength() {
        return govLength;
    }

    public void setGovLength(int govLength) {
        this.govLength = govLength;
    }
}
