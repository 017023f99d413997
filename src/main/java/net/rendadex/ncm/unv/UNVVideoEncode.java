/*
 * Maps the camera's video-encoder configuration reply onto Java objects that Jackson fills through
 * the setters. Response wraps Data, which holds a stream count and an array of VideoEncoderCfg
 * entries. Each entry pairs a StreamID with a VideoStreamCfg that carries the encoding settings
 * and two small sub-configs, VideoSvcCfg and UCodeCfg. Unknown keys are dropped at every level,
 * and every numeric setting is kept as the int the device sends.
 */
package net.rendadex.ncm.unv;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UNVVideoEncode {
    /**
     * Null when the reply has no Response key.
     */
    @JsonAlias("Response")
    private Response response;

    public Response getResponse() {
        return response;
    }

    public void setResponse(Response response) {
        this.response = response;
    }
    /**
     * Response and Data are non-static inner classes that need an enclosing instance.
     * VideoEncoderCfg and the classes after it are static nested classes that can be built with a
     * plain new.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public class Response {

        @JsonAlias("ResponseURL")
        private String responseURL;

        @JsonAlias("Data")
        private Data data;

        public Data getData() {
            return data;
        }

        public void setData(Data data) {
            this.data = data;
        }

        @JsonIgnoreProperties(ignoreUnknown = true)
        public class Data {

            /**
             * The count arrives next to the VideoEncoderCfg array. Nothing checks it against the
             * array's length.
             */
            @JsonAlias("StreamNum")
            private int streamNum;

            /**
             * Entries keep the order they have in the JSON, and the array is null when the key is
             * absent. Find a stream by its streamId, not by its array index.
             */
            @JsonAlias("VideoEncoderCfg")
            private VideoEncoderCfg[] videoEncoderCfg;

            public int getStreamNum() {
                return streamNum;
            }

            public void setStreamNum(int streamNum) {
                this.streamNum = streamNum;
            }

            public VideoEncoderCfg[] getVideoEncoderCfg() {
                return videoEncoderCfg;
            }

            public void setVideoEncoderCfg(VideoEncoderCfg[] videoEncoderCfg) {
                this.videoEncoderCfg = videoEncoderCfg;
            }
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class VideoEncoderCfg {

        /**
         * Identifies which stream this entry configures.
         */
        @JsonAlias("StreamID")
        private int streamId;

        @JsonAlias("VideoStreamCfg")
        private VideoStreamCfg videoStreamCfg;

        public int getStreamId() {
            return streamId;
        }

        public void setStreamId(int streamId) {
            this.streamId = streamId;
        }

        public VideoStreamCfg getVideoStreamCfg() {
            return videoStreamCfg;
        }

        public void setVideoStreamCfg(VideoStreamCfg videoStreamCfg) {
            this.videoStreamCfg = videoStreamCfg;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class VideoStreamCfg {
        /**
         * The enable flag is kept as an int, as sent. A missing key leaves 0.
         */
        @JsonAlias("IsEnable")
        private int isEnable;

        @JsonAlias("EncodeFmt")
        private int encodeFmt;

        /**
         * Uses the Resolution type declared in UNVVideoMode. It is null when the key is missing.
         */
        @JsonAlias("Resolution")
        private UNVVideoMode.Resolution resolution;

        @JsonAlias("BitRate")
        private int bitRate;

        @JsonAlias("FrameRate")
        private int frameRate;

        @JsonAlias("GopType")
        private int gopType;

        /**
         * The accessors are named getiInterval and setiInterval, and Jackson derives the property
         * name from them. Renaming them changes the name written on output, while reading still
         * accepts IInterval through the alias.
         */
        @JsonAlias("IInterval")
        private int iInterval;

        @JsonAlias("Quality")
        private int quality;

        @JsonAlias("EncMode")
        private int encMode;

        @JsonAlias("SmoothValue")
        private int smoothValue;

        /**
         * Both sub-configs are null when their keys are absent. The uCodeCfg accessors follow the
         * same lowercase-prefix naming as iInterval.
         */
        @JsonAlias("VideoSvcCfg")
        private VideoSvcCfg videoSvcCfg;

        @JsonAlias("UCodeCfg")
        private UCodeCfg uCodeCfg;

        public int getIsEnable() {
            return isEnable;
        }

        public void setIsEnable(int isEnable) {
            this.isEnable = isEnable;
        }

        public int getEncodeFmt() {
            return encodeFmt;
        }

        public void setEncodeFmt(int encodeFmt) {
            this.encodeFmt = encodeFmt;
        }

        public UNVVideoMode.Resolution getResolution() {
            return resolution;
        }

        public void setResolution(UNVVideoMode.Resolution resolution) {
            this.resolution = resolution;
        }

        public int getBitRate() {
            return bitRate;
        }

        public void setBitRate(int bitRate) {
            this.bitRate = bitRate;
        }

        public int getFrameRate() {
            return frameRate;
        }

        public void setFrameRate(int frameRate) {
            this.frameRate = frameRate;
        }

        public int getGopType() {
            return gopType;
        }

        public void setGopType(int gopType) {
            this.gopType = gopType;
        }

        public int getiInterval() {
            return iInterval;
        }

        public void setiInterval(int iInterval) {
            this.iInterval = iInterval;
        }

        public int getQuality() {
            return quality;
        }

        public void setQuality(int quality) {
            this.quality = quality;
        }

        public int getEncMode() {
            return encMode;
        }

        public void setEncMode(int encMode) {
            this.encMode = encMode;
        }

        public int getSmoothValue() {
            return smoothValue;
        }

        public void setSmoothValue(int smoothValue) {
            this.smoothValue = smoothValue;
        }

        public VideoSvcCfg getVideoSvcCfg() {
            return videoSvcCfg;
        }

        public void setVideoSvcCfg(VideoSvcCfg videoSvcCfg) {
            this.videoSvcCfg = videoSvcCfg;
        }

        public UCodeCfg getuCodeCfg() {
            return uCodeCfg;
        }

        public void setuCodeCfg(UCodeCfg uCodeCfg) {
            this.uCodeCfg = uCodeCfg;
        }
    }

    /**
     * Holds three int codes, each stored as sent.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class VideoSvcCfg {
        @JsonAlias("Mode")
        private int mode;

        @JsonAlias("DrawFrameMode")
        private int drawFrameMode;

        @JsonAlias("ScaleType")
        private int scaleType;

        public int getMode() {
            return mode;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public int getDrawFrameMode() {
            return drawFrameMode;
        }

        public void setDrawFrameMode(int drawFrameMode) {
            this.drawFrameMode = drawFrameMode;
        }

        public int getScaleType() {
            return scaleType;
        }

        public void setScaleType(int scaleType) {
            this.scaleType = scaleType;
        }
    }

    /**
     * Holds a single Mode code. A missing key leaves 0.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class UCodeCfg {
        @JsonAlias("Mode")
        private int mode;

        public int getMode() {
            return mode;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }
    }

}
