/*
 * Holds four stream settings as strings fixed by the constructor, plus a channel string that is
 * set separately. Values are stored and returned as given, without parsing or validation.
 */
package net.rendadex.ncm.Dynacolor;

public class StreamConfigModel {

    private String resolution;

    private String gop;

    private String fps;

    private String bitRate;

    /**
     * The constructor does not assign this, so it stays null until setDecEncChannel is called.
     */
    private String decEncChannel;

    public StreamConfigModel(String resolution, String gop, String fps, String bitRate) {
        this.resolution = resolution;
        this.gop = gop;
        this.fps = fps;
        this.bitRate = bitRate;
    }

    public String getResolution() {
        return resolution;
    }

    public String getGop() {
        return gop;
    }

    public String getFps() {
        return fps;
    }

    public String getBitRate() {
        return bitRate;
    }

    public String getDecEncChannel() {
        return decEncChannel;
    }

    public void setDecEncChannel(String _decEncChannel) {
        this.decEncChannel = _decEncChannel;
    }
}
