/*
 * Sends configuration commands to a device's CGI endpoints over a shared CGIRequest, each public
 * method building a form-style command and posting it to the given ip and port with the supplied
 * credentials. Each command method resends once to port 80 when the first reply starts with
 * "Error:" and contains "code: 500", and returns false on any other error or a failed retry. The
 * constructor fills TimeZones, which both SetDateTime overloads read through DCConfiguration.Hours
 * to turn the host's offset into a device zone ID. FirmwareUpgrade ends by calling Reboot, so an
 * upgrade reports success only if the reboot request also succeeds.
 */
package net.rendadex.ncm;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.codec.binary.Base64;

public class W4NConfiguration
{
    /**
     * Single request helper reused by every command; the class keeps no other per-call state.
     */
    private CGIRequest CGI = new CGIRequest();
    /**
     * Filled once by the constructor and only read afterwards.
     */
    Map<String, String> TimeZones = new HashMap<>();

    // set the user password
    // tries the custom port first, then falls back to port 80
    public boolean SetUserPassword(String ip, String port, String user, String pass, String newpass)
    {
        // The new password goes into the encoded value, while pass is still what authenticates
        // this request; getBytes uses the platform default charset before Base64 encoding.
        String userCredentials = user + ":" + newpass + ":63";
        String command = "user1=" + new String(new Base64().encode(userCredentials.getBytes()));

        // set password on custom port
        String returnData = CGI.Send(ip + ":" + port, "cgi-bin/systemsetup.cgi", user, pass, command);
        if (returnData.startsWith("Error:"))
        {
            // Only an HTTP 500 error is retried on port 80; any other error fails at once without
            // a second attempt.
            if(returnData.contains("code: 500"))
            {
                // set password on default port
                returnData = CGI.Send(ip + ":80", "cgi-bin/systemsetup.cgi", user, pass, command);
                if (returnData.startsWith("Error:"))
                {
                    return false;
                }
            }
            else
            {
                return false;
            }
        }

        // Reached when the first reply was not an error or the port-80 retry succeeded.
        return true;
    }

    // set date time AND TIMEZONE
    public boolean SetDateTime(String ip, String port, String user, String pass)
    {
        TimeZone tz = TimeZone.getDefault();
        // getOffset is in milliseconds and includes the daylight saving now in force, as the clock
        // sent does; the key keeps a fraction, e.g. -18000000 ms gives "-5" and 19800000 ms "5.5".
        Integer offset = tz.getOffset(System.currentTimeMillis());

        // getYear counts from 1900 and getMonth from zero, hence the added 1900 and 1; every field
        // is local time in the default zone.
        Date curDate = new Date();
        // An offset with no TimeZones entry makes the lookup return null, which String.format
        // writes into tzID as the text null; ntp_mode=0 makes the device keep the clock sent here.
        String command = String.format("timeformat=0&tm_year=%s&tm_mon=%s&tm_mday=%s&tm_hour=%s&tm_min=%s&tm_sec=%s&tzID=%s&use_dst=0&ntp_mode=0",
                1900 + curDate.getYear(),
                curDate.getMonth() + 1,
                curDate.getDate(),
                curDate.getHours(),
                curDate.getMinutes(),
                curDate.getSeconds(),
                TimeZones.get(DCConfiguration.Hours(offset)));

        String returnData = CGI.Send(ip + ":" + port, "cgi-bin/systemsetup.cgi", user, pass, command);
        if (returnData.startsWith("Error:"))
        {
            if(returnData.contains("code: 500"))
            {
                returnData = CGI.Send(ip + ":80", "cgi-bin/systemsetup.cgi", user, pass, command);
                if (returnData.startsWith("Error:"))
                {
                    return false;
                }
            }
            else
            {
                return false;
            }
        }

        return true;
    }

    // set NTP server AND TIMEZONE
    public boolean SetDateTime(String ip, String port, String user, String pass, String ntp)
    {
        TimeZone tz = TimeZone.getDefault();
        // getRawOffset leaves out daylight saving, unlike the other overload, so during summer
        // time -18000000 ms still gives "-5" and zone ID "12".
        Integer offset = tz.getRawOffset();

        // No clock fields are sent; ntp_mode=1 hands time-keeping to the given server, whose text
        // is inserted without URL encoding.
        String command = String.format("timeformat=0&tzID=%s&use_dst=0&ntp_mode=1&ntp_server=%s",
                TimeZones.get(DCConfiguration.Hours(offset)),
                ntp);

        String returnData = CGI.Send(ip + ":" + port, "cgi-bin/systemsetup.cgi", user, pass, command);
        if (returnData.startsWith("Error:"))
        {
            if(returnData.contains("code: 500"))
            {
                returnData = CGI.Send(ip + ":80", "cgi-bin/systemsetup.cgi", user, pass, command);
                if (returnData.startsWith("Error:"))
                {
                    return false;
                }
            }
            else
            {
                return false;
            }
        }

        return true;
    }

    //restore the factory default
    public boolean FactoryDefault(String ip, String port, String user, String pass, boolean hardDefault)
    {
        // hardDefault picks bootparam.cgi, otherwise system.cgi; both receive the same factory=1
        // body, and a port-80 retry reuses the chosen path.
        String command = String.format("cgi-bin/%s", hardDefault ? "bootparam.cgi" : "system.cgi");
        String returnData = CGI.Send(ip + ":" + port, command, user, pass, "factory=1");
        if (returnData.startsWith("Error:"))
        {
            if(returnData.contains("code: 500"))
            {
                returnData = CGI.Send(ip + ":80", command, user, pass, "factory=1");
                if (returnData.startsWith("Error:"))
                {
                    return false;
                }
            }
            else
            {
                return false;
            }
        }

        return true;
    }

    /*
        Reboot the system.
    */
    public boolean Reboot(String ip, String port, String user, String pass)
    {
        // Same system.cgi path that a soft FactoryDefault uses, with a different body.
        String command = "reboot=true";
        String returnData = CGI.Send(ip + ":" + port, "cgi-bin/system.cgi", user, pass, command);
        if (returnData.startsWith("Error:"))
        {
            if(returnData.contains("code: 500"))
            {
                returnData = CGI.Send(ip + ":80", "cgi-bin/system.cgi", user, pass, command);
                if (returnData.startsWith("Error:"))
                {
                    return false;
                }
            }
            else
            {
                return false;
            }
        }

        return true;
    }

    /*
        Upgrade Firmware package
    */
    public boolean FirmwareUpgrade(String ip, String port, String user, String pass, File firmware)
    {
        // Uses the Send overload that also takes the firmware File, with an empty command string.
        String returnData = CGI.Send(ip + ":" + port, "cgi-bin/serverupgrade.cgi", user, pass, "", firmware);
        // A reply starting with "Error:" but containing "Upgrade Complete" counts as success and
        // skips the retry.
        if (returnData.startsWith("Error:") && !returnData.contains("Upgrade Complete"))
        {
            if(returnData.contains("code: 500"))
            {
                returnData = CGI.Send(ip + ":80", "cgi-bin/serverupgrade.cgi", user, pass, "", firmware);
                // On the port-80 retry there is no "Upgrade Complete" exception: any "Error:"
                // reply returns false.
                if (returnData.startsWith("Error:"))
                {
                    return false;
                }
            }
            else
            {
                return false;
            }
        }

        // once the firmware is uploaded, reboot the camera.
        if (!this.Reboot(ip, port, user, pass))
        {
            // Reboot goes through its own port fallback; if it fails, the upgrade returns false
            // even though the upload was accepted.
            return false;
        }

        return true;
    }

    // Set Rotation using mirrormode1 and flipmode1 like this cgi-bin/camerasetup.cgi?mirrormode1=0&flipmode1=0
    public boolean SetRotation(String ip, String port, String user, String pass, String mirror, String flip)
    {
        // mirror and flip are inserted as given, without encoding; the example above passes "0"
        // for each.
        String command = String.format("mirrormode1=%s&flipmode1=%s", mirror, flip);
        String returnData = CGI.Send(ip + ":" + port, "cgi-bin/camerasetup.cgi", user, pass, command);
        if (returnData.startsWith("Error:"))
        {
            if(returnData.contains("code: 500"))
            {
                returnData = CGI.Send(ip + ":80", "cgi-bin/camerasetup.cgi", user, pass, command);
                if (returnData.startsWith("Error:"))
                {
                    return false;
                }
            }
            else
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Keys must match DCConfiguration.Hours of the offset, e.g. "-5" not "-05" and "5.5" for five
     * and a half hours, to be found by the SetDateTime lookups.
     */
    public W4NConfiguration()
    {
        // setup the timezone map
        // GMT
        TimeZones.put("-12", "0");
        TimeZones.put("-11", "1");
        TimeZones.put("-10", "2");
        TimeZones.put("-9", "3");
        TimeZones.put("-8", "4");
        // Values are device zone IDs that skip numbers, e.g. "-7" maps to "6" and "-6" to "8", so
        // they cannot be computed from the offset.
        TimeZones.put("-7", "6");
        TimeZones.put("-6", "8");
        TimeZones.put("-5", "12");
        TimeZones.put("-4", "14");
        TimeZones.put("-3.5", "17");
        TimeZones.put("-3", "20");
        TimeZones.put("-2", "21");
        TimeZones.put("-1", "22");
        TimeZones.put("0", "25");
        TimeZones.put("1", "27");
        TimeZones.put("2", "31");
        TimeZones.put("3", "37");
        TimeZones.put("3.5", "41");
        TimeZones.put("4", "42");
        TimeZones.put("4.5", "44");
        TimeZones.put("5", "46");
        TimeZones.put("5.5", "47");
        TimeZones.put("5.75", "48");
        TimeZones.put("6", "50");
        TimeZones.put("6.5", "52");
        TimeZones.put("7", "53");
        TimeZones.put("8", "55");
        TimeZones.put("9", "61");
        TimeZones.put("9.5", "64");
        TimeZones.put("10", "66");
        TimeZones.put("11", "70");
        TimeZones.put("12", "71");
        // Keys span "-12" to "13"; an offset outside them, such as +14 hours, finds no entry.
        TimeZones.put("13", "73");
    }
}
