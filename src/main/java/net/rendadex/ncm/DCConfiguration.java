package net.rendadex.ncm;

import java.io.File;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * The methods in this class are specific to DynaColor.
 * <p>
 * These methods primarily have to do with the TCP communication
 * of sending configuration commands via CGI commands.
 *
 */
public class DCConfiguration {

    /**
     * Every request from this instance goes through this one CGIRequest. Each method here treats a
     * reply that starts with "Error:" as a failure.
     */
    private CGIRequest CGI = new CGIRequest();

    public DCConfiguration() {
    }

    /**
     * A time zone offset in milliseconds as hours, whole ("-5") or with its fraction ("5.5").
     */
    static String Hours(int offset)
    {
        return BigDecimal.valueOf(offset / 3600000.0).stripTrailingZeros().toPlainString();
    }

    /**
     * A time zone offset in milliseconds as it follows "GMT" in a date.cgi query. A zero offset
     * gives "", so the query carries plain "GMT". A negative number already carries its '-' sign.
     * A positive offset needs a '+', sent as %2B because a bare '+' in a query is read as a space,
     * and a fraction's '.' is sent as %2C. For example, 3 hours give "%2B3" and the query reads
     * "GMT%2B3"; five and a half hours give "%2B5%2C5".
     */
    static String GmtOffset(int offset)
    {
        if (offset < 0)
        {
            return Hours(offset);
        }
        else if (offset > 0)
        {
            return "%2B" + Hours(offset).replace(".", "%2C");
        }
        return "";
    }

    /**
     * This function sets the password.
     *
     * @param ip [in] IP address of remote cam
     * @param user [in] Username for login
     * @param pass [in] Old password for login
     * @param newpass [in] New password to set
     * @return True on success or False on failure
     */
    public boolean SetUserPassword(String ip, String user, String pass, String newpass)
    {
        try
        {
            // The user and new password go into the query URL-encoded, so '&', '#' or '+' in
            // them reach the device as they are.
            String command = String.format("cgi-bin/admin/pwdgrp.cgi?action=update&user=%s&pwd=%s", URLEncoder.encode(user, StandardCharsets.UTF_8), URLEncoder.encode(newpass, StandardCharsets.UTF_8));

            String returnData = CGI.Get(ip, command, user, pass );
            
            // If the device does not know the user, the request is retried once with the case of
            // the first letter flipped. For example, "admin" becomes "Admin" and "Root" becomes
            // "root". The flipped name is also used for the later steps.
            if (returnData.startsWith("Error: non-existent user"))
            {
                // An empty user makes substring throw here, and the catch below returns false.
                String subString = user.substring(0, 1);
                if(Character.isUpperCase(subString.charAt(0)))
                {
                    user = subString.toLowerCase() + user.substring(1);
                }
                else
                {
                    user = subString.toUpperCase() + user.substring(1);
                }
                command = String.format("cgi-bin/admin/pwdgrp.cgi?action=update&user=%s&pwd=%s", URLEncoder.encode(user, StandardCharsets.UTF_8), URLEncoder.encode(newpass, StandardCharsets.UTF_8));
                returnData = CGI.Get(ip, command, user, pass );
            }

            // Any reply that does not start with "Error:" counts as the password having been
            // changed.
            if (!returnData.startsWith("Error:"))
            {
                return true;
            }
            else
            {
                // These two transport errors count as success. A device that closes or drops the
                // connection after accepting the change is therefore not reported as failing.
                if ( returnData.equals("Error:Unexpected end of file from server") || 
                        returnData.endsWith("failed to respond") )
                {
                    return true;
                }
                else if (returnData.contains("401"))
                {
                    // A reply containing "401" means the old password was refused. A read-only
                    // request is then sent with the new password instead. If it succeeds, the
                    // password already equals newpass and the call counts as success.
                    returnData = CGI.Get(ip, "cgi-bin/admin/param.cgi?action=list&group=Brand", user, newpass );
                    if (!returnData.startsWith("Error:"))
                    {
                        return true;
                    }
                    else
                    {
                        return false;
                    }
                }
            }

        }
        catch (Exception ex)
        {
            return false;
        }
        // Every other "Error:" reply ends here as false.
        return false;
    }

    /**
     * This function sets the date and time.
     *
     * @param ip [in] IP address of remote cam
     * @param user [in] Username for login
     * @param pass [in] Password for login
     * @return True on success or False on failure
     */
    public boolean SetDateTime(String ip, String user, String pass)
    {
        try
        {
            TimeZone tz = TimeZone.getDefault();
            // getOffset is in milliseconds and includes the daylight saving now in force, so it
            // matches the local time sent below. For example, -18000000 becomes -5, and 19800000
            // (five and a half hours) becomes 5.5.
            String timezone = GmtOffset(tz.getOffset(System.currentTimeMillis()));

            String date = "";
            String time = "";

            // The date and time come from this machine's local clock at the moment of the call.
            Date curDate = new Date();

            // getYear counts years since 1900 and getMonth starts at 0, so both are corrected.
            // Fields are not zero-padded. %2F is an encoded '/'.
            date = (curDate.getYear() + 1900) + "%2F" + (curDate.getMonth() + 1) + "%2F" + curDate.getDate();
            // The pcdate2 parameter is appended inside the date value. It carries the same date in
            // day/month/year order and lands in the query right after pcdate.
            date = date + "&pcdate2=" + curDate.getDate() + "%2F" + (curDate.getMonth() + 1) + "%2F" + (curDate.getYear() + 1900);
            // %3A is an encoded ':'. Hours, minutes and seconds are not zero-padded.
            time = curDate.getHours() + "%3A" + curDate.getMinutes() + "%3A" + curDate.getSeconds();

            String command = String.format("cgi-bin/date.cgi?timezone=GMT%s&method=sync&pcdate=%s&pctime=%s",
                    timezone, date, time);

            String returnData = CGI.Get(ip, command, user, pass );

            if (!returnData.startsWith("Error:"))
            {
                return true;
            }
        }
        catch (Exception ex)
        {
        }

        return false;
    }

    /**
     * This function sets the date and time.
     *
     * @param ip [in] IP address of remote cam
     * @param user [in] Username for login
     * @param pass [in] Password for login
     * @param ntp [in] NTP server address
     * @return True on success or False on failure
     */
    public boolean SetDateTime(String ip, String user, String pass, String ntp)
    {
        try
        {
            TimeZone tz = TimeZone.getDefault();
            String timezone = GmtOffset(tz.getRawOffset());

            // method=auto hands timekeeping to the given NTP server with a daily update. The ntp
            // value is inserted as given.
            String command = String.format("/cgi-bin/date.cgi?timezone=GMT%s&method=auto&ntpaddr=%s&updateinterval=day",
                    timezone, ntp);
            String returnData = CGI.Get(ip, command, user, pass );

            if (!returnData.startsWith("Error:"))
            {
                return true;
            }
        }
        catch (Exception ex)
        {
            return false;
        }
        return false;
    }

    /**
     * This function will reset the camera factory defaults.
     * 
     * @param ip [in] IP address of remote cam
     * @param user [in] Username for login
     * @param pass [in] Password for login
     * @param hardDefault [in] True for hard reset, or False for soft reset
     * @return True on success or False on failure
     */
    public boolean FactoryDefault(String ip, String user, String pass, boolean hardDefault)
    {
        try
        {
            // The hard or soft reset is selected by which CGI script is requested. Nothing else in
            // the request differs.
            String command = String.format("cgi-bin/admin/%s", hardDefault ? "hardfactorydefault.cgi" : "factorydefault.cgi");

            String returnData = CGI.Get(ip, command, user, pass );

            // A refused connection or a read timeout still counts as success. A device that stops
            // answering once the reset starts is then not reported as failing.
            if (!returnData.startsWith("Error:") || returnData.contains("Connection refused"))
            {
                return true;
            }
            else if (returnData.endsWith("Read timed out"))
            {
                return true;
            }
        }
        catch (Exception ex)
        {
            return false;
        }
        return false;
    }

    /**
     * This function will reboot the camera
     * 
     * @param ip [in] IP address of remote cam
     * @param user [in] Username for login
     * @param pass [in] Password for login
     * @return True on success or False on failure
     */
    public boolean Reboot(String ip, String user, String pass)
    {
        try
        {
            String command = "cgi-bin/admin/restart.cgi";

            // Any reply that does not start with "Error:" counts as the restart having been
            // accepted, and so does a refused connection.
            String returnData = CGI.Get(ip, command, user, pass );

            if (!returnData.startsWith("Error:") || returnData.contains("Connection refused"))
            {
                return true;
            }
        }
        catch (Exception ex)
        {
        }

        return false;
    }

    /**
     * This function allows you to update the firmware of IP camera.
     *
     * @param ip [in] IP address of remote cam
     * @param user [in] Username for login
     * @param pass [in] Password for login
     * @param firmware [in] Firmware update binary file.
     * @return True on success or False on failure
     */
    public boolean FirmwareUpgrade(String ip, String user, String pass, File firmware)
    {
        try
        {
            // The firmware file is only posted after this empty preparatory POST is accepted. If
            // it fails, nothing is uploaded and the method returns false.
            String returnData = CGI.Post(ip, "cgi-bin/admin/beforeupgrade.cgi", user, pass, "");

            // An "Error:" reply that still contains an HTTP 200 status line is also treated as
            // accepted.
            if (!returnData.startsWith("Error:") || returnData.toUpperCase().contains("HTTP/1.0 200 OK"))
            {
                returnData = "";
                // Only the file name goes into the query. The file contents are posted by the Post
                // overload that takes the File.
                String command = String.format("cgi-bin/admin/firmwareupgrade.cgi?filename=%s", firmware.getName());

                try
                {
                    // An exception during the upload returns false at once instead of falling
                    // through to the outer catch.
                    returnData = CGI.Post(ip, command, user, pass, "", firmware );
                }
                catch (Exception ex)
                {
                    return false;
                }

                // A body mentioning "invalid file" marks the image as rejected, even when the
                // reply has no "Error:" prefix.
                if (!returnData.startsWith("Error:") && !returnData.toLowerCase().contains("invalid file"))
                {
                    return true;
                }
            }


        }
        catch (Exception ex)
        {
        }

        return false;
    }

    /**
     * This function the resolution and FPS options of the camera
     *
     * @param ip [in] IP address of remote cam
     * @param user [in] Username for login
     * @param pass [in] Password for login
     * @return parameter options
     */
    public String GetFPSResOptions(String ip, String user, String pass)
    {
        try
        {
            // On success the raw options text is returned unparsed. On failure a fixed text
            // starting with "Error:" is returned, so callers can test the same prefix.
            String returnData = CGI.Get(ip, "cgi-bin/admin/param.cgi?action=options", user, pass );
            if (!returnData.startsWith("Error:"))
            {
                return returnData;
            }
            else
            {
                return "Error: Failed to retrieve data";
            }
        }
        catch (Exception ex)
        {
        }
        return "Error: Failed to retrieve data";
    }

    /**
     * This function changes the resolution of the camera.
     *
     * @param ip [in] IP address of remote cam
     * @param user [in] Username for login
     * @param pass [in] Password for login
     * @param resolutions [in] Resolution value(s) to set
     * @return True on success, False on Failure
     */
    public boolean SetResolutions(String ip, String user, String pass, String resolutions)
    {
        try
        {
            // The resolutions value is inserted as given into the Image.I0 resolution parameter.
            String command = String.format("cgi-bin/admin/param.cgi?action=update&Image.I0.Appearance.Resolution=%s", resolutions);

            String returnData = CGI.Get(ip, command, user, pass );
            if (!returnData.startsWith("Error:"))
            {
                return true;
            }
        }
        catch (Exception ex)
        {
        }
        return false;
    }

    /**
     *
     * @param ip [in] IP address of remote cam
     * @param user [in] Username for login
     * @param pass [in] Password for login
     * @param values [in] values you wish to update. Proper format is needed. EX. "param=value&param=value&..."
     * @return True on success or False on failure
     */
    public boolean SetAdminParamUpdate(String ip, String user, String pass, String values)
    {
        try
        {
            // The values string is appended after action=update. It must already be in
            // "param=value&param=value" form.
            String command = String.format("cgi-bin/admin/param.cgi?action=update&%s", values);
            String returnData = CGI.Get(ip, command, user, pass );
            // A reply that reports "Error:invalid value" but also contains "OK" still counts as
            // success. This lets a partly accepted batch pass.
            if (!returnData.startsWith("Error:") ||
                    (returnData.contains("Error:invalid value") && returnData.contains("OK")))
            {
                return true;
            }
        }
        catch (Exception ex)
        {
        }
        return false;
    }

    /**
     *
     * @param ip [in] IP address of remote cam
     * @param user [in] Username for login
     * @param pass [in] Password for login
     * @param value [in] NTSC or WDR
     * @return True on success or False on failure
     */
    public boolean SetTvSystem(String ip, String user, String pass, String value)
    {
        try
        {
            // Any value other than "NTSC" or "WDR" falls back to ntsc_60. A null value makes the
            // switch throw, and the method returns false.
            String tvSystem = "ntsc_60";
            switch(value)
            {
                case "NTSC":
                    tvSystem = "ntsc_60";
                    break;
                case "WDR":
                    tvSystem = "ntsc_wdr_2shutter";
                    break;
            }

            String command = String.format("cgi-bin/admin/param.cgi?action=update&ImageSource.I0.Video.DetectedType=%s", tvSystem);
            String returnData = CGI.Get(ip, command, user, pass );
            if (!returnData.startsWith("Error:"))
            {
                return true;
            }
        }
        catch (Exception ex)
        {
        }
        return false;
    }

    /**
     * This function changes the GOP value.
     *
     * @param ip [in] IP address of remote cam
     * @param user [in] Username for login
     * @param pass [in] Password for login
     * @param value [in] Query parameters for videoctrl.cgi
     * @return True on success or False on failure
     */
    public boolean SetGOP(String ip, String user, String pass, String value)
    {
        try
        {
            // The value is the whole query string for videoctrl.cgi. Nothing is added to it.
            String command = String.format("cgi-bin/videoctrl.cgi?%s", value);
            String returnData = CGI.Get(ip, command, user, pass );
            if (!returnData.startsWith("Error:"))
            {
                return true;
            }
        }
        catch (Exception ex)
        {
        }
        return false;
    }

    /**
     * This function changes the rotation of the image.
     *
     * @param ip [in] IP address of remote cam
     * @param user [in] Username for login
     * @param pass [in] Password for login
     * @param value [in] Rotation value to set
     * @return True on success or False on failure
     */
    public boolean SetRotation(String ip, String user, String pass, String value)
    {
        try
        {
            String command = String.format("cgi-bin/admin/param.cgi?action=update&Image.I0.Appearance.Rotation=%s", value);
            String returnData = CGI.Get(ip, command, user, pass );
            if (!returnData.startsWith("Error:"))
            {
                return true;
            }
        }
        catch (Exception ex)
        {
        }
        return false;
    }


    /**
     * This function changes the fps of the camera.
     *
     * @param ip [in] IP address of remote cam
     * @param user [in] Username for login
     * @param pass [in] Password for login
     * @param value [in] Parameters to update, in the form "param=value&param=value&..."
     * @return True on success or False on failure
     */
    public boolean SetFPS(String ip, String user, String pass, String value)
    {
        try
        {
            // This is the same update request as SetAdminParamUpdate, but here any "Error:" reply
            // is a failure.
            String command = String.format("cgi-bin/admin/param.cgi?action=update&%s", value);
            String returnData = CGI.Get(ip, command, user, pass );
            if (!returnData.startsWith("Error:"))
            {
                return true;
            }
        }
        catch (Exception ex)
        {
        }
        return false;
    }

    /**
     * This function changes bitrate/quality of the image.
     *
     * @param ip [in] IP address of remote cam
     * @param user [in] Username for login
     * @param pass [in] Password for login
     * @param value [in] Query parameters for h264bitrate.cgi
     * @return True on success or False on failure
     */
    public boolean SetCompression(String ip, String user, String pass, String value)
    {
        try
        {
            // Submit=Save is always appended after the caller's parameters.
            String command = String.format("cgi-bin/h264bitrate.cgi?%s&Submit=Save", value);
            String returnData = CGI.Get(ip, command, user, pass );
            if (!returnData.startsWith("Error:"))
            {
                return true;
            }
        }
        catch (Exception ex)
        {
        }
        return false;
    }

    /**
     * This function auto focuses the camera.
     *
     * @param ip [in] IP address of remote cam
     * @param user [in] Username for login
     * @param pass [in] Password for login
     * @return True on success or False on failure
     */
    public boolean AutoFocus(String ip, String user, String pass)
    {
        try
        {
            String command = "/cgi-bin/com/ptz.cgi?autofocus=pushaf";
            String returnData = CGI.Get(ip, command, user, pass );
            if (!returnData.startsWith("Error:"))
            {
                return true;
            }
        }
        catch (Exception ex)
        {
        }
        return false;
    }


    /**
     * This function checks the auto focus values of the camera.
     *
     * @param ip [in] IP address of remote cam
     * @param user [in] Username for login
     * @param pass [in] Password for login
     * @return True if auto focus is supported, otherwise False
     */
    public boolean GetAutoFocus(String ip, String user, String pass)
    {
        try
        {
            String command = "/cgi-bin/com/ptz.cgi?info=1";
            String returnData = CGI.Get(ip, command, user, pass );
            // An error reply is read as autofocus not being supported.
            if (returnData.startsWith("Error:"))
            {
                return false;
            }
            else
            {
                // Autofocus counts as supported only when the PTZ info reply mentions "pushaf".
                if(returnData.contains("pushaf"))
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
        }
        catch (Exception ex)
        {
        }
        return false;
    }

    /**
     * This function checks if fisheye is supported on the camera.
     *
     * @param ip [in] IP address of remote cam
     * @param user [in] Username for login
     * @param pass [in] Password for login
     * @return True if supported, otherwise False
     */
    public boolean GetFishEye(String ip, String user, String pass)
    {
        try
        {
            String command = "/cgi-bin/admin/param.cgi?action=options&group=Fisheye.F0.ViewMode";
            String returnData = CGI.Get(ip, command, user, pass );
            // An error reply is read as fisheye not being supported.
            if (returnData.startsWith("Error:"))
            {
                return false;
            }
            else
            {
                // Supported when the reply lists the fisheye view modes.
                if(returnData.contains("ViewMode"))
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
        }
        catch (Exception ex)
        {
        }
        return false;
    }


    /**
     * This function gets the firmware value of the camera.
     *
     * @param ip [in] IP address of remote cam
     * @param user [in] Username for login
     * @param pass [in] Password for login
     * @return Firmware version, or an empty string on failure
     */
    public String GetFirmware(String ip, String user, String pass)
    {
        try
        {
            String command = "/cgi-bin/admin/param.cgi?action=list&group=Properties.Firmware";
            String returnData = CGI.Get(ip, command, user, pass );
            if (returnData.startsWith("Error:"))
            {
                return "";
            }
            
            Map<String, String> ParamOptions = new HashMap<String, String>();

            // The reply is read as one "key=value" pair per line. A line ending in "\r" keeps that
            // character in its value.
            String[] arrayParamOptions = returnData.split("\n");

            for (int i = 0; i < arrayParamOptions.length; i++) {
                // A line without '=' throws here, and the method returns "". A value containing
                // '=' is cut at its first '='. For a repeated key, the later line wins.
                ParamOptions.put(arrayParamOptions[i].split("=")[0], arrayParamOptions[i].split("=")[1]);
            }
            
            if(!ParamOptions.containsKey("root.Properties.Firmware.Version"))
            {
                return "";
            }
            
            return ParamOptions.get("root.Properties.Firmware.Version");
        }
        catch (Exception ex)
        {
        }
        return "";
    }

    /**
     * This function sets the sharpness of the image, and camera supports sharpness.
     *
     * @param ip [in] IP address of remote cam
     * @param user [in] Username for login
     * @param pass [in] Password for login
     * @param value The value being set
     * @return True on success or False on failure
     */
    public boolean SetSharpness(String ip, String user, String pass, String value)
    {
        try
        {
            String command = String.format("/cgi-bin/admin/param.cgi?action=update&ImageSource.I0.Sensor.Sharpness=%s", value);
            String returnData = CGI.Get(ip, command, user, pass );
            if (!returnData.startsWith("Error:"))
            {
                return true;
            }
        }
        catch (Exception ex)
        {
        }
        return false;
    }


    /**
     * This function sets the WDR of the image.
     *
     * @param ip [in] IP address of remote cam
     * @param user [in] Username for login
     * @param pass [in] Password for login
     * @param value The value being set
     * @return True on success or False on failure
     */
    public boolean SetWDR(String ip, String user, String pass, String value)
    {
        try
        {
            String command = String.format("/cgi-bin/admin/param.cgi?action=update&ImageSource.I0.Sensor.Wdr=%s", value);
            String returnData = CGI.Get(ip, command, user, pass );
            if (!returnData.startsWith("Error:"))
            {
                return true;
            }
        }
        catch (Exception ex)
        {
        }
        return false;
    }

    /**
     * This function enables the audio from the camera.
     *
     * @param ip [in] IP address of remote cam
     * @param user [in] Username for login
     * @param pass [in] Password for login
     * @return True on success or False on failure
     */
    public boolean EnableAudio(String ip, String user, String pass)
    {
        try
        {
            // This sets Audio.DuplexMode to "get".
            String command = "/cgi-bin/admin/param.cgi?action=update&Audio.DuplexMode=get";
            String returnData = CGI.Get(ip, command, user, pass );
            if (!returnData.startsWith("Error:"))
            {
                return true;
            }
        }
        catch (Exception ex)
        {
        }
        return false;
    }
}
