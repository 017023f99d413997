package net.rendadex.ncm.unv;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

import net.rendadex.ncm.CGIRequest;
import net.rendadex.ncm.OnvifInterface;

import org.onvif.ver10.device.wsdl.StartFirmwareUpgradeResponse;
import org.onvif.ver10.schema.VideoEncoderConfiguration;
import org.onvif.ver10.schema.VideoEncoderConfigurationOptions;

/**
 * UNV Configuration class
 * Contains methods that apply to Uniview Devices configuration
 *
 */
public class UNVConfiguration
{
    /**
     * getFileNameWithoutExtension
     * Extracts the filename and returns the name without the extension
     *
     * @param inFile (File) File to take name from
     * @return (String) Filename without extension
     */
    private static String getFileNameWithoutExtension (File inFile)
    {
        String fileName = inFile.getName ();
        // The lookbehind needs a character before the dot, and only the last extension is removed.
        // For example, "cfg.tar.gz" becomes "cfg.tar", ".profile" stays ".profile", and "Network"
        // is returned unchanged.
        return ext.matcher (fileName).replaceAll ("");
    }

    /**
     * Regular expression used to match the extension
     */
    private static final Pattern ext = Pattern.compile ("(?<=.)\\.[^.]+$");

    /**
     * CGI Request variable
     */
    private CGIRequest       CGI        = new CGIRequest ();
    private OnvifInterface   onvifConfig = new OnvifInterface ();
    private ObjectMapper     jsonMapper = new ObjectMapper ();

    /**
     * FirmwareUpgrade
     * Uploads a specified firmware file to a device.
     * 
     * This firmware upgrade function for UNV cameras utilizes ONVIF connection methods to upgrade firmware.
     *
     * @param ip       (String) IP address to connect to
     * @param user     (String) Name of user to authenticate during connection
     * @param pass     (String) Password used during authentication
     * @param firmware (File) Firmware file to upload to device
     * @return (boolean) True if successful, false if not.
     */
    public boolean FirmwareUpgrade (String ip, String user, String pass, File firmware)
    {
        try
        {
            // Attempt to configure firmware using method already present in the ONVIF interface
            StartFirmwareUpgradeResponse response = onvifConfig.StartCameraFirmwareUpgrade (ip, user, pass);
            // A null response means no upgrade was started, so nothing is uploaded.
            if (response != null)
            {
                // Waits the upload delay reported by the device before sending the file. An
                // interrupt cuts the wait short, and the upload still proceeds.
                try { Thread.sleep (response.getUploadDelay ().getSeconds () * 1000); } catch (InterruptedException e) { }
                String returnData = OnvifInterface.uploadFirmwareFile (response.getUploadUri (), user, pass, firmware);
                // The upload helper reports failure as a string starting with "Error:" rather than
                // by throwing.
                if (!returnData.startsWith ("Error:"))
                {
                    return true;
                }
            }

            return false;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    /**
     * Branding
     * Uploads a specified customization package file to a device.
     * 
     * @param ip            (String) IP address to connect to
     * @param port          (String) Port to connect to
     * @param user          (String) Name of user to authenticate during connection
     * @param pass          (String) Password used during authentication
     * @param firmware      (File) Package file to upload to device
     * @return (boolean)    True if successful, false if not.
     */
    public boolean Branding (String ip, String port, String user, String pass, File firmware)
    {
        try
        {
            String command = "LAPI/V1.0/System/CustomizePackage?Name=" + firmware.getName () + "&UserName=" + user;
            String returnData = CGI.Send (ip, command, user, pass, "updateFileName", firmware);
            if (!returnData.startsWith ("Error:"))
            {
                return true;
            }
            else
            {
                // The device reply is printed only when the request failed.
                System.out.println (returnData);
            }
            return false;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    /**
     * ConfigFile
     * Uploads a specified configuration file to a device and applies configuration.
     * 
     * @param ip         (String) IP address to connect to
     * @param port       (String) Port to connect to
     * @param user       (String) Name of user to authenticate during connection
     * @param pass       (String) Password used during authentication
     * @param configFile (File) Configuration file to upload to device
     * @return  (boolean) True if successful, false if not.
     */
    public boolean ConfigFile (String ip, String port, String user, String pass, File configFile)
    {
        try
        {            
            // The endpoint is named after the file, e.g. "NetworkCfg.json" is posted to
            // .../ConfigurationInfo/NetworkCfg.
            String command = "LAPI/V1.0/System/ConfigurationInfo/" + getFileNameWithoutExtension (configFile);
            String returnData = CGI.Post (ip, command, user, pass, "", configFile);
            if (!returnData.startsWith ("Error:"))
            {                
                // Success is recognised only by this exact text, with one space after the colon. A
                // reply formatted without that space counts as failure, and every method in this
                // class uses the same check.
                if (returnData.contains ("\"StatusString\": \"Succeed\""))
                {
                    return true;
                }                    
            }
            // Reached for both an "Error:" reply and a reply without the success status, and both
            // are printed.
            System.out.println (returnData);
            return false;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    /**
     * Set the camera rotation
     * 
     * @param ip                    (String) IP address of the target device
     * @param user                  (String) Username
     * @param pass                  (String) Password
     * @param mode                  (String) Requested mirror mode
     * @return  (boolean) True if successful, false if not.
     */
    public boolean SetRotation (String ip, String user, String pass, String mode)
    {
        try
        {
            // mode is inserted without quotes, so it must already be a valid JSON value: a number
            // or an already quoted string.
            String content = "{\"MirrorMode\":" + mode + "}\r\n";
            String returnData = CGI.Put (ip, "LAPI/V1.0/Channel/0/Image/ImageEnhance", user, pass, content);

            if (!returnData.startsWith ("Error:"))
            {
                if (returnData.contains ("\"StatusString\": \"Succeed\""))
                {
                    return true;
                }
            }

            return false;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    /**
     * Gets the camera capabilities
     * 
     * @param ip                (String) IP address of the target device
     * @param user              (String) Username
     * @param pass              (String) Password
     * @return  (UNVImageCapabilities) Image capabilities data
     */
    public UNVImageCapabilities GetImageCapabilities (String ip, String user, String pass)    
    {
        try
        {
            String returnData = CGI.Get (ip, "LAPI/V1.0/Image/Capabilities", user, pass);
            if (!returnData.startsWith ("Error:"))
            {
                if (returnData.contains ("\"StatusString\": \"Succeed\""))
                {
                    return jsonMapper.readValue (returnData, UNVImageCapabilities.class);
                }                    
            }

            // null means the request failed, the status was not "Succeed", or the reply could not
            // be parsed.
            return null;
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /**
     * Gets the video capabilities
     * 
     * @param ip    (String) IP address of the target device
     * @param user  (String) Username
     * @param pass  (String) Password
     * @return (UNVVideoCapabilities) Video capabilities data
     */
    public UNVVideoCapabilities GetVideoCapabilities (String ip, String user, String pass)
    {
        try
        {
            String returnData = CGI.Get (ip, "LAPI/V1.0/Channels/0/Media/Video/capabilities", user, pass);

            if (!returnData.startsWith ("Error:"))
            {
                if (returnData.contains ("\"StatusString\": \"Succeed\""))
                {
                    return jsonMapper.readValue (returnData, UNVVideoCapabilities.class);
                }
            }

            return null;
        } 
        catch (Exception ex)
        {
            return null;
        }
    }

    /**
     * Gets the audio capabilities
     * 
     * @param ip    (String) IP address of the target device
     * @param user  (String) Username
     * @param pass  (String) Password
     * @return  (UNVAudioInput) Audio input data
     */
    public UNVAudioInput getAudioCapabilities (String ip, String user, String pass)
    {
        try
        {
            String returnData = CGI.Get (ip, "LAPI/V1.0/Media/Audio/Input", user, pass);
            if (!returnData.startsWith ("Error:"))
            {
                if (returnData.contains ("\"StatusString\": \"Succeed\""))
                {
                    return jsonMapper.readValue (returnData, UNVAudioInput.class);
                }                    
            }

            return null;
        }
        catch (Exception ex)
        {
            return null;
        }
    }





    /**
     * Sets date and time of the device
     * 
     * @param ip   (String) IP address of the target device
     * @param user (String) Username
     * @param pass (String) Password
     * @return (boolean) True if successful, false if not.
     */
    public boolean SetDateTime (String ip, String user, String pass)
    {
        try
        {
            String content = "{\"SyncType\":1}";
            String returnData = CGI.Put (ip, "LAPI/System/SyncTime", user, pass, content);
            // Any failure here, including a reply without the exact success text, hands the whole
            // job to SetDateTimeV2, which starts again with its own sync-mode request.
            if (returnData.startsWith ("Error:") || !returnData.contains ("\"StatusString\": \"Succeed\"")) return SetDateTimeV2 (ip, user, pass);

            // Try and set system time
            TimeZone tz = TimeZone.getDefault ();
            // Whole hours from the raw offset, which excludes daylight saving. Integer division
            // truncates toward zero, so +5:30 (19,800,000 ms) gives 5 and -3:30 gives -3.
            Integer offset = tz.getRawOffset () / 1000 / 60 / 60;
            Date curDate = new Date ();
            // Date.getYear counts from 1900 and getMonth from 0, hence the +1900 and +1. The time
            // sent is the host's local wall clock, and WeekDay and Milliseconds are always sent as
            // 0.
            content = String.format ("{\"TimeZone\":%s,\"LocalTime\":{\"Year\":%d,\"Month\":%d,\"MonthDay\":%d,\"Hour\":%d,\"Minute\":%d,\"Second\":%d,\"WeekDay\":0,\"Milliseconds\":0}}\r\n",
                    offset, curDate.getYear () + 1900, curDate.getMonth () + 1, curDate.getDate (), curDate.getHours (), curDate.getMinutes (), curDate.getSeconds ());
            returnData = CGI.Put (ip, "LAPI/V1.0/Channel/0/System/Time", user, pass, content);
            // By this point the first request has already been accepted, so falling back repeats
            // the sync-mode step on the alternate URL.
            if (returnData.startsWith ("Error:") || !returnData.contains ("\"StatusString\": \"Succeed\"")) return SetDateTimeV2 (ip, user, pass);
            
            return true;
        }
        catch (Exception ex)
        {
            // An exception returns false without trying the alternate URLs.
            return false;
        }
    }

    /**
     * Sets date and time of the device using the alternate URLs
     * 
     * @param ip   (String) IP address of the target device
     * @param user (String) User name
     * @param pass (String) Password
     * @return (boolean) True if successful, false if not.
     */
    public boolean SetDateTimeV2 (String ip, String user, String pass)
    {
        try
        {
            String content = "{\"Mode\":1}";
            String returnData = CGI.Put (ip, "LAPI/V1.0/System/Time/SyncMode", user, pass, content);
            if (returnData.startsWith ("Error:") || !returnData.contains ("\"StatusString\": \"Succeed\"")) return false;

            // Try and set system time
            TimeZone tz = TimeZone.getDefault ();
            Integer offset = tz.getRawOffset () / 1000 / 60 / 60;
            Date curDate = new Date ();
            content = String.format ("{\"TimeZone\":%s,\"LocalTime\":{\"Year\":%d,\"Month\":%d,\"MonthDay\":%d,\"Hour\":%d,\"Minute\":%d,\"Second\":%d,\"WeekDay\":0,\"Milliseconds\":0}}\r\n",
                    offset, curDate.getYear () + 1900, curDate.getMonth () + 1, curDate.getDate (), curDate.getHours (), curDate.getMinutes (), curDate.getSeconds ());
            returnData = CGI.Put (ip, "/LAPI/V1.0/System/TimePrivate", user, pass, content);
            if (returnData.startsWith ("Error:") || !returnData.contains ("\"StatusString\": \"Succeed\"")) return false;
            
            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    /**
     * Sets date and time of the device
     * 
     * @param ip   (String) IP address of the target device
     * @param user (String) Username
     * @param pass (String) Password
     * @param ntp  (String) Address of the NTP server
     * @return (boolean) True if successful, false if not.
     */
    public boolean SetDateTime (String ip, String user, String pass, String ntp)
    {
        try
        {
            // Attempt to set NTP this way for Uniview cameras.
            String content = "{\"SyncType\":3}";
            String returnData = CGI.Put (ip, "LAPI/System/SyncTime", user, pass, content);
            if (returnData.startsWith ("Error:") || !returnData.contains ("\"StatusString\": \"Succeed\"")) return SetDateTimeV2 (ip, user, pass, ntp);

            // Try and set NTP IP socket
            content = String.format ("{\"IPAddr\":\"%s\",\"SyncInterval\":600}\r\n", ntp);
            // ntp is placed inside quotes without escaping, so it must not contain a double quote
            // or a backslash.
            returnData = CGI.Put (ip, "LAPI/V1.0/System/NTPServer", user, pass, content);
            if (returnData.startsWith ("Error:") || !returnData.contains ("\"StatusString\": \"Succeed\"")) return SetDateTimeV2 (ip, user, pass, ntp);
            
            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    /**
     * Sets date and time of the device
     * 
     * @param ip   (String) IP address of the target device
     * @param user (String) Username
     * @param pass (String) Password
     * @param ntp  (String) Address of the NTP server
     * @return (boolean) True if successful, false if not.
     */
    public boolean SetDateTimeV2 (String ip, String user, String pass, String ntp)
    {
        try
        {
            String content = "{\"Mode\":3}";
            String returnData = CGI.Put (ip, "LAPI/V1.0/System/Time/SyncMode", user, pass, content);
            if (returnData.startsWith ("Error:") || !returnData.contains ("\"StatusString\": \"Succeed\"")) return false;

            // Try and set NTP IP socket
            content = String.format ("{\"Num\":1,\"NTPServerInfos\":[{\"Enabled\":1,\"AddressType\":2,\"IPAddress\":\"\",\"DomainName\":\"%s\",\"Port\":123,\"SynchronizeInterval\":600}]}\n\r\n", ntp);
            // The server is sent enabled, as a domain name (AddressType 2) on port 123 with a 600
            // second interval. Only one entry is sent, which matches Num 1.
            returnData = CGI.Put (ip, "/LAPI/V1.0/System/Time/NTP", user, pass, content);
            if (returnData.startsWith ("Error:") || !returnData.contains ("\"StatusString\": \"Succeed\"")) return false;
            
            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    /**
     * Sets the device to factory default
     * 
     * @param ip        (String) IP address of the target device
     * @param user      (String) Username
     * @param pass      (String) Password
     * @param hardReset (boolean) True = Hard Reset, False = Soft Reset
     * @return (boolean) True if successful, false if not.
     */
    public boolean FactoryDefault (String ip, String user, String pass, boolean hardReset)
    {
        try
        {
            // hardReset true sends Mode 1; false sends Mode 0.
            String content     = String.format ("{\"Mode\":%d}", hardReset ? 1 : 0);
            String returnData  = CGI.Put (ip, "/LAPI/V1.0/System/FactoryReset", user, pass, content);
            if (returnData.startsWith ("Error:") || !returnData.contains ("\"StatusString\": \"Succeed\"")) return false;
            
            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    /**
     * Enable or disable audio input on the device
     * 
     * @param ip (String) IP address of the target device
     * @param user (String) Username
     * @param pass (String) Password
     * @param enable (boolean) True = Enable, False = Disable
     * @param input (int) Input to apply. < 0 = Channel audio, >= 0 = Input ID
     * @return (boolean) True if successful, false if not.
     */
    public boolean setAudio (String ip, String user, String pass, boolean enable, int input)
    {
        // A negative input addresses the channel-level mute flag. Zero or above selects one entry
        // in the device's audio input list.
        if (input >= 0)
        {
            if (enable)
            {
                return EnableAudio (ip, user, pass, input);
            }

            return DisableAudio (ip, user, pass, input);
        }

        if (enable)
        {
            return EnableAudio (ip, user, pass);
        }

        return DisableAudio (ip, user, pass);
    }

    /**
     * Unmutes the audio input of channel 0
     * 
     * @param ip (String) IP address of the target device
     * @param user (String) Username
     * @param pass (String) Password
     * @return (boolean) True if successful, false if not.
     */
    public boolean EnableAudio (String ip, String user, String pass)
    {
        try
        {
            String content = "{\"IsMute\":0}";
            String returnData = CGI.Put (ip, "/LAPI/V1.0/Channel/0/Media/AudioIn", user, pass, content);
            if (returnData.startsWith ("Error:") || !returnData.contains ("\"StatusString\": \"Succeed\"")) return false;
            
            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    /**
     * Enables the audio input of the selected device
     * 
     * @param ip    (String) IP address of the target device
     * @param user  (String) Username
     * @param pass  (String) Password
     * @param id    (int) Input ID to enable
     * @return (boolean) True if successful, false if not.
     */
    public boolean EnableAudio (String ip, String user, String pass, int id)
    {
        try
        {
            String returnData = CGI.Get (ip, "LAPI/V1.0/Media/Audio/Input", user, pass);
            if (returnData.startsWith ("Error:") || !returnData.contains ("\"StatusString\": \"Succeed\"")) return false;

            // Read-modify-write: the current settings are fetched first, so the PUT carries every
            // other field as the device reported it.
            UNVAudioInput info = jsonMapper.readValue (returnData, UNVAudioInput.class);
            // Unmutes as well as selecting the input, so enabling an input also clears a previous
            // mute.
            info.getResponse ().getData ().setIsMute (0);
            // The matching input is enabled and every other input disabled, so at most one stays
            // enabled. If no id matches, all inputs are disabled and the list is still written.
            for (int i = 0; i < info.getResponse ().getData ().getAudioInputList ().length; i++)
            {
                if (info.getResponse ().getData ().getAudioInputList ()[i].getId () == id)
                {
                    info.getResponse ().getData ().getAudioInputList ()[i].setEnabled (1);
                }
                else
                {
                    info.getResponse ().getData ().getAudioInputList ()[i].setEnabled (0);
                }
            }

            // Only the Data part of the response is serialized as the request body.
            String content = jsonMapper.writeValueAsString (info.getResponse ().getData ());
            returnData = CGI.Put (ip, "/LAPI/V1.0/Media/Audio/Input", user, pass, content);
            // A reply containing "UnSupport" fails even if a "Succeed" status also appears in it.
            if (returnData.startsWith ("Error:") || !returnData.contains ("\"StatusString\": \"Succeed\"") || returnData.contains ("\"StatusString\": \"UnSupport\"")) return false;
            
            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    /**
     * Mutes the audio input of channel 0
     * 
     * @param ip    (String) IP address of the target device
     * @param user  (String) Username
     * @param pass  (String) Password
     * @return (boolean) True if successful, false if not.
     */
    public boolean DisableAudio (String ip, String user, String pass)
    {
        try
        {
            String content = "{\"IsMute\":1}";
            String returnData = CGI.Put (ip, "/LAPI/V1.0/Channel/0/Media/AudioIn", user, pass, content);
            if (returnData.startsWith ("Error:") || !returnData.contains ("\"StatusString\": \"Succeed\"")) return false;
            
            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    /**
     * Disables the audio input of the selected device
     * 
     * @param ip    (String) IP address of the target device
     * @param user  (String) Username
     * @param pass  (String) Password
     * @param id    (int) Input ID to disable
     * @return (boolean) True if successful, false if not.
     */
    public boolean DisableAudio (String ip, String user, String pass, int id)
    {
        try
        {
            String returnData = CGI.Get (ip, "LAPI/V1.0/Media/Audio/Input", user, pass);

            if (!returnData.startsWith ("Error:"))
            {
                if (returnData.contains ("\"StatusString\": \"Succeed\""))
                {
                    UNVAudioInput info = jsonMapper.readValue (returnData, UNVAudioInput.class);
                    // Only the first entry with this id is disabled; the other entries and the
                    // mute flag keep their current values. The list is written back even when no
                    // id matched.
                    for (int i = 0; i < info.getResponse ().getData ().getAudioInputList ().length; i++)
                    {
                        if (info.getResponse ().getData ().getAudioInputList ()[i].getId () == id)
                        {
                            info.getResponse ().getData ().getAudioInputList ()[i].setEnabled (0);
                            break;
                        }
                    }

                    String content = jsonMapper.writeValueAsString (info.getResponse ().getData ());
                    returnData = CGI.Put (ip, "/LAPI/V1.0/Media/Audio/Input", user, pass, content);                    
                    if (returnData.startsWith ("Error:") || !returnData.contains ("\"StatusString\": \"Succeed\"") || returnData.contains ("\"StatusString\": \"UnSupport\"")) return false;                   
                    return true;
                }
            }

            return false;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    /**
     * Sets the WDR for the selected device
     * 
     * @param ip        (String) IP address of the target device
     * @param user      (String) Username
     * @param pass      (String) Password
     * @param wdr       (int) Wide dynamic range
     * @param enableWdr (boolean) Enable or disable WDR
     * @return (boolean) True if successful, false if not.
     */
    public boolean SetWDR (String ip, String user, String pass, int wdr, boolean enableWdr)
    {
        try
        {
            String returnInfo = CGI.Get (ip, "/LAPI/V1.0/Channels/0/Image/Advanced/Exposure", user, pass);            
            // Any read failure is turned into "UnSupport", so the catch block retries on the older
            // /LAPI/Image/Exposure/Video URL.
            if (returnInfo.contains ("\"StatusString\": \"UnSupport\"") || returnInfo.startsWith ("Error:") || !returnInfo.contains ("\"StatusString\": \"Succeed\"")) throw new Exception ("UnSupport");

            UNVImageExposureInfo info = jsonMapper.readValue (returnInfo, UNVImageExposureInfo.class);
            info.getResponse ().getData ().getWideDynamic ().setMode (enableWdr ? 1 : 0);
            info.getResponse ().getData ().getWideDynamic ().setLevel (wdr);

            String content = jsonMapper.writeValueAsString (info.getResponse ().getData ());
            String returnData = CGI.Put (ip, "/LAPI/V1.0/Channels/0/Image/Advanced/Exposure", user, pass, content);            
            if (returnData.contains ("\"StatusString\": \"UnSupport\"")) throw new Exception ("UnSupport");
            // A plain failure on the write returns false without the fallback; only an explicit
            // "UnSupport" reply retries.
            if (returnData.startsWith ("Error:") || !returnData.contains ("\"StatusString\": \"Succeed\"")) return false;
            
            return true;
        }
        catch (Exception ex)
        {
            if (ex.getMessage ().contains ("UnSupport"))
            {
                // Attempt using the other URL
                String content = String.format ("{\"WDR\":{\"Mode\":%d,\"ExpRatio\":%d,\"OnSense\":5,\"OffSense\":5}}", enableWdr ? 1 : 0, wdr);
                // The fallback builds its own body. wdr goes into ExpRatio instead of Level, and
                // OnSense and OffSense are fixed at 5.
                String returnData = CGI.Put (ip, "/LAPI/Image/Exposure/Video", user, pass, content);
                if (!returnData.startsWith ("Error:"))
                {
                    if (returnData.contains ("\"StatusString\": \"Succeed\""))
                    {
                        return true;
                    }    
                }
                
                return false;
            }

            return false;
        }
    }

    /**
     * Sets the sharpness of the selected device
     * 
     * @param ip        (String) IP address of the target device
     * @param user      (String) Username
     * @param pass      (String) Password
     * @param sharpness (int) Sharpness %
     * @return (boolean) True if successful, false if not.
     */
    public boolean setSharpness (String ip, String user, String pass, int sharpness)
    {
        try
        {
            String returnInfo = CGI.Get (ip, "/LAPI/V1.0/Channels/0/Image/Enhance", user, pass);            
            // Same routing as SetWDR: a read failure or an "UnSupport" reply falls back to ONVIF,
            // while a rejected write returns false.
            if (returnInfo.contains ("\"StatusString\": \"UnSupport\"") || returnInfo.startsWith ("Error:") || !returnInfo.contains ("\"StatusString\": \"Succeed\"")) throw new Exception ("UnSupport");

            UNVImageEnhanceInfo info = jsonMapper.readValue (returnInfo, UNVImageEnhanceInfo.class);
            info.getResponse ().getData ().setSharpness (sharpness);

            String content = jsonMapper.writeValueAsString (info.getResponse ().getData ());
            String returnData = CGI.Put (ip, "/LAPI/V1.0/Channels/0/Image/Enhance", user, pass, content);            
            if (returnData.contains ("\"StatusString\": \"UnSupport\"")) throw new Exception ("UnSupport");
            if (returnData.startsWith ("Error:") || !returnData.contains ("\"StatusString\": \"Succeed\"")) return false;
            
            return true;
        }
        catch (Exception ex)
        {
            if (ex.getMessage ().contains ("UnSupport"))
            {
                // Attempt this using ONVIF
                return onvifConfig.setSharpness (ip, user, pass, sharpness);
            }

            return false;
        }
    }

    /**
     * Sets the video mode of the selected device
     * 
     * @param ip (String) IP address of the target device
     * @param user (String) Username
     * @param pass (String) Password
     * @param camConfigs (List<VideoEncoderConfiguration>) IPCam configuration data
     * @param fpsMode (int) Frame rate mode
     * @return (boolean) True if successful, false if not.
     */
    public boolean setVideoMode (String ip, String user, String pass, List<VideoEncoderConfiguration> camConfigs, int fpsMode)
    {
        try
        {
            String returnInfo = CGI.Get (ip, "/LAPI/V1.0/Channels/0/Media/Video/Mode", user, pass);
            if (returnInfo.contains ("\"StatusString\": \"UnSupport\"") || returnInfo.startsWith ("Error:") || !returnInfo.contains ("\"StatusString\": \"Succeed\"")) throw new Exception ("UnSupport");
            
            UNVVideoMode info = jsonMapper.readValue (returnInfo, UNVVideoMode.class);    
            // Only the first encoder configuration is compared and written, so camConfigs must
            // hold at least one entry. With an empty list, get(0) throws, that message lacks
            // "UnSupport", and the method returns false.
            if (info.getResponse ().getVideoModeInfo ().getResolution ().getHeight () != camConfigs.get (0).getResolution ().getHeight() ||
                info.getResponse ().getVideoModeInfo ().getResolution ().getWidth () != camConfigs.get (0).getResolution ().getWidth () || 
                info.getResponse ().getVideoModeInfo ().getFrameRate () != fpsMode)
            {
                info.getResponse ().getVideoModeInfo ().getResolution ().setHeight (camConfigs.get (0).getResolution ().getHeight ());
                info.getResponse ().getVideoModeInfo ().getResolution ().setWidth (camConfigs.get (0).getResolution ().getWidth ());
                info.getResponse ().getVideoModeInfo ().setFrameRate (fpsMode);

                String content = jsonMapper.writeValueAsString (info.getResponse ().getVideoModeInfo ());
                String returnData = CGI.Put (ip, "/LAPI/V1.0/Channels/0/Media/Video/Mode", user, pass, content);
                if (returnData.contains ("\"StatusString\": \"UnSupport\"")) throw new Exception ("UnSupport");
                // A rejected write becomes "Failed" rather than "UnSupport", so it skips the ONVIF
                // step. The reboot is issued only after an accepted write.
                if (returnData.startsWith ("Error:") || !returnData.contains ("\"StatusString\": \"Succeed\"")) throw new Exception ("Failed");
                
                // Reboot the camera and wait until it responds again
                onvifConfig.Reboot (ip, user, pass);
                boolean reboot     = false;
                boolean rebootStop = false;
                int count          = 0;
                // Polls at most 31 times with a 500 ms pause, about 15.5 seconds plus call time.
                // The reboot counts as finished only after the device has first been seen
                // unreachable (null options) and later answers again, so a reply received before
                // it goes down does not end the wait. If the window runs out, the method does not
                // fail and still continues to the ONVIF step.
                while (reboot == false && count <= 30)
                {
                    List<VideoEncoderConfigurationOptions> camOptions = onvifConfig.GetCameraConfiguration (ip, user, pass);
                    if (camOptions != null && rebootStop)
                    {
                        reboot = true;
                    }
                    else if (camOptions == null)
                    {
                        rebootStop = true;
                    }
                    
                    Thread.sleep (500);
                    count++;
                }

            }
            else
            {
                // Video mode already matches; apply the configuration over ONVIF
                throw new Exception ("UnSupport");
            }
        }
        catch (Exception ex)
        {
            // "UnSupport" acts as a routing signal here. An unsupported LAPI, a failed read, and
            // an already matching mode all fall through to the ONVIF configuration below. Any
            // other exception, including a rejected write ("Failed"), returns false.
            if (!ex.getMessage ().contains ("UnSupport"))
            {
                return false;
            }
        }

        // Reached after a successful mode change and reboot wait, or after an "UnSupport"
        // exception. The ONVIF encoder configuration is therefore applied on every path that does
        // not return false.
        return onvifConfig.SetCameraConfiguration (ip, user, pass, camConfigs);
    }

    /**
     * autoFocus
     * Requests auto focus on an IP Cam
     * 
     * @param ip    (String) IP address of the target device
     * @param user  (String) Username
     * @param pass  (String) Password
     * @return (boolean) True if successful, false if not.
     */
    public boolean autoFocus (String ip, String user, String pass)
    {
        try
        {
            String returnInfo = CGI.Get (ip, "/LAPI/V1.0/Channels/0/Image/FocusInfo", user, pass);            
            if (returnInfo.contains ("\"StatusString\": \"UnSupport\"") || returnInfo.startsWith ("Error:") || !returnInfo.contains ("\"StatusString\": \"Succeed\"")) throw new Exception ("UnSupport");
            
            UNVImageFocusInfo info = jsonMapper.readValue (returnInfo, UNVImageFocusInfo.class); 
            // Only Mode is changed; all other focus fields are written back as read.
            info.getResponse ().getData ().setMode (4);

            String content = jsonMapper.writeValueAsString (info.getResponse ().getData ());
            String returnData = CGI.Put (ip, "/LAPI/V1.0/Channels/0/Image/FocusInfo", user, pass, content);            
            if (returnData.contains ("\"StatusString\": \"UnSupport\"")) throw new Exception ("UnSupport");
            if (returnData.startsWith ("Error:") || !returnData.contains ("\"StatusString\": \"Succeed\"")) return false;
            
            return true;
        }
        catch (Exception ex)
        {
            if (ex.getMessage ().contains ("UnSupport"))
            {
                // Attempt this using ONVIF
                return onvifConfig.AutoFocus (ip, user, pass);
            }

            return false;
        }
    }

    /**
     * Sets smart encoding for the specified device
     * 
     * @param ip (String) IP address of the target device
     * @param user (String) Username
     * @param pass (String) Password
     * @param enabled (boolean) True = Enabled, False = Disabled
     * @return (boolean) True if successful, false if not.
     */
    public boolean setSmartEncoding (String ip, String user, String pass, boolean enabled)
    {
        try
        {
            String returnInfo = CGI.Get (ip, "/LAPI/V1.0/Channel/0/Media/VideoEncode", user, pass);            
            if (returnInfo.contains ("\"StatusString\": \"UnSupport\"") || returnInfo.startsWith ("Error:") || !returnInfo.contains ("\"StatusString\": \"Succeed\"")) return false;
            
            UNVVideoEncode info = jsonMapper.readValue (returnInfo, UNVVideoEncode.class); 
            // Only the first encoder configuration's uCode mode is changed. An empty list returns
            // false, and there is no ONVIF fallback in this method.
            if (info == null || info.getResponse ().getData ().getVideoEncoderCfg ().length < 1) return false;

            info.getResponse ().getData ().getVideoEncoderCfg ()[0].getVideoStreamCfg ().getuCodeCfg ().setMode (enabled ? 1 : 0);

            String content = jsonMapper.writeValueAsString (info.getResponse ().getData ());
            String returnData = CGI.Put (ip, "/LAPI/V1.0/Channel/0/Media/VideoEncode", user, pass, content);            
            if (returnData.contains ("\"StatusString\": \"UnSupport\"") || returnData.startsWith ("Error:") || !returnData.contains ("\"StatusString\": \"Succeed\"")) return false;
            
            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }
}
