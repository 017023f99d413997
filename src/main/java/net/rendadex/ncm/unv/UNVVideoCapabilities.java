/*
 * Binds the camera's video-capability reply, which is a list of video modes held as
 * UNVVideoMode.VideoModeInfo entries. It also answers which frame rate the camera lists for a
 * given "WIDTHxHEIGHT" resolution, falling back to 30.
 */
package net.rendadex.ncm.unv;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UNVVideoCapabilities {
    @JsonAlias("Response")
    private Response response;

    public Response getResponse() {
        return response;
    }

    public void setResponse(Response response) {
        this.response = response;
    }

    /**
     * Splits the string at "x" into width and height, then scans the mode list in order and
     * returns the frame rate of the first entry with the same width and height. For example,
     * "1920x1080" gives width 1920 and height 1080. Without a match, the result is 30. Text that
     * is not a number on either side makes parseInt throw NumberFormatException.
     */
    public int getFpsForResolution(String desiredResolution) {
        // Strings without a lowercase "x", such as "1920X1080", return 30 without reading the
        // response.
        if (!desiredResolution.contains("x")) {
            return 30;
        }
        int resWidth = Integer.parseInt(desiredResolution.split("x")[0]);
        int resHeight = Integer.parseInt(desiredResolution.split("x")[1]);
        // Requires the response, its Data and the mode list to be set, so call this only after
        // deserialization has filled them.
        for (int i = 0; i < response.getData().getVideoModeInfoList().length; i++) {
            Integer height = response.getData().getVideoModeInfoList()[i].getResolution().getHeight();
            Integer width = response.getData().getVideoModeInfoList()[i].getResolution().getWidth();
            if (resHeight == height && resWidth == width) {
                return response.getData().getVideoModeInfoList()[i].getFrameRate();
            }
        }
        return 30;
    }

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

            @JsonAlias("VideoModeInfoList")
            private UNVVideoMode.VideoModeInfo[] videoModeInfoList;

            public UNVVideoMode.VideoModeInfo[] getVideoModeInfoList() {
                return videoModeInfoList;
            }

            public void setVideoModeInfoList(UNVVideoMode.VideoModeInfo[] videoModeInfoList) {
                this.videoModeInfoList = videoModeInfoList;
            }
        }
    }
}
