/*
 * Extends the ONVIF video encoder configuration with a quality label and a smart GOP value. These
 * start as an empty string and zero until a setter changes them.
 */
package net.rendadex.ncm.model;

import org.onvif.ver10.schema.VideoEncoderConfiguration;

public class StreamConfigurationModel extends VideoEncoderConfiguration {
    
    private String qualityString = "";
    private int smartGop = 0;

    public String getQualityString() {
        return qualityString;
    }

    public void setQualityString(String qualityString) {
        this.qualityString = qualityString;
    }

    public int getSmartGop() {
        return smartGop;
    }

    public void setSmartGop(int smartGop) {
        this.smartGop = smartGop;
    }
}
