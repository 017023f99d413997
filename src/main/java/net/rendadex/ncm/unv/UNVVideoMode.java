package net.rendadex.ncm.unv;

import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Mapping for a video-mode reply: Response, then Data holding one video mode. VideoModeInfo and
 * Resolution are static so the capability and encoding mappings can use them as array elements
 * and nested values.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UNVVideoMode {
    @JsonAlias("Response")
    private Response response;

    public Response getResponse() {
        return response;
    }

    public void setResponse(Response response) {
        this.response = response;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public class Response {

        @JsonAlias("Data")
        private VideoModeInfo videoModeInfo;

        public VideoModeInfo getVideoModeInfo() {
            return videoModeInfo;
        }

        public void setVideoModeInfo(VideoModeInfo videoModeInfo) {
            this.videoModeInfo = videoModeInfo;
        }
    }

    /**
     * The mode is written back whole, so the keys are kept as the device names them and every key
     * not mapped here is kept in otherFields and written back unchanged.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class VideoModeInfo {

        @JsonProperty("Resolution")
        private Resolution resolution;

        @JsonProperty("FrameRate")
        private int frameRate;

        private Map<String, Object> otherFields = new LinkedHashMap<>();

        public Resolution getResolution() {
            return resolution;
        }

        public void setResolution(Resolution resolution) {
            this.resolution = resolution;
        }

        public int getFrameRate() {
            return frameRate;
        }

        public void setFrameRate(int frameRate) {
            this.frameRate = frameRate;
        }

        @JsonAnyGetter
        public Map<String, Object> getOtherFields() {
            return otherFields;
        }

        @JsonAnySetter
        public void setOtherField(String key, Object value) {
            otherFields.put(key, value);
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Resolution {

        @JsonProperty("Width")
        private int width;

        @JsonProperty("Height")
        private int height;

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }
}
