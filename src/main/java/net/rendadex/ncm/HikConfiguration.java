package net.rendadex.ncm;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * HikVision settings sent as ISAPI XML documents over HTTP PUT. CGIRequest.Put answers the
 * device's digest (or basic) challenge, and a reply that does not start with "Error:" counts as
 * success.
 */
public class HikConfiguration
{
    private static final String XMLNS = "xmlns=\"http://www.hikvision.com/ver20/XMLSchema\"";

    private CGIRequest CGI = new CGIRequest();

    private boolean Put(String ip, String command, String user, String pass, String content)
    {
        return Put(ip, command, user, pass, content, null);
    }

    // sends one ISAPI PUT, with a file when one is given, and prints the reply when it failed
    private boolean Put(String ip, String command, String user, String pass, String content, File file)
    {
        String returnData = CGI.Put(ip, command, user, pass, content, file);
        if (returnData.startsWith("Error:"))
        {
            System.out.println(returnData);
            return false;
        }

        return true;
    }

    // reboot the device
    public boolean Reboot(String ip, String user, String pass)
    {
        return Put(ip, "ISAPI/System/reboot", user, pass, "");
    }

    // restore the factory default; hardReset resets everything, otherwise the network settings stay
    public boolean FactoryReset(String ip, String user, String pass, boolean hardReset)
    {
        return Put(ip, "ISAPI/System/factoryReset?mode=" + (hardReset ? "full" : "basic"), user, pass, "");
    }

    // upload a firmware file; CGIRequest attaches the file as the multipart part "file" to the
    // request it sends after the device has answered a first one without it
    public boolean FirmwareUpgrade(String ip, String user, String pass, File firmware)
    {
        return Put(ip, "ISAPI/System/updateFirmware", user, pass, "", firmware);
    }

    // flip the image of channel 1: "0" turns the flip off, any other value turns it on
    public boolean SetFlip(String ip, String user, String pass, String flipMode)
    {
        String content = String.format("<ImageFlip %s><enabled>%s</enabled><ImageFlipStyle>CENTER</ImageFlipStyle></ImageFlip>",
                XMLNS, flipMode.equals("0") ? "false" : "true");
        return Put(ip, "ISAPI/Image/channels/1/imageFlip", user, pass, content);
    }

    // set the sharpness level of channel 1
    public boolean SetSharpness(String ip, String user, String pass, int sharpness)
    {
        String content = String.format("<Sharpness %s><SharpnessLevel>%d</SharpnessLevel></Sharpness>", XMLNS, sharpness);
        return Put(ip, "ISAPI/Image/channels/1/sharpness", user, pass, content);
    }

    // set the WDR mode and level of channel 1; the mode is sent as given
    public boolean SetWDR(String ip, String user, String pass, int wdr, String wdrMode)
    {
        String content = String.format("<WDR %s><mode>%s</mode><WDRLevel>%d</WDRLevel></WDR>", XMLNS, wdrMode, wdr);
        return Put(ip, "ISAPI/Image/channels/1/WDR", user, pass, content);
    }

    // ntp false: manual time mode with this PC's local time and time zone; ntp true: NTP time mode
    public boolean SetDateTime(String ip, String user, String pass, boolean ntp)
    {
        String content;
        if (ntp)
        {
            content = String.format("<Time %s><timeMode>NTP</timeMode></Time>", XMLNS);
        }
        else
        {
            String localTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
            content = String.format("<Time %s><timeMode>manual</timeMode><localTime>%s</localTime><timeZone>%s</timeZone></Time>",
                    XMLNS, localTime, OnvifInterface.getPosixSpecFor(TimeZone.getDefault()));
        }

        return Put(ip, "ISAPI/System/time", user, pass, content);
    }

    // set NTP server 1, as an IP address or a host name, then switch the device to NTP time mode
    public boolean SetNTP(String ip, String user, String pass, String ntp)
    {
        String address = ntp.matches("\\d+\\.\\d+\\.\\d+\\.\\d+")
                ? "<addressingFormatType>ipaddress</addressingFormatType><ipAddress>" + ntp + "</ipAddress>"
                : "<addressingFormatType>hostname</addressingFormatType><hostName>" + ntp + "</hostName>";
        String content = String.format("<NTPServer %s><id>1</id>%s<portNo>123</portNo></NTPServer>", XMLNS, address);
        if (!Put(ip, "ISAPI/System/time/ntpServers/1", user, pass, content))
        {
            return false;
        }

        return SetDateTime(ip, user, pass, true);
    }
}
