/*
 * Drives a network camera's CGI interface. Setter methods turn model values into path=value pairs,
 * join them into one URL-encoded query with prepMessageValues, send it with sendMessage, read the
 * reply back through getNodeValue and report success as a boolean. File transfers and password
 * initialisation go straight through cgiRequest to fixed CGI endpoints. getCameraOptions runs a
 * chain of read-only Get and GetRange queries and fills a CameraOptionsModel whose labels are the
 * ones the setters later accept, with DAYNIGHT_OPTIONS and CODEC_OPTIONS translating between
 * display labels and camera values in both directions. Failures are caught inside the methods that
 * contact the camera, logged, and turned into false, an empty string or null rather than thrown.
 */
package net.rendadex.ncm.GBT;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import net.rendadex.ncm.Camera;
import net.rendadex.ncm.OnvifInterface;
import net.rendadex.ncm.model.CameraConfiguration;
import net.rendadex.ncm.model.CameraNumericValueRangeModel;
import net.rendadex.ncm.model.CameraOptionsModel;
import net.rendadex.ncm.model.CameraValueModel;
import net.rendadex.ncm.model.CgiMessageType;
import net.rendadex.ncm.model.StreamConfigurationModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GBTConfiguration implements CameraConfiguration {
    private static final Logger log = LoggerFactory.getLogger(GBTConfiguration.class);
    /**
     * The audio setters compare the reply against this marker at index 0 to confirm that the
     * camera accepted a parameter.
     */
    private final String VALUE_ACCEPTED = "ok";
    private final String VALUE_ERROR = "error";

    /**
     * Maps the day/night labels shown to the user to the camera's values. setDayNight looks up by
     * label and getDayNightOptions reverses the lookup with getKeyByValue, so each value must stay
     * unique for the reverse lookup to be unambiguous.
     */
    private final Map<String, String> DAYNIGHT_OPTIONS = new HashMap<String, String>() {
        {
            put("Auto", "auto");
            put("Day", "force_day");
            put("Night", "force_night");
            put("Schedule", "user_define");
        }
    };
    /**
     * Maps codec labels from the stream model to camera codec names. setStreamConfiguration
     * lowercases labels that are not listed, while getStreamSettings turns camera codecs that are
     * not listed into null.
     */
    private final Map<String, String> CODEC_OPTIONS = new HashMap<String, String>() {
        {
            put("MJPEG", "jpeg");
            put("H.264", "h264");
            put("H.265", "h265");

        }
    };

    /**
     * Reverse lookup by linear scan: returns the first key whose value equals value, or null when
     * none does. Objects.equals lets a null value match a null entry. With a HashMap, "first"
     * follows hash order, which only matters if two keys share a value.
     */
    public static <T, E> T getKeyByValue(Map<T, E> map, E value) {
        for (Map.Entry<T, E> entry : map.entrySet()){
            if (Objects.equals(value, entry.getValue())){
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Joins the pairs into one query string, URL-encoding values but not keys, and writes a null
     * value as the bare key. For example {a=on, b=null} yields "a=on&b" or "b&a=on", because
     * HashMap iteration order is unspecified, so callers must not depend on parameter order. An
     * empty map gives an empty string, and the one-argument URLEncoder.encode uses the platform
     * default charset.
     */
    private String prepMessageValues(Map<String, String> pathValuePairs) {
        String messageValues = "";

        for (Map.Entry<String, String> entry : pathValuePairs.entrySet()) {
            if (!messageValues.isEmpty()) {
                messageValues += "&";
            }

            if (entry.getValue() != null) {
                messageValues += String.format("%s=%s", entry.getKey(), URLEncoder.encode(entry.getValue()));
            } else {
                messageValues += entry.getKey();
            }
        }

        return messageValues;
    }

    @Override
    public boolean uploadFile(String ip, String user, String pass, File selectedFile) {
        try {
            String returnData = "";

            // The endpoint is chosen by file extension, case-insensitively: .tgz goes to the
            // restore endpoint and .bin to the update endpoint. Any other file is rejected before
            // a request is made.
            if (selectedFile.getName().toLowerCase().endsWith(".tgz")) {
                returnData = cgiRequest.Post(ip, "/bin/restore.cgi", user, pass, "", selectedFile);
            }
            else if (selectedFile.getName().toLowerCase().endsWith(".bin")) {
                returnData = cgiRequest.Post(ip, "/bin/update.cgi", user, pass, "", selectedFile);
            }
            else {
                log.info("The selected file type is not supported: " + selectedFile.getName());
                return false;
            }

            // Failure is recognised either by an "Error:" prefix or by a reply that mentions the
            // upgrade-failure page; any other reply counts as success.
            if (returnData.startsWith("Error:") || returnData.toLowerCase().contains("upgradefail.html")) {
                return false;
            }

            return true;
        } catch (Exception ex) {
            log.error(ex.getMessage());
            return false;
        }
    }

    @Override
    public boolean downloadConfigFile(String ip, String user, String pass, File destination) {
        try {
            String returnData = "";
            // The request writes the backup into destination; only an "Error:" prefix in the
            // returned text marks failure.
            returnData = cgiRequest.Get(ip, "/bin/backup.cgi", user, pass, destination);

            if (returnData.startsWith("Error:")) {
                return false;
            }

            return true;
        } catch (Exception ex) {
            log.error(ex.getMessage());
            return false;
        }
    }

    @Override
    public boolean reboot(String ip, String user, String pass) {
        try {
            // The message is the path followed by "=on". The reboot counts as accepted only if the
            // reply echoes "on" for that path, compared case-insensitively.
            String parameterValue = "=on";
            ObjectNode jsonNode = sendMessage(ip, CgiMessageType.Set, ApiPath.SystemActionReboot.path + parameterValue, user, pass);
            if (getNodeValue(jsonNode, ApiPath.SystemActionReboot.path).equalsIgnoreCase("on")) {
                return true;
            }

            return false;
        } catch (Exception ex) {
            log.error(ex.getMessage());
            return false;
        }
    }

    @Override
    public boolean setToFactoryDefaults(String ip, String user, String pass, boolean hardDefault) {
        try {
            // hardDefault selects the hardware default path, otherwise the software default path
            // is used; both are triggered and verified the same way as reboot.
            String valuePath = hardDefault ? ApiPath.SystemActionHwDefault.path : ApiPath.SystemActionSwDefault.path;
            String parameterValue = "=on";
            ObjectNode jsonNode = sendMessage(ip, CgiMessageType.Set, valuePath + parameterValue, user, pass);
            if (getNodeValue(jsonNode, valuePath).equalsIgnoreCase("on")) {
                return true;
            }

            return false;
        } catch (Exception ex) {
            log.error(ex.getMessage());
            return false;
        }
    }

    @Override
    public boolean setDateTime(String ip, String user, String pass, String ntp) {
        try {
            Map<String, String> pathValuePairs = new HashMap<>();
            String messageValues = "";
            ObjectNode jsonNode = null;
            // The POSIX time zone string is derived from the JVM default time zone, so the camera
            // is set to the zone of the machine running this code.
            String posixTz = OnvifInterface.getPosixSpecFor(TimeZone.getDefault());

            // Set ntp vs manual datetime
            if (ntp == null) {
                // Without an NTP server the camera is put in manual mode and given the current
                // local time as "yyyy-MM-dd HH:mm:ss", formatted in the JVM default zone.
                pathValuePairs.put(ApiPath.SystemDatetimeMode.path, "manual");
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                pathValuePairs.put(ApiPath.SystemDatetimeManual.path, dateFormat.format(new Date()));
            } else {
                // With a server given, datetime mode becomes ntp, the NTP mode is set to manual,
                // and ntp is sent as the server address.
                pathValuePairs.put(ApiPath.SystemDatetimeMode.path, "ntp");
                pathValuePairs.put(ApiPath.SystemNtpMode.path, "manual");
                pathValuePairs.put(ApiPath.SystemNtpManualAddress.path, ntp);
            }

            // Set Posix timezone
            pathValuePairs.put(ApiPath.SystemDatetimePosixtime.path, posixTz);
            pathValuePairs.put(ApiPath.SystemDatetimeZonemode.path, "posix");

            // Prep message values
            messageValues = prepMessageValues(pathValuePairs);

            // Send message
            jsonNode = sendMessage(ip, CgiMessageType.Set, messageValues, user, pass);

            // Validate and return
            for (Map.Entry<String, String> entry : pathValuePairs.entrySet()) {
                // Unlike most setters here, each echoed value must equal the value that was sent,
                // ignoring case; a single mismatch makes the whole call return false.
                if (!getNodeValue(jsonNode, entry.getKey()).equalsIgnoreCase(entry.getValue())) {
                    return false;
                }
            }

            return true;
        } catch (Exception ex) {
            log.error(ex.getMessage());
            return false;
        }
    }

    /**
     * Posts the password as a form-encoded pwd field to the init endpoint, using the same value as
     * the login password. Success requires that the reply does not start with "Error:" and
     * contains the confirmation text.
     */
    private boolean initAdminPassword(String ip, String user, String pass){
        try{
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            String returnData = cgiRequest.Post(ip, "/cgi-bin/initpwd.cgi?", user, pass, "pwd=" + URLEncoder.encode(pass), null , headers);

            if (returnData.startsWith("Error:") || !returnData.contains("Password has been initialized")) {
                return false;
            }

            return true;
        }catch (Exception ex) {
            log.error(ex.getMessage());
            return false;
        }
    }

    @Override
    public boolean setAdminPassword(String ip, String user, String pass, String newPass) {
        try {
            // The new password is URL-encoded in the message but compared unencoded, ignoring
            // case, with the value echoed in the reply.
            ObjectNode jsonNode = sendMessage(ip, CgiMessageType.Set, String.format("%s=%s", ApiPath.AccountAdminPassword.path, URLEncoder.encode(newPass)), user, pass);
            if (getNodeValue(jsonNode, ApiPath.AccountAdminPassword.path).equalsIgnoreCase(newPass)) {
                return true;
            }

            return false;
        } catch (Exception ex) {
            // An exception message containing "404" switches to initAdminPassword, which uses
            // newPass both to log in and as the value to set.
            if(ex.getMessage().contains("404")){
                return initAdminPassword(ip, user, newPass);
            }
            log.error(ex.getMessage());
            return false;
        }
    }

    @Override
    public boolean setImageOrientation(String ip, String user, String pass, CameraValueModel cameraOrientation) {
        try {
            Map<String, String> pathValuePairs = new HashMap<>();
            String messageValues = "";

            // Set value paths
            for (int i = 1; i <= cameraOrientation.getSensorCount(); i++) {
                // Each label is matched by substring, so one label sets all three flags per
                // sensor. For example, "Corridor and Flip" gives mirror off, flip on, rotate on,
                // and "Normal" turns all three off. These labels are the ones built by
                // getImageOrientationOptions.
                pathValuePairs.put(ApiPath.ImageMirror.getPath(i), cameraOrientation.getStringValue().toLowerCase().contains("mirror") ? "on" : "off");
                pathValuePairs.put(ApiPath.ImageFlip.getPath(i), cameraOrientation.getStringValue().toLowerCase().contains("flip") ? "on" : "off");
                pathValuePairs.put(ApiPath.ImageRotate.getPath(i), cameraOrientation.getStringValue().toLowerCase().contains("corridor") ? "on" : "off");
            }

            // Prep message values
            messageValues = prepMessageValues(pathValuePairs);

            // Send message
            ObjectNode jsonNode = sendMessage(ip, CgiMessageType.Set, messageValues, user, pass);

            // validate and return
            for (Map.Entry<String, String> entry : pathValuePairs.entrySet()) {
                // Validation only requires each sent path to appear with a non-null value in the
                // reply; the values themselves are not compared.
                if (getNodeValue(jsonNode, entry.getKey()) == null) {
                    return false;
                }
            }

            return true;
        } catch (Exception ex) {
            log.error(ex.getMessage());
            return false;
        }
    }

    @Override
    public boolean setSharpness(String ip, String user, String pass, CameraValueModel sharpness) {
        try {
            Map<String, String> pathValuePairs = new HashMap<>();
            String messageValues = "";

            // Set value paths
            for (int i = 1; i <= sharpness.getSensorCount(); i++) {
                // The path is used as a format pattern filled with the sensor index, and the same
                // integer value is written for every sensor.
                pathValuePairs.put(String.format(ApiPath.ImageSharpness.path, i), Integer.toString(sharpness.getIntValue()));
            }

            // Prep message values
            messageValues = prepMessageValues(pathValuePairs);

            // Send message
            ObjectNode jsonNode = sendMessage(ip, CgiMessageType.Set, messageValues, user, pass);

            // validate and return
            for (Map.Entry<String, String> entry : pathValuePairs.entrySet()) {
                if (getNodeValue(jsonNode, entry.getKey()) == null) {
                    return false;
                }
            }

            return true;
        } catch (Exception ex) {
            log.error(ex.getMessage());
            return false;
        }
    }

    @Override
    public boolean autoFocus(String ip, String user, String pass, CameraValueModel sensors) {
        try {
            Map<String, String> pathValuePairs = new HashMap<>();
            String messageValues = "";

            // Set value paths
            for (int i = 1; i <= sensors.getSensorCount(); i++) {
                // "AF" is written as the lens action for every sensor, so all sensors are asked to
                // focus in one request.
                pathValuePairs.put(ApiPath.LensAction.getPath(i), "AF");
            }

            // Prep message values
            messageValues = prepMessageValues(pathValuePairs);

            // Send message
            ObjectNode jsonNode = sendMessage(ip, CgiMessageType.Set, messageValues, user, pass);

            // validate and return
            for (Map.Entry<String, String> entry : pathValuePairs.entrySet()) {
                if (getNodeValue(jsonNode, entry.getKey()) == null) {
                    return false;
                }
            }

            return true;
        } catch (Exception ex) {
            log.error(ex.getMessage());
            return false;
        }
    }

    @Override
    public boolean setAudioInput(String ip, String user, String pass, CameraValueModel audioValue) {
        try {
            String value = audioValue.isEnabled() ? "on" : "off";
            // The same on/off value goes to both the general audio-in path and the camera-1 path.
            // When audio is enabled with level label "High", both level paths are appended with
            // "high"; when it is disabled, no level is sent.
            String messageValues = String.format("%s=%s", ApiPath.EncodeAudioIn.path, value);
            messageValues = String.format("%s&%s=%s", messageValues, ApiPath.EncodeCam1AudioIn.path, value);

            if (audioValue.isEnabled()) {
                messageValues = String.format("%s&%s=%s", messageValues, ApiPath.EncodeAudioInLevel.path, audioValue.getStringValue().toLowerCase());
                messageValues = String.format("%s&%s=%s", messageValues, ApiPath.EncodeCam1AudioInLevel.path, audioValue.getStringValue().toLowerCase());
            }

            ObjectNode jsonNode = sendMessage(ip, CgiMessageType.Set, messageValues, user, pass, false);

            String[] valuePaths = {ApiPath.EncodeAudioIn.path, ApiPath.EncodeCam1AudioIn.path};
            // Both paths are checked twice: first that the reply marks them with "ok" at index 0,
            // then that index 1 holds the on/off value that was sent. Either check failing returns
            // false.
            if (!nodeValueCheck(jsonNode, valuePaths, VALUE_ACCEPTED, 0)) {
                return false;
            }

            if (!nodeValueCheck(jsonNode, valuePaths, value, 1)) {
                return false;
            }

            return true;
        } catch (Exception ex) {
            log.error(ex.getMessage());
            return false;
        }
    }

    @Override
    public boolean setAudioOutput(String ip, String user, String pass, CameraValueModel audioValue) {
        try {
            String value = audioValue.isEnabled() ? "on" : "off";
            // Works the same way as setAudioInput, but on the audio-out paths, with the same
            // two-stage check.
            String messageValues = String.format("%s=%s", ApiPath.EncodeAudioOut.path, value);
            messageValues = String.format("%s&%s=%s", messageValues, ApiPath.EncodeCam1AudioOut.path, value);

            if (audioValue.isEnabled()) {
                messageValues = String.format("%s&%s=%s", messageValues, ApiPath.EncodeAudioOutLevel.path, audioValue.getStringValue().toLowerCase());
                messageValues = String.format("%s&%s=%s", messageValues, ApiPath.EncodeCam1AudioOutLevel.path, audioValue.getStringValue().toLowerCase());
            }

            ObjectNode jsonNode = sendMessage(ip, CgiMessageType.Set, messageValues, user, pass, false);

            String[] valuePaths = {ApiPath.EncodeAudioOut.path, ApiPath.EncodeCam1AudioOut.path};
            if (!nodeValueCheck(jsonNode, valuePaths, VALUE_ACCEPTED, 0)) {
                return false;
            }

            if (!nodeValueCheck(jsonNode, valuePaths, value, 1)) {
                return false;
            }

            return true;
        } catch (Exception ex) {
            log.error(ex.getMessage());
            return false;
        }
    }

    @Override
    public boolean setWDR(String ip, String user, String pass, CameraValueModel wdrValue) {
        try {
            Map<String, String> pathValuePairs = new HashMap<>();
            String messageValues = "";

            // Set value paths
            for (int i = 1; i <= wdrValue.getSensorCount(); i++) {
                // One WDR label is written, lowercased, to the general, day and night WDR paths of
                // each sensor; getWdrRange offers the capitalised form of these values.
                pathValuePairs.put(ApiPath.ImageWdr.getPath(i), wdrValue.getStringValue().toLowerCase());
                pathValuePairs.put(ApiPath.ImageDayWdr.getPath(i), wdrValue.getStringValue().toLowerCase());
                pathValuePairs.put(ApiPath.ImageNightWdr.getPath(i), wdrValue.getStringValue().toLowerCase());
            }

            // Prep message values
            messageValues = prepMessageValues(pathValuePairs);

            // Send message
            ObjectNode jsonNode = sendMessage(ip, CgiMessageType.Set, messageValues, user, pass);

            // validate and return
            for (Map.Entry<String, String> entry : pathValuePairs.entrySet()) {
                if (getNodeValue(jsonNode, entry.getKey()) == null) {
                    return false;
                }
            }

            return true;
        } catch (Exception ex) {
            log.error(ex.getMessage());
            return false;
        }
    }

    @Override
    public boolean setStreamConfiguration(String ip, String user, String pass, List<StreamConfigurationModel> videoConfigurations) {
        try {
            Map<String, String> pathValuePairs = new HashMap<>();
            String messageValues = "";

            // Set value paths
            for (int cam = 1; cam <= videoConfigurations.get(0).getUseCount(); cam++) {
                for (int i = 0; i < videoConfigurations.size(); i++) {
                    // Resolution is sent as width x height, so 1920 by 1080 becomes "1920x1080".
                    String resolution = String.format("%dx%d", videoConfigurations.get(i).getResolution().getWidth(), videoConfigurations.get(i).getResolution().getHeight());
                    // Codec labels are translated through CODEC_OPTIONS, so "H.264" becomes
                    // "h264"; a label that is not listed is sent lowercased.
                    String codec = CODEC_OPTIONS.get(videoConfigurations.get(i).getEncoding().value());

                    if (codec == null) {
                        codec = videoConfigurations.get(i).getEncoding().value().toLowerCase();
                    }

                    pathValuePairs.put(ApiPath.EncodeStreamCodec.getPath(cam, i+1), codec);
                    pathValuePairs.put(ApiPath.EncodeStreamResolution.getPath(cam, i+1), resolution);
                    pathValuePairs.put(ApiPath.EncodeStreamFps.getPath(cam, i+1), Integer.toString(videoConfigurations.get(i).getRateControl().getFrameRateLimit()));

                    // A non-empty quality string selects quality-based control, and only otherwise
                    // is the bitrate limit sent, so a single stream never gets both.
                    if(!videoConfigurations.get(i).getQualityString().isEmpty()) {
                        pathValuePairs.put(ApiPath.EncodeStreamQuality.getPath(cam, i+1), videoConfigurations.get(i).getQualityString());
                    }
                    else {
                        pathValuePairs.put(ApiPath.EncodeStreamBitrate.getPath(cam, i+1), Integer.toString(videoConfigurations.get(i).getRateControl().getBitrateLimit()));
                    }

                    // A positive smart GOP value turns smart GOP on and is sent as its maximum.
                    // With smart GOP off, the plain GOP length is sent only when H.264 settings
                    // are present; otherwise no GOP value is written.
                    boolean smartGopEnabled = videoConfigurations.get(i).getSmartGop() > 0;
                    pathValuePairs.put(ApiPath.EncodeStreamSmartGop.getPath(cam, i+1), smartGopEnabled ? "on" : "off");

                    if(smartGopEnabled) {
                        pathValuePairs.put(ApiPath.EncodeStreamMaxSmartGop.getPath(cam, i+1), Integer.toString(videoConfigurations.get(i).getSmartGop()));
                    }
                    else if (videoConfigurations.get(i).getH264() != null) {
                        pathValuePairs.put(ApiPath.EncodeStreamGop.getPath(cam, i+1), Integer.toString(videoConfigurations.get(i).getH264().getGovLength()));
                    }
                }
            }

            // Prep message values
            messageValues = prepMessageValues(pathValuePairs);

            // Send message
            ObjectNode jsonNode = sendMessage(ip, CgiMessageType.Set, messageValues, user, pass);

            // validate and return
            for (Map.Entry<String, String> entry : pathValuePairs.entrySet()) {
                if (getNodeValue(jsonNode, entry.getKey()) == null) {
                    return false;
                }
            }

            return true;
        } catch (Exception ex) {
            log.error(ex.getMessage());
            return false;
        }
    }

    @Override
    public boolean setIpAddress(String ip, String user, String pass, boolean isDhcp, Camera camera) {
        try {
            Map<String, String> pathValuePairs = new HashMap<>();
            String messageValues = "";

            // Set value paths
            if (isDhcp) {
                // DHCP only needs the mode; manual mode also sends address, mask, gateway and DNS
                // taken from the camera model.
                pathValuePairs.put(String.format(ApiPath.NetworkMode.path), "dhcp");
            } else {
                pathValuePairs.put(String.format(ApiPath.NetworkMode.path), "manual");
                pathValuePairs.put(String.format(ApiPath.NetworkIp.path), camera.IPAddress);
                pathValuePairs.put(String.format(ApiPath.NetworkMask.path), camera.Subnet);
                pathValuePairs.put(String.format(ApiPath.NetworkGateway.path), camera.Gateway);
                pathValuePairs.put(String.format(ApiPath.NetworkDns.path), camera.DNS);
            }

            // Prep message values
            messageValues = prepMessageValues(pathValuePairs);

            // Send message
            ObjectNode jsonNode = sendMessage(ip, CgiMessageType.Set, messageValues, user, pass);

            // validate and return
            for (Map.Entry<String, String> entry : pathValuePairs.entrySet()) {
                if (getNodeValue(jsonNode, entry.getKey()) == null) {
                    return false;
                }
            }

            return true;
        } catch (Exception ex) {
            log.error(ex.getMessage());
            return false;
        }
    }

    @Override
    public boolean setBranding(String ip, String user, String pass, CameraValueModel brand) {
        return false;
    }

    @Override
    public boolean setDayNight(String ip, String user, String pass, CameraValueModel value) {
        try {
            Map<String, String> pathValuePairs = new HashMap<>();
            String messageValues = "";

            // Set value paths
            for (int i = 1; i <= value.getSensorCount(); i++) {
                // Labels map through DAYNIGHT_OPTIONS. A label that is not in the map yields null,
                // which prepMessageValues writes as the bare path with no value.
                pathValuePairs.put(ApiPath.ImageDayNight.getPath(i), DAYNIGHT_OPTIONS.get(value.getStringValue()));
            }

            // Prep message values
            messageValues = prepMessageValues(pathValuePairs);

            // Send message
            ObjectNode jsonNode = sendMessage(ip, CgiMessageType.Set, messageValues, user, pass);

            // validate and return
            for (Map.Entry<String, String> entry : pathValuePairs.entrySet()) {
                if (getNodeValue(jsonNode, entry.getKey()) == null) {
                    return false;
                }
            }

            return true;
        } catch (Exception ex) {
            log.error(ex.getMessage());
            return false;
        }
    }

    @Override
    public boolean sendUserCgi(String ip, String user, String pass, String cgiCommand) {
        try {
            // The command text is sent as is and the reply is not inspected, so true only means
            // that sendMessage did not throw.
            sendMessage(ip, CgiMessageType.Set, cgiCommand, user, pass);
            return true;
        } catch (Exception ex) {
            log.error(ex.getMessage());
            return false;
        }
    }

    @Override
    public boolean setBoundingBoxInfo(String ip, String user, String pass, Boolean isEnabled) {
        try {
            Map<String, String> pathValuePairs = new HashMap<>();
            String messageValues = "";
            // Camera and stream counts are read from the device first, in one Get, and every
            // stream of every camera is then switched. For example, 2 cameras and 3 streams queue
            // 6 paths, (1,1) through (2,3). A non-numeric count throws in parseInt, and the method
            // returns false.
            ObjectNode infoNodes = sendMessage(ip, CgiMessageType.Get, ApiPath.SystemInfoSlaveCameras.path + "&" + ApiPath.SystemInfoMaxStreams.path, user, pass);
            String cameras = getNodeValue(infoNodes, ApiPath.SystemInfoSlaveCameras.path);
            String streams = getNodeValue(infoNodes, ApiPath.SystemInfoMaxStreams.path);

            // Set value paths
            for (int cam = 1; cam <= Integer.parseInt(cameras); cam++) {
                for (int i = 0; i < Integer.parseInt(streams); i++) {
                    pathValuePairs.put(ApiPath.EncodeStreamBoundingBox.getPath(cam, i+1), isEnabled ? "on" : "off");
                }
            }

            // Prep message values
            messageValues = prepMessageValues(pathValuePairs);

            // Send message
            ObjectNode jsonNode = sendMessage(ip, CgiMessageType.Set, messageValues, user, pass);

            // validate and return
            for (Map.Entry<String, String> entry : pathValuePairs.entrySet()) {
                if (getNodeValue(jsonNode, entry.getKey()) == null) {
                    return false;
                }
            }

            return true;
        } catch (Exception ex) {
            log.error(ex.getMessage());
            return false;
        }
    }

    @Override
    public boolean allowConfigExport() {
        return true;
    }

    @Override
    public boolean allowConfigImport() {
        return true;
    }

    @Override
    public String getFirmware(String ip, String user, String pass) {
        try {
            // Failure yields an empty string rather than null.
            ObjectNode jsonNode = sendMessage(ip, CgiMessageType.Get,ApiPath.FwVersion.path , user, pass);
            return getNodeValue(jsonNode, ApiPath.FwVersion.path);
        } catch (Exception ex) {
            log.error(ex.getMessage());
            return "";
        }
    }

    @Override
    public CameraOptionsModel getCameraOptions(String ip, String user, String pass) {
        CameraOptionsModel cameraOptions = new CameraOptionsModel();
        // Orientation is read first and acts as a gate. It returns null only when its query fails,
        // and then no further requests are made and the whole result is null. Each later helper
        // catches its own failure, so the model can come back partly filled.
        cameraOptions.setImageOrientation(getImageOrientationOptions(ip, user, pass));
        if (cameraOptions.getImageOrientations() == null) {
            return null;
        }

        cameraOptions.setSensorCount(getSensorCount(ip, user, pass));
        cameraOptions.setSharpnessRange(getSharpnessRange(ip, user, pass));

        // Lens control
        cameraOptions.setAutoFocus(hasAutoFocus(ip, user, pass));
        cameraOptions.setAudioInOptions(getAudioInOptions(ip, user, pass));
        // Audio support is inferred from whether the options query succeeded, because the option
        // helpers return null on failure.
        cameraOptions.setAudioIn(cameraOptions.getAudioInOptions() != null);
        cameraOptions.setAudioOutOptions(getAudioOutOptions(ip, user, pass));
        cameraOptions.setAudioOut(cameraOptions.getAudioOutOptions() != null);

        // WDR
        cameraOptions.setWdrOptions(getWdrRange(ip, user, pass));

        // Day Night
        cameraOptions.setDayNightOptions(getDayNightOptions(ip, user, pass));

        // User CGI
        cameraOptions.setAllowCGI(true);

        // Bounding Box
        cameraOptions.setBoundingBox(getBoundingBox(ip, user, pass));

        // Stream settings
        cameraOptions = getStreamSettings(ip, user, pass, cameraOptions);

        return cameraOptions;
    }

    /**
     * One Get reply covers all three paths and is reused for each probe; a probe that throws marks
     * that feature as unsupported.
     */
    private ArrayList<String> getImageOrientationOptions(String ip, String user, String pass) {
        try {
            ArrayList<String> options = new ArrayList<>();
            ObjectNode jsonNode = sendMessage(ip, CgiMessageType.Get, String.format("%s&%s&%s", ApiPath.ImageMirror.getPath(), ApiPath.ImageFlip.getPath(), ApiPath.ImageRotate.getPath()), user, pass);

            try {
                getNodeValue(jsonNode, ApiPath.ImageMirror.getPath(), 0);
                options.add("Mirror");
            } catch (Exception ex) {
                log.error(ex.getMessage());
            }

            try {
                getNodeValue(jsonNode, ApiPath.ImageFlip.getPath());
                options.add("Flip");
            } catch (Exception ex) {
                log.error(ex.getMessage());
            }

            // Normal is prepended only when mirror or flip was found. A size of 3 means the list
            // is Normal, Mirror, Flip, so both features exist and the combination is offered too.
            if(!options.isEmpty()) {
                options.add(0, "Normal");
            }

            if(options.size() >= 3) {
                options.add("Flip and Mirror");
            }

            // Rotation support adds four corridor labels, giving eight entries when all three
            // features exist. With only rotation, the list holds just the corridor labels, without
            // Normal.
            try {
                getNodeValue(jsonNode, ApiPath.ImageRotate.getPath());
                options.add("Corridor");
                options.add("Corridor and Flip");
                options.add("Corridor and Mirror");
                options.add("Corridor, Flip and Mirror");
            } catch (Exception ex) {
                log.error(ex.getMessage());
            }

            // An empty list means the camera answered but none of the features was found; null
            // from the outer catch means the query itself failed.
            return options;
        } catch (Exception ex) {
            log.error(ex.getMessage());
            return null;
        }
    }

    private int getSensorCount(String ip, String user, String pass) {
        try {
            // Any failure, including a non-numeric reply, falls back to a count of one sensor.
            String valuePath = "system.info.slave_cameras";
            ObjectNode jsonNode = sendMessage(ip, CgiMessageType.Get, valuePath, user, pass);
            String sensorCount = getNodeValue(jsonNode, valuePath);

            return Integer.parseInt(sensorCount);
        } catch (Exception ex) {
            log.error(ex.getMessage());
            return 1;
        }
    }

    private CameraNumericValueRangeModel getSharpnessRange(String ip, String user, String pass) {
        try {
            ObjectNode jsonNode = sendMessage(ip, CgiMessageType.GetRange, ApiPath.ImageSharpness.getPath(), user, pass);
            String info = getRangeNodeValue(jsonNode, ApiPath.ImageSharpness.getPath());
            CameraNumericValueRangeModel numericRange = new CameraNumericValueRangeModel();
            // Only the first comma-separated range is used, split on "~": a reply of "0~10,..."
            // gives low 0 and high 10. A value without "~" fails at index 1, and the method
            // returns null.
            numericRange.setLow(Integer.parseInt(info.split(",")[0].split("~")[0]));
            numericRange.setHigh(Integer.parseInt(info.split(",")[0].split("~")[1]));
            return numericRange;
        } catch (Exception ex) {
            log.error(ex.getMessage());
            return null;
        }
    }

    private boolean hasAutoFocus(String ip, String user, String pass) {
        try {
            ObjectNode jsonNode = sendMessage(ip, CgiMessageType.Get, ApiPath.LensPositionFocus.getPath(), user, pass);
            String info = getNodeValue(jsonNode, ApiPath.LensPositionFocus.getPath());

            // Autofocus support is inferred from a non-empty focus position value.
            return !info.isEmpty();
        } catch (Exception ex) {
            log.error(ex.getMessage());
            return false;
        }
    }

    private ArrayList<String> getAudioInOptions(String ip, String user, String pass) {
        try {
            ArrayList<String> options = new ArrayList<>();
            ObjectNode jsonNode = sendMessage(ip, CgiMessageType.GetRange, ApiPath.EncodeAudioInLevel.path, user, pass);
            String values = "";

            try {
                // If the general level path cannot be read from the range reply, the camera-1
                // level path is tried instead. A second failure reaches the outer catch and
                // returns null.
                values = getRangeNodeValue(jsonNode, ApiPath.EncodeAudioInLevel.path);
            } catch (Exception ex) {
                log.error(ex.getMessage());
                values = getRangeNodeValue(jsonNode, ApiPath.EncodeCam1AudioInLevel.path);
            }

            options.addAll(Arrays.asList(values.split(",")));

            // Capitalize the values and reverse their order
            if(options.size() >= 2) {
                for (int i = 0; i < options.size(); i++)   {
                    String s = options.get(i);
                    if (s != null && !s.isEmpty()) {
                        options.set(i, s.substring(0, 1).toUpperCase() + s.substring(1));
                    }
                }

                Collections.reverse(options);
            }


            return options;
        } catch (Exception ex) {
            log.error(ex.getMessage());
            return null;
        }
    }

    private ArrayList<String> getAudioOutOptions(String ip, String user, String pass) {
        try {
            ArrayList<String> options = new ArrayList<>();
            // Same steps as getAudioInOptions, applied to the audio-out level paths.
            ObjectNode jsonNode = sendMessage(ip, CgiMessageType.GetRange, ApiPath.EncodeAudioOutLevel.path, user, pass);
            String values = "";

            try {
                values = getRangeNodeValue(jsonNode, ApiPath.EncodeAudioOutLevel.path);
            } catch (Exception ex) {
                log.error(ex.getMessage());
                values = getRangeNodeValue(jsonNode, ApiPath.EncodeCam1AudioOutLevel.path);
            }

            options.addAll(Arrays.asList(values.split(",")));

            // Capitalize the values and reverse their order
            if(options.size() >= 2) {
                for (int i = 0; i < options.size(); i++)   {
                    String s = options.get(i);
                    if (s != null && !s.isEmpty()) {
                        options.set(i, s.substring(0, 1).toUpperCase() + s.substring(1));
                    }
                }

                Collections.reverse(options);
            }

            return options;
        } catch (Exception ex) {
            log.error(ex.getMessage());
            return null;
        }
    }

    private ArrayList<String> getWdrRange(String ip, String user, String pass) {
        try {
            ObjectNode jsonNode = sendMessage(ip, CgiMessageType.GetRange, ApiPath.ImageWdr.getPath(), user, pass);
            String values = getRangeNodeValue(jsonNode, ApiPath.ImageWdr.getPath());
            // Values are capitalised but keep the camera's order, so "off,low" gives Off, Low;
            // setWDR lowercases the chosen label again before sending.
            ArrayList<String> options = new ArrayList<>(Arrays.asList(values.split(",")));
            for (int i = 0; i < options.size(); i++)   {
                String s = options.get(i);
                if (s != null && !s.isEmpty()) {
                    options.set(i, s.substring(0, 1).toUpperCase() + s.substring(1));
                }
            }

            return options;
        } catch (Exception ex) {
            log.error(ex.getMessage());
            return null;
        }
    }

    private ArrayList<String> getDayNightOptions(String ip, String user, String pass) {
        try {
            ObjectNode jsonNode = sendMessage(ip, CgiMessageType.GetRange, ApiPath.ImageDayNight.getPath(), user, pass);
            String values = getRangeNodeValue(jsonNode, ApiPath.ImageDayNight.getPath());

            ArrayList<String> options = new ArrayList<>();
            for(String s : values.split(",")) {
                // Each camera value is mapped back to its label, so "force_night" becomes Night; a
                // value that is not in DAYNIGHT_OPTIONS becomes a null entry.
                options.add(getKeyByValue(DAYNIGHT_OPTIONS, s));
            }

            return options;
        } catch (Exception ex) {
            log.error(ex.getMessage());
            return null;
        }
    }

    private boolean getBoundingBox(String ip, String user, String pass) {
        try {
            // Reads the default stream path; bounding boxes count as supported when a non-empty
            // value comes back.
            ObjectNode jsonNode = sendMessage(ip, CgiMessageType.Get, ApiPath.EncodeStreamBoundingBox.getPath(), user, pass);
            String info = getNodeValue(jsonNode, ApiPath.EncodeStreamBoundingBox.getPath());
            return !info.isEmpty();
        } catch (Exception ex) {
            log.error(ex.getMessage());
            return false;
        }
    }

    private CameraOptionsModel getStreamSettings(String ip, String user, String pass, CameraOptionsModel cameraOptions) {
        try {
            // One GetRange reply is reused for every per-stream range read below.
            ObjectNode jsonNode = sendMessage(ip, CgiMessageType.GetRange, ApiPath.EncodeCam.getPath(), user, pass);
            ArrayList<List<String>> codecOptions = new ArrayList<>();
            ArrayList<List<String>> resolutionOptions = new ArrayList<>();
            ArrayList<CameraNumericValueRangeModel> gopRangeList = new ArrayList<>();
            ArrayList<CameraNumericValueRangeModel> fpsRangeList = new ArrayList<>();
            ArrayList<CameraNumericValueRangeModel> bitRateRangeList = new ArrayList<>();
            ArrayList<CameraNumericValueRangeModel> sGopRangeList = new ArrayList<>();
            ArrayList<List<String>> qualityList = new ArrayList<>();

            // Read the ranges of the first two streams of camera 1
            for (int i = 1; i <= 2; i++) {
                // Handle Codecs
                List<String> codecList = Arrays.asList(getRangeNodeValue(jsonNode, ApiPath.EncodeStreamCodec.getPath(1, i)).split(","));
                // Arrays.asList gives a fixed-size list, which still allows replaceAll. Camera
                // codec names are turned back into labels, so "h265" becomes "H.265", and unknown
                // names become null.
                codecList.replaceAll(value -> getKeyByValue(CODEC_OPTIONS, value));
                codecOptions.add(codecList);

                // Handle Resolutions
                resolutionOptions.add(Arrays.asList(getRangeNodeValue(jsonNode, ApiPath.EncodeStreamResolution.getPath(1, i)).split(",")));

                // Handle Gops
                String gop = getRangeNodeValue(jsonNode, ApiPath.EncodeStreamGop.getPath(1, i)).split(",")[0];
                // Each numeric range follows the same pattern as sharpness: take the first comma
                // entry, then split it on "~" into low and high.
                gopRangeList.add(new CameraNumericValueRangeModel(Integer.parseInt(gop.split("~")[0]), Integer.parseInt(gop.split("~")[1])));

                // Handle FPS
                String fps = getRangeNodeValue(jsonNode, ApiPath.EncodeStreamFps.getPath(1, i)).split(",")[0];
                fpsRangeList.add(new CameraNumericValueRangeModel(Integer.parseInt(fps.split("~")[0]), Integer.parseInt(fps.split("~")[1])));

                // Handle Bitrates
                String bitrate = getRangeNodeValue(jsonNode, ApiPath.EncodeStreamBitrate.getPath(1, i)).split(",")[0];
                bitRateRangeList.add(new CameraNumericValueRangeModel(Integer.parseInt(bitrate.split("~")[0]), Integer.parseInt(bitrate.split("~")[1])));

                // Handle Quality
                String[] quality = getRangeNodeValue(jsonNode, ApiPath.EncodeStreamQuality.getPath(1, i)).split(",");
                // Quality options are kept as the raw camera values, without relabelling.
                qualityList.add(Arrays.asList(quality));

                // Smart GOP
                String smartGop = getRangeNodeValue(jsonNode, ApiPath.EncodeStreamMaxSmartGop.getPath(1, i)).split(",")[0];
                sGopRangeList.add(new CameraNumericValueRangeModel(Integer.parseInt(smartGop.split("~")[0]), Integer.parseInt(smartGop.split("~")[1])));
            }

            // These setters run only after both streams were read, so a failure anywhere above
            // leaves every stream option of cameraOptions untouched.
            cameraOptions.setCodecOptions(codecOptions);
            cameraOptions.setResolutionOptions(resolutionOptions);
            cameraOptions.setGopRangeList(gopRangeList);
            cameraOptions.setFpsRangeList(fpsRangeList);
            cameraOptions.setBitRateRangeList(bitRateRangeList);
            cameraOptions.setSmartGopRangeList(sGopRangeList);
            cameraOptions.setQualityOptions(qualityList);

        } catch (Exception ex) {
            log.error(ex.getMessage());
        }

        // The model that was passed in is returned whether or not reading succeeded.
        return cameraOptions;
    }
}
