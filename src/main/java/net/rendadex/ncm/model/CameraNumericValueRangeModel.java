package net.rendadex.ncm.model;

/**
 * A numeric range a camera reports for a setting, from low to high.
 */
public class CameraNumericValueRangeModel {
    private int low;
    private int high;

    public CameraNumericValueRangeModel() {
    }

    public CameraNumericValueRangeModel(int low, int high) {
        this.low = low;
        this.high = high;
    }

    public int getLow() {
        return low;
    }

    public void setLow(int low) {
        this.low = low;
    }

    public int getHigh() {
        return high;
    }

    public void setHigh(int high) {
        this.high = high;
    }
}
