// Stand-in for the ONVIF client library (trt: http://www.onvif.org/ver10/media/wsdl), written from
// the project's calls and the ONVIF specification.
package org.onvif.ver10.media.wsdl;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import org.onvif.ver10.schema.VideoEncoderConfiguration;

public class SetVideoEncoderConfiguration {

    @JacksonXmlProperty(localName = "Configuration")
    private VideoEncoderConfiguration configuration;

    @JacksonXmlProperty(localName = "ForcePersistence")
    private boolean forcePersistence;

    public void setConfiguration(VideoEncoderConfiguration configuration) {
        this.configuration = configuration;
    }

    public void setForcePersistence(boolean forcePersistence) {
        this.forcePersistence = forcePersistence;
    }
}
