// Stand-in for the ONVIF client library (tt: http://www.onvif.org/ver10/schema), written from the
// project's calls and the ONVIF specification.
package org.onvif.ver10.schema;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoSourceConfigurationExtension {

    @JacksonXmlProperty(localName = "Rotate")
    private Rotate rotate;

    public void setRotate(Rotate rotate) {
        this.rotate = rotate;
    }
}
