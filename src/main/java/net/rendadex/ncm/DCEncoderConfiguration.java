package net.rendadex.ncm;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.TimeZone;

/**
 * The methods in this class are specific to DynaColor encoders.
 * <p>
 * These methods primarily have to do with the TCP communication
 * of sending configuration commands via CGI commands.
 *
 */
public class DCEncoderConfiguration {
    private CGIRequest CGI = new CGIRequest();

    public DCEncoderConfiguration() {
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
    public boolean SetUserPassword(String ip, String user, String pass, String newpass){
        // The account updated is always "admin", whatever user is passed. The user and pass are
        // only used to log in. The new password goes into the query URL-encoded.
        String command = String.format("auth/pwdgrp.cgi?action=update&user=%s&pwd=%s", "admin", URLEncoder.encode(newpass, StandardCharsets.UTF_8));
        String returnData = CGI.Send(ip,command, user,pass,true);

        if(returnData.startsWith("Error:")){
            return false;
        }
        else{
            // After a successful change the device is rebooted. The reboot's result is ignored, so
            // true is returned even if the reboot fails.
            Reboot(ip,user,pass);
            return true;
        }
    }

    /**
     * This function sets the date and time.
     *
     * @param ip [in] IP address of remote cam
     * @param user [in] Username for login
     * @param pass [in] Password for login
     * @return True on success or False on failure
     */
    public boolean SetDateTime(String ip, String user, String pass){
        TimeZone tz = TimeZone.getDefault();
        // This uses the same offset rule as DCConfiguration. Daylight saving now in force is
        // included, as in the local time sent, and a fraction is kept, so -18000000 ms gives -5
        // and 19800000 ms gives "%2B5%2C5".
        String timezone = DCConfiguration.GmtOffset(tz.getOffset(System.currentTimeMillis()));

        String date = "";
        String time = "";

        Date curDate = new Date();

        // The year and month are corrected for Date's 1900 base and its month numbering from 0.
        // %2F is an encoded '/'.
        date = (curDate.getYear() + 1900) + "%2F" + (curDate.getMonth() + 1) + "%2F" +curDate.getDate();
        // The time fields are separated by %3A, the encoded ':'.
        time = curDate.getHours() + "%3A" + curDate.getMinutes() + "%3A" + curDate.getSeconds();

        String command = String.format("auth/date.cgi?timezone=GMT%s&method=sync&system_date=%s&pctime=%s",
                timezone, date, time);

        String returnData = CGI.Send(ip, command, user, pass,true);

        if (returnData.startsWith("Error:")) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * This function sets the date and time via NTP
     *
     * @param ip [in] IP address of remote cam
     * @param user [in] Username for login
     * @param pass [in] Password for login
     * @param ntp [in] NTP as an IP or URL address
     * @return True on success or False on failure
     */
    public boolean SetDateTime(String ip, String user, String pass,String ntp){
        TimeZone tz = TimeZone.getDefault();
        String timezone = DCConfiguration.GmtOffset(tz.getRawOffset());

        // method=auto switches the device to the given NTP server with a daily update.
        String command = String.format("auth/date.cgi?timezone=GMT%s&method=auto&ntpaddr=%s&updateinterval=day",
                timezone,ntp);
        String returnData = CGI.Send(ip,command,user,pass,true);

        if(returnData.startsWith("Error:")){
            return false;
        }
        else{
            return true;
        }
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
    public boolean FactoryDefault(String ip, String user, String pass, boolean hardDefault){
        // Hard or soft reset is selected by the action value, not by a separate script.
        String command = String.format("auth/param.cgi?action=%s", hardDefault ? "hardfactorydefault" : "factorydefault");
        String returnData = CGI.Send(ip, command, user, pass,true);

        if(returnData.startsWith("Error:")){
            return false;
        }
        else{
            return true;
        }
    }

    /**
     * This function will reboot the camera
     * 
     * @param ip [in] IP address of remote cam
     * @param user [in] Username for login
     * @param pass [in] Password for login
     * @return True on success or False on failure
     */
    public boolean Reboot(String ip, String user, String pass){
        String command = "auth/param.cgi?action=reboot";
        String returnData = CGI.Send(ip, command,user,pass,true);

        if(returnData.startsWith("Error:")){
            return false;
        }
        else{
            return true;
        }
    }

    /**
     * This function does not perform a firmware upgrade and always returns true.
     *
     * @param ip [in] IP address of remote cam
     * @param user [in] Username for login
     * @param pass [in] Password for login
     * @param firmware [in] Firmware update binary file.
     * @return Always True
     */
    public boolean FirmwareUpgrade(String ip, String user, String pass, File firmware){
        return true;
    }

    /**
     * This function the resolution and FPS options of the camera
     *
     * @param ip [in] IP address of remote cam
     * @param user [in] Username for login
     * @param pass [in] Password for login
     * @return parameter options
     */
    public String GetFPSResOptions(String ip, String user, String pass){
        String returnData = CGI.Send(ip, "auth/param.cgi?action=options", user, pass,true);
        if (!returnData.startsWith("Error:"))
        {
            return returnData;
        }
        else{
            return "Error: Failed to retrieve data";
        }
    }

    /**
     * This function sets the IP address of the encoder.
     *
     * @param ip [in] IP address of remote cam
     * @param user [in] Username for login
     * @param pass [in] Password for login
     * @param ipAddress [in] IPv4 address to use
     * @param netmask [in] IPv4 subnet mask to use
     * @param gateway [in] IPv4 gateway address to use
     * @param dns [in] IPv4 DNS address to use
     * @param isDHCP [in] Enable or disable DHCP
     * @return True on success or False on failure
     */
    public boolean SetIPAddress(String ip, String user, String pass,String ipAddress, String netmask, String gateway, String dns, boolean isDHCP){
        String command;

        // With DHCP, the address, mask, gateway and DNS arguments are not sent at all.
        if (isDHCP) {
            command = "auth/param.cgi?action=update&Network.BootProto=dhcp";
        }
        else {
            command = String.format("auth/param.cgi?action=update&Network.BootProto=none&Network.IPAddress=%s&Network.SubnetMask=%s&Network.DefaultRouter=%s&Network.DNSServer1=%s",
                    ipAddress, netmask, gateway, dns);
        }

        String returnData = CGI.Send(ip, command, user, pass,true);

        if (returnData.startsWith("Error:")) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     *
     * @param ip [in] IP address of remote cam
     * @param user [in] Username for login
     * @param pass [in] Password for login
     * @param channel [in] Which channel to send over
     * @param brightness [in] Brightness value to send
     * @param contrast [in] Contrast value to send
     * @param saturation [in] Saturation value to send
     * @param hue [in] Hue value to send
     * @return True on success or False on failure
     */
    public boolean SetVideoConfiguration(String ip, String user, String pass, int channel, int brightness, int contrast, int saturation, int hue){
        String hexChannel;

        // Channels up to 32 are sent as a bit mask
        if (channel > 32) {
            // A channel above 32 is sent as its own number in hex, so 33 gives "0x21". Otherwise
            // bit (channel - 1) is set, so 1 gives "0x1", 3 gives "0x4" and 32 gives "0x80000000".
            // Channel 0 shifts by -1, which Java masks to 31, so it also gives "0x80000000".
            hexChannel = Integer.toHexString(channel);
        }
        else{
            hexChannel = Integer.toHexString(1 << (channel - 1));
        }

        // Four separate requests are sent in the order brightness, contrast, saturation, hue. The
        // first failure returns false, and the settings already sent stay applied.
        String command = String.format("auth/param.cgi?action=update&VideoAdjust.Brightness=%d,0x%s", brightness, hexChannel);
        String returnData = CGI.Send(ip, command, user, pass,true);

        if (returnData.startsWith("Error:")) {
            return false;
        }

        command = String.format("auth/param.cgi?action=update&VideoAdjust.Contrast=%d,0x%s", contrast, hexChannel);
        returnData = CGI.Send(ip, command, user, pass,true);

        if (returnData.startsWith("Error:")) {
            return false;
        }

        command = String.format("auth/param.cgi?action=update&VideoAdjust.Saturation=%d,0x%s", saturation, hexChannel);
        returnData = CGI.Send(ip, command, user, pass,true);

        if (returnData.startsWith("Error:")) {
            return false;
        }

        command = String.format("auth/param.cgi?action=update&VideoAdjust.Hue=%d,0x%s", hue, hexChannel);
        returnData = CGI.Send(ip, command, user, pass,true);

        if (returnData.startsWith("Error:")) {
            return false;
        }

        return true;
    }

    /**
     * This function changes the resolution of the camera.
     *
     * @param ip [in] IP address of remote cam
     * @param user [in] Username for login
     * @param pass [in] Password for login
     * @param stream1 [in] First stream
     * @param stream2 [in] Second stream
     * @return True on success, False on Failure
     */
    public boolean SetResolutions(String ip, String user, String pass, String stream1, String stream2){
        String command = String.format("auth/param.cgi?action=update&Image.I0.Appearance.Resolution=%s,%s", stream1, stream2);
        String returnData = CGI.Send(ip, command,user,pass,true);

        if(returnData.startsWith("Error:")){
            return false;
        }
        else{
            return true;
        }
    }

    /**
     * This function changes bitrate value of the image.
     *
     * @param ip [in] IP address of remote cam
     * @param user [in] Username for login
     * @param pass [in] Password for login
     * @param stream1 [in] First stream
     * @param stream2 [in] Second stream
     * @param channel [in] Channel to send to
     * @return True on success or False on failure
     */
    public boolean SetBitRates(String ip, String user, String pass, String stream1, String stream2, String channel){
        // Both streams are set in one request, each followed by the same channel value after a
        // comma.
        String command = String.format("auth/param.cgi?action=update&Image.I0.Appearance.H264Bitrate=%s,%s", stream1, channel);
        command += String.format("&Image.I0.Appearance.H264_2Bitrate=%s,%s", stream2, channel);

        String returnData = CGI.Send(ip, command,user,pass,true);

        if(returnData.startsWith("Error:")){
            return  false;
        }
        else{
            return true;
        }
    }

    /**
     * This function changes frame per second value of the image.
     *
     * @param ip [in] IP address of remote cam
     * @param user [in] Username for login
     * @param pass [in] Password for login
     * @param stream1 [in] First stream
     * @param stream2 [in] Second stream
     * @param channel [in] Channel to send to
     * @return True on success or False on failure
     */
    public boolean SetFPS(String ip, String user, String pass, String stream1, String stream2, String channel){
        // Both stream frame rates go in one request, so a single error reply fails both.
        String command = String.format("auth/param.cgi?action=update&Framerate.H264=%s,%s", stream1, channel);
        command += String.format("&Framerate.H264_2=%s,%s", stream2, channel);

        String returnData = CGI.Send(ip, command,user,pass,true);

        if(returnData.startsWith("Error:")){
            return false;
        }
        else{
            return true;
        }
    }

    /**
     * This function changes the GOP (key frame interval) value.
     *
     * @param ip [in] IP address of remote cam
     * @param user [in] Username for login
     * @param pass [in] Password for login
     * @param stream1 [in] First Stream
     * @param stream2 [in] Second Stream
     * @param channel [in] Which channel to send to
     * @return True on success or False on failure
     */
    public boolean SetGOP(String ip, String user, String pass, String stream1, String stream2, String channel){
        // Both key-frame intervals go in one request, each followed by the channel value.
        String command = String.format("auth/param.cgi?action=update&Image.I0.Appearance.H264VideoKeyFrameInterval=%s,%s", stream1, channel);
        command += String.format("&Image.I0.Appearance.H264_2VideoKeyFrameInterval=%s,%s", stream2, channel);

        String returnData= CGI.Send(ip,command,user,pass,true);

        if(returnData.startsWith("Error:")){
            return false;
        }
        else{
            return true;
        }
    }

    /**
     * This function gets the firmware value of the camera.
     *
     * @param ip [in] IP address of remote cam
     * @param user [in] Username for login
     * @param pass [in] Password for login
     * @return Firmware version, or an empty string on failure
     */
    public String GetFirmware(String ip, String user, String pass){
        String command = "info.get?SW_VER";
        String returnData = CGI.Send(ip,command,user,pass,true);

        if(returnData.startsWith("Error:")){
            return "";
        }

        // The reply is expected as "SW_VER=[...]". The prefix and every ']' are removed, and the
        // rest is returned as given.
        returnData = returnData.replace("SW_VER=[","");
        returnData = returnData.replace("]","");

        return returnData;
    }
}
