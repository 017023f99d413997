/*
 * Holds a camera's capabilities: choice lists for orientation, WDR, codec and resolution, numeric
 * ranges for sharpness, frame rate, GOP and bit rate, flags for autofocus and audio input, and a
 * sensor count. It is a plain mutable holder with no logic of its own. Each getter hands back the
 * same list object its setter stored, so a change made through either side is seen by the other.
 */
package net.rendadex.ncm.model;

import java.util.ArrayList;
import java.util.List;

public class CameraOptionsModel {
    /**
     * Until a setter runs, every list and the sharpness range are null, autoFocus and audioIn are
     * false and sensorCount is 0, so readers must handle null.
     */
    private ArrayList<String> imageOrientations;
    private ArrayList<String> wdrOptions;
    private CameraNumericValueRangeModel sharpnessRange;
    private ArrayList<List<String>> codecOptions;
    private ArrayList<List<String>> resolutionOptions;
    private ArrayList<CameraNumericValueRangeModel> fpsRangeList;
    private ArrayList<CameraNumericValueRangeModel> gopRangeList;
    private ArrayList<CameraNumericValueRangeModel> bitRateRangeList;
    private boolean autoFocus;
    private boolean audioIn;
    private int sensorCount;

    public ArrayList<String> getImageOrientations() {
        return imageOrientations;
    }

    /**
     * The name is singular, yet it stores the whole list that getImageOrientations returns.
     */
    public void setImageOrientation(ArrayList<String> imageOrientations) {
        this.imageOrientations = imageOrientations;
    }

    public int getSensorCount() {
        return sensorCount;
    }

    public void setSensorCount(int sensorCount) {
        this.sensorCount = sensorCount;
    }

    public void setSharpnessRange(CameraNumericValueRangeModel range) {
        sharpnessRange = range;
    }

    public CameraNumericValueRangeModel getSharpnessRange() {
        return sharpnessRange;
    }

    /**
     * Boolean getters use the has prefix rather than is, so bean-style tools that look for
     * isAutoFocus or getAutoFocus won't see these as properties.
     */
    public boolean hasAutoFocus() {
        return autoFocus;
    }

    public void setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
    }

    public boolean hasAudioIn() {
        return audioIn;
    }

    public void setAudioIn(boolean audioIn) {
        this.audioIn = audioIn;
    }

    public ArrayList<String> getWdrOptions() {
        return wdrOptions;
    }

    public void setWdrOptions(ArrayList<String> wdrOptions) {
        this.wdrOptions = wdrOptions;
    }

    public ArrayList<List<String>> getCodecOptions() {
        return codecOptions;
    }

    public void setCodecOptions(ArrayList<List<String>> codecOptions) {
        this.codecOptions = codecOptions;
    }

    public ArrayList<List<String>> getResolutionOptions() {
        return resolutionOptions;
    }

    public void setResolutionOptions(ArrayList<List<String>> resolutionOptions) {
        this.resolutionOptions = resolutionOptions;
    }

    public ArrayList<CameraNumericValueRangeModel> getGopRangeList() {
        return gopRangeList;
    }

    public void setGopRangeList(ArrayList<CameraNumericValueRangeModel> gopRangeList) {
        this.gopRangeList = gopRangeList;
    }

    public ArrayList<CameraNumericValueRangeModel> getFpsRangeList() {
        return fpsRangeList;
    }

    public void setFpsRangeList(ArrayList<CameraNumericValueRangeModel> fpsRangeList) {
        this.fpsRangeList = fpsRangeList;
    }

    public ArrayList<CameraNumericValueRangeModel> getBitRateRangeList() {
        return bitRateRangeList;
    }

    public void setBitRateRangeList(ArrayList<CameraNumericValueRangeModel> bitrateRangeList) {
        this.bitRateRangeList = bitrateRangeList;
    }
}
