/*
 * Holds four integer picture settings fixed at construction and a channel number that can be
 * changed afterwards. The getters return the stored values as given, with no range checks.
 */
package net.rendadex.ncm.Dynacolor;

public class EncoderVideoConfigModel {

    private int brightness;

    private int contrast;

    private int saturation;

    private int hue;

    /**
     * The constructor leaves this unset, so it reads 0 until setChannel is called.
     */
    private int channel;

    public EncoderVideoConfigModel(int brightness, int contrast, int saturation, int hue) {

        this.brightness = brightness;
        this.contrast = contrast;
        this.saturation = saturation;
        this.hue = hue;
    }

    public int getBrightness() {
        return brightness;
    }

    public int getContrast() {
        return contrast;
    }

    public int getSaturation() {
        return saturation;
    }

    public int getHue() {
        return hue;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int _channel) {
        channel = _channel;
    }
}
