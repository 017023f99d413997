/*
 * Implements the CameraConfiguration operations over the camera's CGI interface. Most operations
 * build a query string of dotted setting paths, send it through sendMessage using the shared
 * CGIRequest, and parse the JSON reply into an ObjectNode keyed by those same paths. Element 1 of
 * each path's array is read back as the current value and element 2 as the range text. Setters
 * confirm success by reading every sent key back from the reply, while the range readers turn
 * "low~high,..." strings into models that getCameraOptions gathers. Failures are swallowed and
 * become false, "", null or a default, and firmware upload and password initialisation post
 * directly without JSON parsing.
 */
package net.rendadex.ncm.Nexcom;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import net.rendadex.ncm.CGIRequest;
import net.rendadex.ncm.Camera;
import net.rendadex.ncm.OnvifInterface;
import net.rendadex.ncm.model.CameraConfiguration;
import net.rendadex.ncm.model.CameraNumericValueRangeModel;
import net.rendadex.ncm.model.CameraOptionsModel;
import net.rendadex.ncm.model.CameraValueModel;

import org.onvif.ver10.schema.VideoEncoderConfiguration;

public class NexcomConfiguration implements CameraConfiguration
{
    /**
     * One request helper per instance, used for every GET and POST this class sends.
     */
    private CGIRequest cgiRequest = new CGIRequest();
    /**
     * Shared by setSharpness and getSharpnessRange so the setter and the range query address the
     * same global setting.
     */
    private final String GLOBAL_SHARPNESS_PATH = "image.global.sharpness";
    /**
     * Shared by setWDR and getWdrRange, so the WDR values offered as options are written back to
     * the same path.
     */
    private final String GLOBAL_WDR_PATH = "image.global.exposure.wdr";

    /* Send a given message to a given device and return response nodes inside a JsonNode object
        @param       ip             IPv4 address of selected device
        @param       messageType    Cgi message type to send to selected device
        @param       messageValues  Additional values to add to message
        @param       user           Administrative username
        @param       pass           Administrative password
    */
    private ObjectNode sendMessage(
        String ip,
        CgiMessageType messageType,
        String messageValues,
        String user,
        String pass) throws Exception
    {
        // The query is "/" plus the command taken from the message type, "?", then the values
        // unchanged, so callers must already have URL-encoded any values.
        String command = String.format("/%s?%s", messageType.getCommand(), messageValues);

        // Send request to device
        String returnData = cgiRequest.Get(ip, command, user, pass);
        // Any reply containing "error" in any letter case is treated as a failure, and the raw
        // reply becomes the exception message; setAdminPassword later inspects that message for
        // "404".
        if (returnData.toLowerCase().contains("error"))
            throw new Exception(returnData);

        // The reply is expected to be a JSON object; a non-JSON reply throws here and every caller
        // turns that into its failure result.
        return new ObjectMapper().readValue(returnData, ObjectNode.class);
    }

    // Get device response value of selected Json node
    private String getNodeValue(ObjectNode jsonNode, String valuePath) throws Exception
    {
        // Index 1 of a path's array holds the current value; getRangeNodeValue reads index 2 of
        // the ".range" key instead.
        return getNodeValue(jsonNode, valuePath, 1);
    }

    // Get device response range value of selected Json node
    private String getRangeNodeValue(ObjectNode jsonNode, String valuePath) throws Exception
    {
        // For a path "a.b" this looks up the key "a.b.range" and takes its element at index 2.
        return getNodeValue(jsonNode, valuePath + ".range", 2);
    }

    // Get device response value of selected Json node
    private String getNodeValue(ObjectNode jsonNode, String valuePath, int index) throws Exception
    {
        // The dotted path is used as one literal field name of the top-level object, not walked as
        // nested objects.
        JsonNode valueNode = jsonNode.get(valuePath);
        // has(index) is only true when the node is an array long enough to hold that index, so a
        // missing key, a non-array value or a short array all end in the exception.
        if (valueNode == null || !valueNode.has(index))
        {
            throw new Exception("Value path not found: " + valuePath);
        }
        // textValue() yields null when the element is not a JSON string, which is the case the ==
        // null checks in the multi-value setters look for.
        return valueNode.get(index).textValue();
    }

    // Create message body to send to camera
    private String prepMessageValues(Map<String, String> pathValuePairs)
    {
        // Builds "key=value" pairs joined by "&", in HashMap iteration order, which is not the
        // insertion order.
        String messageValues = "";
        // Prep msg values
        for (Map.Entry<String, String> entry : pathValuePairs.entrySet())
        {
            if (!messageValues.isEmpty())
                messageValues += "&";

            // A null value sends the bare key with no "=", so {"a.b"->"on", "c"->null} becomes
            // "a.b=on&c" or "c&a.b=on"; a value with a space is sent with "+" from URLEncoder.
            if (entry.getValue() != null)
                messageValues += String.format("%s=%s", entry.getKey(), URLEncoder.encode(entry.getValue()));
            else
                messageValues += entry.getKey();
        }
        return messageValues;
    }

    @Override
    public String getFirmware(String ip, String user, String pass)
    {
        // Any failure, including a missing fw_version key, returns an empty string instead of
        // throwing.
        try
        {
            // Command and devices response name
            String valuePath = "system.info.fw_version";
            // A Get with just the path asks the device for that single setting, and the reply is
            // keyed by the same path.
            ObjectNode jsonNode = sendMessage(ip, CgiMessageType.Get, valuePath, user, pass);

            // Return the firmware
            return getNodeValue(jsonNode, valuePath);
        }
        catch (Exception ex)
        {
            return "";
        }
    }

    @Override
    public boolean upgradeFirmware(String ip, String user, String pass, File firmware)
    {
        // The firmware file is posted to update.cgi with an empty body, and the JSON path is
        // bypassed entirely.
        try
        {
            // Send request to device
            String returnData = cgiRequest.Post(ip, "/bin/update.cgi", user, pass, "", firmware);
            // Unlike sendMessage, only a reply that starts with the exact text "Error:" counts as
            // a failure, so any other reply is reported as success.
            if (!returnData.startsWith("Error:"))
            {
                // if we make it here, assume the upgrade was successful
                return true;
            }
            else
            {
                // The device's error text is printed to standard output and not rethrown.
                System.out.println(returnData);
                return false;
            }
        }
        catch (Exception ex)
        {
            // something went wrong
            return false;
        }
    }

    @Override
    public boolean reboot(String ip, String user, String pass)
    {
        // Sends "system.action.reboot=on" and treats the device echoing "on" for that path, in any
        // case, as success.
        try
        {
            // Command and devices response name
            String valuePath = "system.action.reboot";
            String parameterValue = "=on";
            // The value "=on" is appended raw with no encoding, which is fine because it has no
            // characters to escape.
            ObjectNode jsonNode = sendMessage(ip, CgiMessageType.Set, valuePath + parameterValue, user, pass);

            // Check if the devices response value is successful
            if (getNodeValue(jsonNode, valuePath).equalsIgnoreCase("on"))
                return true;
            else
                return false;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    @Override
    public boolean setToFactoryDefaults(String ip, String user, String pass, boolean hardDefault)
    {
        try
        {
            // Command and devices response name
            String valuePath = "system.action." + ((hardDefault) ? "hw_default" : "sw_default");
            String parameterValue = "=on";
            ObjectNode jsonNode = sendMessage(ip, CgiMessageType.Set, valuePath + parameterValue, user, pass);

            // Check if the devices response value is successful
            if (getNodeValue(jsonNode, valuePath).equalsIgnoreCase("on"))
                return true;
            else
                return false;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    @Override
    public boolean setDateTime(String ip, String user, String pass, String ntp)
    {
        // Manual mode sends the JVM's current local time; NTP mode points the device at the given
        // server; both modes also send the JVM's default time zone as a POSIX rule.
        try
        {
            // Command and devices response name
            Map<String, String> pathValuePairs = new HashMap<String, String>();
            String modePath = "system.datetime.mode";
            String ntpModePath = "system.datetime.ntp.mode";
            String ntpValuePath = "system.datetime.ntp.manual.address";
            String dateTimePath = "system.datetime.manual";
            String posixTimePath = "system.datetime.posixtime";
            String zoneModePath = "system.datetime.zonemode";
            String messageValues = "";
            ObjectNode jsonNode = null;
            
            // The zone is always derived from the JVM default zone, not from the device or the
            // caller.
            final String posixTz = OnvifInterface.getPosixSpecFor(TimeZone.getDefault());

            // A null ntp selects manual time; any non-null string, even an empty one, selects NTP
            // with that address.
            if (ntp == null)
            {
                // NTP is not specified so set the local time manually

                // Prep msg values
                pathValuePairs.put(modePath, "manual");
                // Formats the JVM's local clock as "yyyy-MM-dd HH:mm:ss", for example a time of
                // 9:05:03 on the seventh of some month becomes "...-07 09:05:03".
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                pathValuePairs.put(dateTimePath, df.format(new Date()));
            }
            else
            { 
                // NTP server specified so use NTP server

                // Prep msg values
                pathValuePairs.put(modePath, "ntp");
                pathValuePairs.put(ntpModePath, "manual");
                pathValuePairs.put(ntpValuePath, ntp);
            }

            // Prep msg values
            pathValuePairs.put(posixTimePath, posixTz);
            // zonemode "posix" tells the device to apply the posixtime rule sent with it.
            pathValuePairs.put(zoneModePath, "posix");

            // Format message string
            messageValues = prepMessageValues(pathValuePairs);

            // All settings go in one Set request, so the device applies them together.
            jsonNode = sendMessage(ip, CgiMessageType.Set, messageValues, user, pass);

            // Check if the devices response value is successful
            for (Map.Entry<String, String> entry : pathValuePairs.entrySet())
            {
                // Every sent value must be echoed back equal ignoring case; one mismatch returns
                // false, and a missing key throws and also returns false.
                if (!(getNodeValue(jsonNode, entry.getKey())).equalsIgnoreCase(entry.getValue()))
                    return false;
            }

            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    /**
     * Posts the password as a form-encoded "pwd" field to initpwd.cgi, for devices that have no
     * admin password yet.
     */
    private boolean initAdminPassword(String ip, String user, String pass)
    {
        try
        {
            Map<String, String> headers = new HashMap<String, String>();
            // The explicit header marks the body as URL-encoded form data in UTF-8, matching the
            // encoded "pwd=" body.
            headers.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

            // Send request to device
            String returnData = cgiRequest.Post(ip, "/cgi-bin/initpwd.cgi?", user, pass, "pwd=" + URLEncoder.encode(pass), null, headers);
            // Success needs both a reply not starting with "Error:" and the exact phrase "Password
            // has been initialized"; anything else is printed and returns false.
            if (!returnData.startsWith("Error:"))
            {
                if (returnData.contains("Password has been initialized"))
                {
                    // if we make it here, assume the password change was successful
                    return true;
                }
            }

            System.out.println(returnData);
            return false;
        }
        catch (Exception ex)
        {
            // something went wrong
            return false;
        }
    }

    /**
     * Sets the admin password through the normal JSON path and falls back to initialisation when
     * the device answers with a 404.
     */
    @Override
    public boolean setAdminPassword(String ip, String user, String pass, String newPass)
    {
        try
        {
            // Command and devices response name
            String valuePath = "account.admin.password";
            // The new password is URL-encoded in the query but compared unencoded against the
            // echoed value, ignoring case.
            ObjectNode jsonNode = sendMessage(ip, CgiMessageType.Set, String.format("%s=%s", valuePath, URLEncoder.encode(newPass)), user, pass);

            // Check if the devices response value is successful
            if (getNodeValue(jsonNode, valuePath).equalsIgnoreCase(newPass))
                return true;
            else
                return false;
        }
        catch (Exception ex)
        {
            // 404 = password not previously initialized
            if (ex.getMessage().contains("404"))
                return initAdminPassword(ip, user, newPass);
            else
                return false;
        }
    }

    @Override
    public boolean setImageOrientation(String ip, String user, String pass, CameraValueModel cameraOrientation)
    {
        // Applies one orientation to every sensor by writing a mirror and a flip switch for each
        // camera index from 1 to the sensor count.
        try
        {
            // Command and devices response name
            Map<String, String> pathValuePairs = new HashMap<String, String>();
            String messageValues = "";

            for (int i = 1; i <= cameraOrientation.getSensorCount(); i++)
            {
                // Orientation text is matched by substring ignoring case: "Mirror" gives mirror
                // on, flip off; "Flip and Mirror" gives both on; "Normal" gives both off, matching
                // the choices built by getImageOrientationOptions.
                pathValuePairs.put(String.format("image.cam%d.mirror", i), (cameraOrientation.getStringValue().toLowerCase().contains("mirror")) ? "on" : "off");
                pathValuePairs.put(String.format("image.cam%d.flip", i), (cameraOrientation.getStringValue().toLowerCase().contains("flip")) ? "on" : "off");
            }

            // Format message string
            messageValues = prepMessageValues(pathValuePairs);

            // With a sensor count of 2 this sends four keys, cam1 and cam2 mirror and flip, in one
            // request.
            ObjectNode jsonNode = sendMessage(ip, CgiMessageType.Set, messageValues, user, pass);

            // Check if the devices response value is successful
            for (Map.Entry<String, String> entry : pathValuePairs.entrySet())
            {
                // Only the presence of each key as a string is checked, not whether the device
                // accepted the value; a missing key throws and returns false.
                if (getNodeValue(jsonNode, entry.getKey()) == null)
                    return false;
            }

            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    @Override
    public boolean setSharpness(String ip, String user, String pass, CameraValueModel sharpnessValue)
    {
        try
        {
            // Command and devices response name
            Map<String, String> pathValuePairs = new HashMap<String, String>();
            String messageValues = "";

            // The same integer goes to the global sharpness path and to each sensor's path, so a
            // sensor count of 2 sends three keys.
            pathValuePairs.put(GLOBAL_SHARPNESS_PATH, Integer.toString(sharpnessValue.getIntValue()));
            for (int i = 1; i <= sharpnessValue.getSensorCount(); i++)
                pathValuePairs.put(String.format("image.cam%d.sharpness", i), Integer.toString(sharpnessValue.getIntValue()));

            // Format message string
            messageValues = prepMessageValues(pathValuePairs);

            ObjectNode jsonNode = sendMessage(ip, CgiMessageType.Set, messageValues, user, pass);

            // Check if the devices response value is successful
            for (Map.Entry<String, String> entry : pathValuePairs.entrySet())
            {
                if (getNodeValue(jsonNode, entry.getKey()) == null)
                    return false;
            }

            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    @Override
    public boolean autoFocus(String ip, String user, String pass, CameraValueModel sensors)
    {
        try
        {
            // Command and devices response name
            Map<String, String> pathValuePairs = new HashMap<String, String>();
            String messageValues = "";

            // Each sensor from 1 to the sensor count gets a "fullrange" focus request; a count of
            // 0 sends an empty query.
            for (int i = 1; i <= sensors.getSensorCount(); i++)
                pathValuePairs.put(String.format("lens.cam%d.focus", i), "fullrange");

            // Format message string
            messageValues = prepMessageValues(pathValuePairs);

            ObjectNode jsonNode = sendMessage(ip, CgiMessageType.Set, messageValues, user, pass);

            // Check if the devices response value is successful
            for (Map.Entry<String, String> entry : pathValuePairs.entrySet())
            {
                if (getNodeValue(jsonNode, entry.getKey()) == null)
                    return false;
            }

            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    @Override
    public boolean setAudioInput(String ip, String user, String pass, CameraValueModel audioValue)
    {
        try
        {
            // Command and devices response name
            String valuePath = "encode.audio.in.enable";
            // Only the enabled flag of the model is used, mapped to "on" or "off", and success
            // needs the device to echo that same word.
            String value = (audioValue.isEnabled()) ? "on" : "off";
            ObjectNode jsonNode = sendMessage(ip, CgiMessageType.Set, String.format("%s=%s", valuePath, value), user, pass);

            // Check if the devices response value is successful
            if (getNodeValue(jsonNode, valuePath).equalsIgnoreCase(value))
                return true;
            else
                return false;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    @Override
    public boolean setWDR(String ip, String user, String pass, CameraValueModel wdrValue)
    {
        try
        {
            // Command and devices response name
            Map<String, String> pathValuePairs = new HashMap<String, String>();
            String  messageValues = "";

            // The WDR text from the model is sent unchanged to the global path and to each sensor,
            // so it should be one of the values getWdrRange returned.
            pathValuePairs.put(GLOBAL_WDR_PATH, wdrValue.getStringValue());
            for (int i = 1; i <= wdrValue.getSensorCount(); i++)
                pathValuePairs.put(String.format("image.cam%d.exposure.wdr", i), wdrValue.getStringValue());

            // Format message string
            messageValues = prepMessageValues(pathValuePairs);

            ObjectNode jsonNode = sendMessage(ip, CgiMessageType.Set, messageValues, user, pass);

            // Check if the devices response value is successful
            for (Map.Entry<String, String> entry : pathValuePairs.entrySet())
            {
                if (getNodeValue(jsonNode, entry.getKey()) == null)
                    return false;
            }

            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    @Override
    public boolean setStreamConfiguration(String ip, String user, String pass, List<VideoEncoderConfiguration> videoConfigurations)
    {
        try
        {
            // Command and devices response name
            Map<String, String> pathValuePairs = new HashMap<String, String>();
            String messageValues = "";

            // The first configuration's use count sets how many camera indexes are written, and
            // every configuration maps to stream i+1 on each of them; an empty list throws and
            // returns false.
            for (int cam = 1; cam <= videoConfigurations.get(0).getUseCount(); cam++)
            {
                for (int i = 0; i < videoConfigurations.size(); i++)
                {
                    // Resolution is sent as "WIDTHxHEIGHT", for example 1920 by 1080 becomes
                    // "1920x1080".
                    String resolution = String.format("%dx%d", videoConfigurations.get(i).getResolution().getWidth(), videoConfigurations.get(i).getResolution().getHeight());

                    // The codec is the encoding's enum value in lower case, so H264 is sent as
                    // "h264".
                    pathValuePairs.put(String.format("encode.cam%d.stream%d.codec", cam, i + 1), videoConfigurations.get(i).getEncoding().value().toLowerCase());
                    pathValuePairs.put(String.format("encode.cam%d.stream%d.resolution", cam, i + 1), resolution);
                    pathValuePairs.put(String.format("encode.cam%d.stream%d.frame_rate", cam, i + 1), Integer.toString(videoConfigurations.get(i).getRateControl().getFrameRateLimit()));
                    // GOP length is always read from the H264 settings, and a null nested setting
                    // throws and is reported as false.
                    pathValuePairs.put(String.format("encode.cam%d.stream%d.gop", cam, i + 1), Integer.toString(videoConfigurations.get(i).getH264().getGovLength()));
                    // Each configuration adds five keys per camera, so two configurations with a
                    // use count of 2 send twenty keys in one request.
                    pathValuePairs.put(String.format("encode.cam%d.stream%d.bit_rate", cam, i + 1), Integer.toString(videoConfigurations.get(i).getRateControl().getBitrateLimit()));
                }
            }

            // Format message string
            messageValues = prepMessageValues(pathValuePairs);

            ObjectNode jsonNode = sendMessage(ip, CgiMessageType.Set, messageValues, user, pass);

            // Check if the devices response value is successful
            for (Map.Entry<String, String> entry : pathValuePairs.entrySet())
            {
                if (getNodeValue(jsonNode, entry.getKey()) == null)
                    return false;
            }

            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    @Override
    public boolean setIpAddress(String ip, String user, String pass, boolean isDhcp, Camera camera)
    {
        try
        {
            Map<String, String> pathValuePairs = new HashMap<String, String>();
            String messageValues = "";

            // DHCP sends only the mode, while manual mode also sends address, mask, gateway and
            // primary DNS from the Camera's public fields.
            if (isDhcp)
                pathValuePairs.put("network.ipv4.mode", "dhcp");
            else
            {
                pathValuePairs.put("network.ipv4.mode", "manual");
                pathValuePairs.put("network.ipv4.ip_addr", camera.IPAddress);
                pathValuePairs.put("network.ipv4.mask", camera.Subnet);
                pathValuePairs.put("network.ipv4.gateway", camera.Gateway);
                // A null field here is sent by prepMessageValues as a bare key without "=", and
                // the read-back then checks that key the same way as the others.
                pathValuePairs.put("network.ipv4.primary_dns", camera.DNS);
            }

            // Format message string
            messageValues = prepMessageValues(pathValuePairs);

            ObjectNode jsonNode = sendMessage(ip, CgiMessageType.Set, messageValues, user, pass);

            // Check if the devices response value is successful
            for (Map.Entry<String, String> entry : pathValuePairs.entrySet())
            {
                if (getNodeValue(jsonNode, entry.getKey()) == null)
                    return false;
            }

            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    @Override
    public CameraOptionsModel getCameraOptions(String ip, String user, String pass)
    {
        // Collects capabilities with one GetRange request per feature and a single request for all
        // cam1 stream ranges.
        CameraOptionsModel cameraOptions = new CameraOptionsModel();

        cameraOptions.setImageOrientation(getImageOrientationOptions(ip, user, pass));
        // Only a failed orientation request aborts with null; an empty orientation list still
        // continues, and the other probes fall back to their own defaults.
        if (cameraOptions.getImageOrientations() == null)
            return null;

        cameraOptions.setSensorCount(getSensorCount(ip, user, pass));
        cameraOptions.setSharpnessRange(getSharpnessRange(ip, user, pass));
        cameraOptions.setAutoFocus(hasAutoFocus(ip, user, pass));
        cameraOptions.setAudioIn(hasAudioInput(ip, user, pass));
        cameraOptions.setWdrOptions(getWdrRange(ip, user, pass));
        // getStreamSettings fills and returns the same object, and leaves it without stream data
        // if parsing fails.
        cameraOptions = getStreamSettings(ip, user, pass, cameraOptions);
        
        return cameraOptions;
    }

    private ArrayList<String> getImageOrientationOptions(String ip, String user, String pass)
    {
        try
        {
            // Command and devices response name
            String mirrorPath = "image.cam1.mirror";
            String flipPath = "image.cam1.flip";
            ArrayList<String> options = new ArrayList<String>();
            // Both paths are asked for in one GetRange request by joining them with "&"; a failure
            // of the request itself makes the method return null.
            ObjectNode jsonNode = sendMessage(ip, CgiMessageType.GetRange, String.format("%s&%s", mirrorPath, flipPath), user, pass);
            try
            {
                // Only whether the range entry exists matters; its text is ignored, and a missing
                // entry prints the message and skips the option.
                getRangeNodeValue(jsonNode, mirrorPath);
                options.add("Mirror");
            }
            catch (Exception ex)
            {
                System.out.println(ex.getMessage());
            }
            try
            {
                getRangeNodeValue(jsonNode, flipPath);
                options.add("Flip");
            }
            catch (Exception ex)
            {
                System.out.println(ex.getMessage());
            }

            // "Normal" is put first only when at least one of the two flips is supported, so an
            // unsupported device gets an empty list, not null.
            if (!options.isEmpty())
                options.add(0, "Normal");

            // A size of three or more only happens when both Mirror and Flip were added, giving
            // [Normal, Mirror, Flip, Flip and Mirror]; mirror alone gives [Normal, Mirror].
            if (options.size() >= 3)
                options.add("Flip and Mirror");

            return options;
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    private int getSensorCount(String ip, String user, String pass)
    {
        try
        {
            String valuePath = "system.info.slave_cameras";
            ObjectNode jsonNode = sendMessage(ip, CgiMessageType.GetRange, valuePath, user, pass);
            String sensorInfo = getRangeNodeValue(jsonNode, valuePath);
            // Takes the first comma-separated segment and its part after "~", so a range such as
            // "1~4,x" yields 4.
            String sensorCount = (sensorInfo.split(",")[0].split("~")[1]);

            return Integer.parseInt(sensorCount);
        }
        catch (Exception ex)
        {
            // Any failure, including a segment without "~" or non-numeric text, falls back to a
            // single sensor.
            return 1;
        }
    }

    private CameraNumericValueRangeModel getSharpnessRange(String ip, String user, String pass)
    {
        try
        {
            ObjectNode jsonNode = sendMessage(ip, CgiMessageType.GetRange, GLOBAL_SHARPNESS_PATH, user, pass);
            String info = getRangeNodeValue(jsonNode, GLOBAL_SHARPNESS_PATH);
            CameraNumericValueRangeModel numericRange = new CameraNumericValueRangeModel();
            // The first comma-separated segment is split on "~" into low and high, so "0~10" gives
            // 0 and 10; a bad format returns null.
            numericRange.setLow(Integer.parseInt(info.split(",")[0].split("~")[0]));
            numericRange.setHigh(Integer.parseInt(info.split(",")[0].split("~")[1]));

            return numericRange;
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    private boolean hasAutoFocus(String ip, String user, String pass)
    {
        try
        {
            String valuePath = "lens.cam1.position_focus";
            ObjectNode jsonNode = sendMessage(ip, CgiMessageType.GetRange, valuePath, user, pass);
            String info = getRangeNodeValue(jsonNode, valuePath);

            // Focus is reported as supported unless the range text contains "no_range" in any
            // case; a failed request also means unsupported.
            return (!info.toLowerCase().contains("no_range"));
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    private boolean hasAudioInput(String ip, String user, String pass)
    {
        try
        {
            String valuePath = "encode.audio.in.enable";
            ObjectNode jsonNode = sendMessage(ip, CgiMessageType.GetRange, valuePath, user, pass);
            String info = getRangeNodeValue(jsonNode, valuePath);

            // Audio input is detected the same way as autofocus, using the range of the enable
            // switch.
            return (!info.toLowerCase().contains("no_range"));
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    private ArrayList<String> getWdrRange(String ip, String user, String pass)
    {
        try
        {
            ArrayList<String> options = new ArrayList<String>();
            ObjectNode jsonNode = sendMessage(ip, CgiMessageType.GetRange, GLOBAL_WDR_PATH, user, pass);
            String values = getRangeNodeValue(jsonNode, GLOBAL_WDR_PATH);

            // Each comma-separated entry of the range text becomes one option, so "a,b,c" gives
            // three entries; null is returned on failure.
            options.addAll(Arrays.asList(values.split(",")));

            return options;
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    private CameraOptionsModel getStreamSettings(String ip, String user, String pass, CameraOptionsModel cameraOptions)
    {
        try
        {
            // One GetRange request for the "encode.cam1" prefix is expected to return range keys
            // for each cam1 stream setting.
            String messageValues = "encode.cam1";
            ObjectNode jsonNode = sendMessage(ip, CgiMessageType.GetRange, messageValues, user, pass);
            ArrayList<List<String>> codecOptions = new ArrayList<List<String>>();
            ArrayList<List<String>> resolutionOptions = new ArrayList<List<String>>();
            ArrayList<CameraNumericValueRangeModel> gopRangeList = new ArrayList<CameraNumericValueRangeModel>();
            ArrayList<CameraNumericValueRangeModel> fpsRangeList = new ArrayList<CameraNumericValueRangeModel>();
            ArrayList<CameraNumericValueRangeModel> bitRateRangeList = new ArrayList<CameraNumericValueRangeModel>();

            // Only streams 1 and 2 are read, so the lists built here each hold exactly two entries
            // when parsing succeeds.
            for (int i = 1; i <= 2; i++)
            {
                // Every lowercase "h" in the codec text becomes "H.", so "h264,h265" turns into
                // the options "H.264" and "H.265".
                codecOptions.add(Arrays.asList(getRangeNodeValue(jsonNode, String.format("encode.cam1.stream%d.codec", i)).replace("h", "H.").split(",")));
                resolutionOptions.add(Arrays.asList(getRangeNodeValue(jsonNode, String.format("encode.cam1.stream%d.resolution", i)).split(",")));

                // GOP, frame rate and bit rate each keep only the first comma segment, then split
                // it on "~" into low and high; "1~30" becomes a range of 1 to 30.
                String gop = getRangeNodeValue(jsonNode, String.format("encode.cam1.stream%d.gop", i)).split(",")[0];
                gopRangeList.add(new CameraNumericValueRangeModel(Integer.parseInt(gop.split("~")[0]), Integer.parseInt(gop.split("~")[1])));

                String fps = getRangeNodeValue(jsonNode, String.format("encode.cam1.stream%d.frame_rate", i)).split(",")[0];
                fpsRangeList.add(new CameraNumericValueRangeModel(Integer.parseInt(fps.split("~")[0]), Integer.parseInt(fps.split("~")[1])));

                String bitrate = getRangeNodeValue(jsonNode, String.format("encode.cam1.stream%d.bit_rate", i)).split(",")[0];
                bitRateRangeList.add(new CameraNumericValueRangeModel(Integer.parseInt(bitrate.split("~")[0]), Integer.parseInt(bitrate.split("~")[1])));
            }

            // The setters run only after both streams parsed, so one failure leaves every stream
            // option unset, not half filled.
            cameraOptions.setCodecOptions(codecOptions);
            cameraOptions.setResolutionOptions(resolutionOptions);
            cameraOptions.setGopRangeList(gopRangeList);
            cameraOptions.setFpsRangeList(fpsRangeList);
            cameraOptions.setBitRateRangeList(bitRateRangeList);
        }
        catch (Exception ex)
        {
            // A parse or request failure is printed but not rethrown, so getCameraOptions still
            // returns the other options.
            System.out.println(ex.getMessage());
        }

        return cameraOptions;
    }
}
