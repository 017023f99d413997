/*
 * Declares the operations a per-brand camera implementation provides, each one addressing the
 * camera by ip with a username and password passed on every call. Image, audio and WDR setters
 * take a CameraValueModel. Stream setup takes ONVIF VideoEncoderConfiguration objects.
 * getCameraOptions returns a CameraOptionsModel describing what the camera lets a caller set.
 */
package net.rendadex.ncm.model;

import java.io.File;
import java.util.List;

import net.rendadex.ncm.Camera;

import org.onvif.ver10.schema.VideoEncoderConfiguration;

public interface CameraConfiguration {
    // basic
    boolean upgradeFirmware(final String ip, final String username, final String password, File file);

    boolean reboot(String ip, String username, String password);

    boolean setToFactoryDefaults(String ip, String username, String password, boolean hardDefault);

    boolean setDateTime(String ip, String username, String password, String ntp);

    boolean setAdminPassword(String ip, String username, String password, String newPassword);

    // image
    boolean setImageOrientation(String ip, String username, String password, CameraValueModel valueModel);

    boolean setSharpness(String ip, String username, String password, CameraValueModel valueModel);

    boolean autoFocus(String ip, String username, String password, CameraValueModel valueModel);

    // audio
    boolean setAudioInput(String ip, String username, String password, CameraValueModel valueModel);

    // wdr
    boolean setWDR(String ip, String username, String password, CameraValueModel valueModel);

    // encoder
    boolean setStreamConfiguration(String ip, String username, String password, final List<VideoEncoderConfiguration> configurationList);

    // get firmware
    String getFirmware(String ip, String username, String password);

    // get camera's options
    CameraOptionsModel getCameraOptions(String ip, String username, String password);

    /**
     * Unlike the other setters this takes a Camera object and an isDhcp flag instead of a
     * CameraValueModel.
     */
    boolean setIpAddress(String ip, String username, String password, boolean isDhcp, Camera camera);
}
