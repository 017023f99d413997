/*
 * Carries one setting value for the CameraConfiguration setters that take it, with slots for an
 * int, a string, an enabled flag and a sensor count. Which slots are read depends on the
 * implementation called. Unset fields stay 0, false or null.
 */
package net.rendadex.ncm.model;

public class CameraValueModel {

    private int intValue;
    private int sensorCount;
    private boolean enabled;
    private String stringValue;

    public String getStringValue() {
        return stringValue;
    }

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }

    public int getSensorCount() {
        return sensorCount;
    }

    public void setSensorCount(int sensorCount) {
        this.sensorCount = sensorCount;
    }

    public int getIntValue() {
        return intValue;
    }

    public void setIntValue(int intValue) {
        this.intValue = intValue;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
