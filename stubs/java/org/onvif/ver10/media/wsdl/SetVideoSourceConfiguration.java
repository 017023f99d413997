// Stand-in for the ONVIF client library (trt: http://www.onvif.org/ver10/media/wsdl), written from
// the project's calls and the ONVIF specification.
package org.onvif.ver10.media.wsdl;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import org.onvif.ver10.schema.VideoSourceConfiguration;

/** SetVideoSourceConfiguration. ForcePersistence is required by the schema and goes as false. */
public class SetVideoSourceConfiguration {

    @JacksonXmlProperty(localName = "Configuration")
    private VideoSourceConfiguration configuration;

    @JacksonXmlProperty(localName = "ForcePersistence")
    private boolean forcePersistence;

    public void setConfiguration(VideoSourceConfiguration configuration) {
        this.configuration = configuration;
    }
}
