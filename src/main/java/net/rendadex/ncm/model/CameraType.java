/*
 * Lists the camera kinds. Only Nexcom carries a CameraConfiguration, a single instance built with
 * the enum and shared, so getCameraConfiguration returns null for every other kind.
 */
package net.rendadex.ncm.model;

import net.rendadex.ncm.Nexcom.NexcomConfiguration;

public enum CameraType {
    Unknown, DC, DCEncoder, UNV, Onvif, Hikvision, W4N, Nexcom(new NexcomConfiguration());

    private final CameraConfiguration cameraConfiguration;

    CameraType() {
        cameraConfiguration = null;
    }

    CameraType(CameraConfiguration configuration) {
        cameraConfiguration = configuration;
    }

    public CameraConfiguration getCameraConfiguration() {
        return cameraConfiguration;
    }

    public static CameraType getCameraType(String type) {
        CameraType result;
        try {
            // valueOf is exact and case-sensitive and throws on an unknown or null name; each such
            // case falls back to Unknown.
            result = CameraType.valueOf(type);
        } catch (Exception ex) {
            result = CameraType.Unknown;
        }
        return result;
    }
}
