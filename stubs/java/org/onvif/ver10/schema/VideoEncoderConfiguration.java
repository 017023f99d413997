// Stand-in for the ONVIF client library (tt: http://www.onvif.org/ver10/schema), written from the
// project's calls and the ONVIF specification.
package org.onvif.ver10.schema;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

/**
 * VideoEncoderConfiguration. Name, Multicast and SessionTimeout are kept only so that a
 * configuration read from the device goes back whole in SetVideoEncoderConfiguration.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoEncoderConfiguration {

    /**
     * Unlike the library class, there is no MPEG4 element, and Name has no getter or setter.
     */
    @JacksonXmlProperty(localName = "token", isAttribute = true)
    private String token;

    @JacksonXmlProperty(localName = "Name")
    private String name;

    @JacksonXmlProperty(localName = "UseCount")
    private int useCount;

    @JacksonXmlProperty(localName = "Encoding")
    private VideoEncoding encoding;

    @JacksonXmlProperty(localName = "Resolution")
    private VideoResolution resolution;

    @JacksonXmlProperty(localName = "Quality")
    private float quality;

    @JacksonXmlProperty(localName = "RateControl")
    private VideoRateControl rateControl;

    @JacksonXmlProperty(localName = "H264")
    private H264Configuration h264;

    /**
     * An untyped Jackson tree, where the library uses a multicast configuration class.
     */
    @JacksonXmlProperty(localName = "Multicast")
    private JsonNode multicast;

    /**
     * A plain string, where the library holds a duration.
     */
    @JacksonXmlProperty(localName = "SessionTimeout")
    private String sessionTimeout;

    public int getUseCount() {
        return useCount;
    }

    public void setUseCount(int useCount) {
        this.useCount = useCount;
    }

    public VideoEncoding getEncoding() {
        return encoding;
    }

    public void setEncoding(VideoEncoding encoding) {
        this.encoding = encoding;
    }

    public VideoResolution getResolution() {
        return resolution;
    }

    public void setResolution(VideoResolution resolution) {
        this.resolution = resolution;
    }

    public float getQuality() {
        return quality;
    }

    public void setQuality(float quality) {
        this.quality = quality;
    }

    public VideoRateControl getRateControl() {
        return rateControl;
    }

    public void setRateControl(VideoRateControl rateControl) {
        this.rateControl = rateControl;
    }

    public H264Configuration getH264() {
        return h264;
    }

    public void setH264(H264Configuration h264) {
        this.h264 = h264;
    }
}
