package net.rendadex.ncm;

import de.onvif.soap.OnvifDevice;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.SOAPException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.onvif.ver10.device.wsdl.GetDeviceInformationResponse;
import org.onvif.ver10.device.wsdl.GetNetworkInterfaces;
import org.onvif.ver10.device.wsdl.GetNetworkInterfacesResponse;
import org.onvif.ver10.device.wsdl.SetNTP;
import org.onvif.ver10.device.wsdl.SetNTPResponse;
import org.onvif.ver10.device.wsdl.SetNetworkInterfaces;
import org.onvif.ver10.device.wsdl.SetNetworkInterfacesResponse;
import org.onvif.ver10.device.wsdl.SetSystemDateAndTime;
import org.onvif.ver10.device.wsdl.SetSystemDateAndTimeResponse;
import org.onvif.ver10.device.wsdl.SetSystemFactoryDefault;
import org.onvif.ver10.device.wsdl.SetSystemFactoryDefaultResponse;
import org.onvif.ver10.device.wsdl.SetUser;
import org.onvif.ver10.device.wsdl.SetUserResponse;
import org.onvif.ver10.device.wsdl.StartFirmwareUpgrade;
import org.onvif.ver10.device.wsdl.StartFirmwareUpgradeResponse;
import org.onvif.ver10.media.wsdl.GetVideoSourceConfiguration;
import org.onvif.ver10.media.wsdl.GetVideoSourceConfigurationResponse;
import org.onvif.ver10.media.wsdl.GetVideoSourceModes;
import org.onvif.ver10.media.wsdl.GetVideoSourceModesResponse;
import org.onvif.ver10.media.wsdl.SetVideoEncoderConfiguration;
import org.onvif.ver10.media.wsdl.SetVideoEncoderConfigurationResponse;
import org.onvif.ver10.media.wsdl.SetVideoSourceConfiguration;
import org.onvif.ver10.media.wsdl.SetVideoSourceConfigurationResponse;
import org.onvif.ver10.media.wsdl.VideoSourceMode;
import org.onvif.ver10.schema.AutoFocusMode;
import org.onvif.ver10.schema.Capabilities;
import org.onvif.ver10.schema.Date;
import org.onvif.ver10.schema.DateTime;
import org.onvif.ver10.schema.FactoryDefaultType;
import org.onvif.ver10.schema.FocusConfiguration20;
import org.onvif.ver10.schema.IPv4NetworkInterfaceSetConfiguration;
import org.onvif.ver10.schema.ImagingOptions20;
import org.onvif.ver10.schema.ImagingSettings20;
import org.onvif.ver10.schema.NetworkHost;
import org.onvif.ver10.schema.NetworkInterfaceSetConfiguration;
import org.onvif.ver10.schema.Profile;
import org.onvif.ver10.schema.Rotate;
import org.onvif.ver10.schema.RotateMode;
import org.onvif.ver10.schema.SetDateTimeType;
import org.onvif.ver10.schema.Time;
import org.onvif.ver10.schema.TimeZone;
import org.onvif.ver10.schema.User;
import org.onvif.ver10.schema.UserLevel;
import org.onvif.ver10.schema.VideoEncoderConfiguration;
import org.onvif.ver10.schema.VideoEncoderConfigurationOptions;
import org.onvif.ver10.schema.VideoEncoding;
import org.onvif.ver10.schema.VideoSource;
import org.onvif.ver10.schema.VideoSourceConfiguration;
import org.onvif.ver10.schema.VideoSourceConfigurationExtension;
import org.onvif.ver10.schema.WideDynamicMode;
import org.onvif.ver10.schema.WideDynamicRange20;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class OnvifInterface {
    
    private String probeEnvelope;
    private String discoveryEnvelope;
    public String UNVNetworkEnvelope;
    
    public OnvifInterface(){
        // Each template is read from the classpath and joined with "\n", so a trailing newline is
        // dropped. A missing resource makes the constructor fail.
        InputStream is = getClass().getResourceAsStream("/net/rendadex/ncm/templates/ProbeEnvelope.txt");
        BufferedReader br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
        this.probeEnvelope = br.lines().collect(Collectors.joining("\n"));
        
        is = getClass().getResourceAsStream("/net/rendadex/ncm/templates/UNVDiscoveryEnvelope.txt");
        br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
        this.discoveryEnvelope = br.lines().collect(Collectors.joining("\n"));
        
        is = getClass().getResourceAsStream("/net/rendadex/ncm/templates/UNVNetworkEnvelope.txt");
        br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
        this.UNVNetworkEnvelope = br.lines().collect(Collectors.joining("\n"));
    }
    
    public String GetDiscoveryEnvelope(){
        return discoveryEnvelope;
    }
    
    public String GetProbeEnvelope(){
        return probeEnvelope;
    }
    
    /**
         * Returns a list of video encoder configuration options for the IP Camera.
         * @param ip IPv4 address of camera.
         * @param user Username of camera.
         * @param pass Password of camera.
         * @return List of VideoEncoderConfigurationOptions objects.
         */
    public List<VideoEncoderConfigurationOptions> GetCameraConfiguration(String ip, String user, String pass){

        OnvifDevice nvt;
        try {
            nvt = new OnvifDevice(ip, user, pass);
            nvt.init();
            List<Profile> profiles = nvt.getDevices().getProfiles();
            
            // check for profile and build video configuration option list
            List<VideoEncoderConfigurationOptions> streamOptions = new ArrayList<VideoEncoderConfigurationOptions>();
            // Null means the call failed or returned no profile list. Profiles that all lack
            // tokens give an empty list instead.
            if (profiles == null) return null;
            
            for (Profile prof : profiles){
                String profileToken = prof.getToken();
                // Profiles with a null or blank token are skipped, so the list can be shorter than
                // the profile list and its indexes need not match the profiles.
                if (profileToken != null && profileToken.trim().length() > 0){
                    streamOptions.add(nvt.getMedia().getVideoEncoderConfigurationOptions(profileToken));
                }
            }
            return streamOptions;
        } catch (ConnectException | SOAPException e) {
        } catch (Exception e){
        }

        return null;
    }
    
    /**
     * Returns a string representing the firmware version of the camera.
     * @param ip IPv4 address of camera.
     * @param user Username of camera.
     * @param pass Password of camera.
     * @return A string representing the camera firmware.
     */
    public String GetCameraFirmware(String ip, String user, String pass){
        OnvifDevice nvt;
        try {
            nvt = new OnvifDevice(ip, user, pass);
            nvt.init();
            GetDeviceInformationResponse camInfo = nvt.getDevices().getDeviceInformation();
            return camInfo.getFirmwareVersion();
        } catch (ConnectException | SOAPException e) {

        } catch (Exception e){
        }
        // Every failure yields an empty string, never null.
        return "";
    }
    
    /**
     * Uploads new firmware to the IP Camera.
     * @param ip IPv4 address of camera.
     * @param user Username of camera.
     * @param pass Password of camera.
     * @param firmware File object of firmware.
     * @return True if success, false if fail.
     */
    public boolean FirmwareUpgrade(String ip, String user, String pass, File firmware){
        
        // Null means the camera never gave an upload URI, so nothing is uploaded.
        StartFirmwareUpgradeResponse response = StartCameraFirmwareUpgrade(ip, user, pass);
        if (response == null) return false;
        
        try {
            // getSeconds() drops any fractional part of the delay. An interrupt shortens the wait
            // and the upload still goes ahead.
            Thread.sleep(response.getUploadDelay().getSeconds()*1000);
        } catch (InterruptedException e) {
                //Do nothing...
        }
        
        String returnData = uploadFirmwareFile(response.getUploadUri(), user, pass, firmware);
        
        // Success means only that the returned text lacks the "Error:" prefix.
        if (returnData.startsWith("Error:")){
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * Tells the camera to prepare for a firmware upgrade. This must be used
     * before the firmware file is uploaded to the camera.
     * @param ip IPv4 address of camera.
     * @param user Username of camera.
     * @param pass Password of camera.
     * @return Response object, use the response object to find the upload Uri and delay information.
     */
    public StartFirmwareUpgradeResponse StartCameraFirmwareUpgrade(String ip, String user, String pass){
        OnvifDevice nvt;
        try {
            System.out.println("Starting Onvif Firmware Upgrade.");
            nvt = new OnvifDevice(ip, user, pass);
            nvt.init();
            StartFirmwareUpgrade request = new StartFirmwareUpgrade();
            StartFirmwareUpgradeResponse response = new StartFirmwareUpgradeResponse();
            
            // The camera's reply supplies the upload URI and the delay to wait before posting the
            // file.
            response = (StartFirmwareUpgradeResponse) nvt.getSoap().createSOAPDeviceRequest(request, response, true);
            return response;
        } catch (ConnectException e) {
            System.out.println("Start Firmware Upgrade: Could not connect to Onvif Interface.");
        } catch (Exception e){
            System.out.println("Start Firmware Upgrade: Bad Soap Message: " + e.getMessage());
        }
        return null;
    }
    
    /**
     * Uploads the firmware file to the camera.
     * @param ip camera upload Uri
     * @param user Username
     * @param pass Password
     * @param firmware File object of firmware file.
     * @return Response body from the camera, or a string starting with "Error:" on failure.
     */
    public static String uploadFirmwareFile(String ip, String user, String pass, File firmware){

        PostMethod filePost = null;
        BufferedReader reader = null;
        StringBuffer buffer = null;

        try {

            //Reading the file content to bytes 
            FileInputStream fin = new FileInputStream(firmware);
            // The whole firmware image is held in memory, and its length is cast to int.
            byte fileContent[] = new byte[(int) firmware.length()];
            
            //Reading content of the file 
            fin.read(fileContent);
            fin.close();

            //create POST request to the upload Uri
            filePost = new PostMethod(ip);

            filePost.setRequestHeader("Content-Type","application/octet-stream");

            //adding file content as byte array
            filePost.setRequestEntity(new ByteArrayRequestEntity(fileContent));

            HttpClient client = new HttpClient();
            // The camera's login answers its authentication challenge, and an error status is a
            // failure to the caller.
            client.getState().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(user, pass));
            int status = client.executeMethod(filePost);
            if (status >= 300) {
                return "Error:Status code returned error: " + status;
            }

            InputStream in = filePost.getResponseBodyAsStream();
            reader = new BufferedReader(new InputStreamReader(in));

            buffer = new StringBuffer();

            //Reading response from camera
            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
                buffer.append("\n");
            }
                
        } catch (IOException e) {
            System.out.println("Upload Firmware File:" + e.getMessage());
            return "Error:" + e.getMessage();
        } finally {
            if(reader != null) {
            try {
            reader.close();
            } catch(Throwable t) {
                System.out.println("Upload Firmware File:" + t.getMessage());
                return "Error:" + t.getMessage();
            }
            }
            if(filePost != null) {
            try {
            filePost.releaseConnection();
            } catch(Throwable t) {
                System.out.println("Upload Firmware File:" + t.getMessage());
                return "Error:" + t.getMessage();
            }
            }
        }

        return buffer.toString();
    }
    
    /**
     * Probes an IP camera on the network and returns the data that was found.
     * @param ip IPv4 address of camera.
     * @return a map containing the found keys values from the IP Camera probe response.
     */
    public Map<String, String> ProbeCamera(String ip){
        DatagramSocket dSocket = null;
        
        try {
            
            // Binds local port 3702, the WS-Discovery port, and sends to the camera's 3702. The
            // constructor throws if the port is already in use, and the outer catch then returns
            // null.
            dSocket = new DatagramSocket(3702);
            dSocket.setReuseAddress(true);

            byte[] buf;
            try {
                
                buf = this.probeEnvelope.getBytes();
                InetAddress group = InetAddress.getByName(ip);
                DatagramPacket packet = new DatagramPacket(buf, buf.length, group, 3702);
                dSocket.send(packet);

                // Only one reply of up to 5120 bytes is read. Any longer datagram is cut off, the
                // XML parse fails, and null is returned.
                buf = new byte[5120];
                DatagramPacket packetRec = new DatagramPacket(buf, buf.length);
                // A missing reply ends in a SocketTimeoutException, which is an IOException, so
                // the probe returns null after 1000 ms.
                dSocket.setSoTimeout(1000);

                //this will throw a SocketTimeoutException after 1000ms
                dSocket.receive(packetRec);
                
                dSocket.close();

                byte[] data = new byte[packetRec.getLength()];
                System.arraycopy(packetRec.getData(), 0, data, 0, data.length);

                // Decoded with the platform default charset.
                String response = new String(data);


                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // Rejects any DOCTYPE in the reply, so a datagram cannot pull in DTDs or external
                // entities.
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                DocumentBuilder db = dbf.newDocumentBuilder();
                InputSource is = new InputSource(new StringReader(response));
                Document doc = db.parse(is);
                Map<String, String> scopes = new HashMap<>();
                NodeList nodes = doc.getElementsByTagName("*");
                
                for (int i =0; i < nodes.getLength(); i++){
                    String node = nodes.item(i).getNodeName();
                    
                    if (node.contains("Address")){
                        // the last segment of the endpoint uuid holds the MAC address
                        Node nodeChild = nodes.item(i);
                        // Any element whose name contains "Address" is read as a UUID. If its text
                        // has fewer than five "-" segments, the index below throws, and the outer
                        // catch returns null.
                        String[] uuidSegments = nodeChild.getTextContent().split("-");
                        String macAddress = uuidSegments[4].toUpperCase();
                        // The lookbehind on \G splits after every second character, so
                        // "001122AABBCC" becomes "00", "11", "22", "AA", "BB", "CC", which are
                        // then joined with colons.
                        String[] macArray = macAddress.split("(?<=\\G..)");
                        macAddress = String.join(":", macArray);
                        // Elements are visited in document order, so putIfAbsent keeps the first
                        // MAC found and the first value of each scope key.
                        scopes.putIfAbsent("mac", macAddress);
                    }
                    
                    if (node.contains("Scopes")){
                        Node nodeChild = nodes.item(i);
                        String[] scopesString = nodeChild.getTextContent().replace("onvif://www.onvif.org/", "").split(" ");
                        for(String scope : scopesString){
                            if (!scope.equals("")){
                                    String[] scopeSegments = scope.split("/");
                                    if (scopeSegments.length >1 )
                                        scopes.putIfAbsent(scopeSegments[0], scopeSegments[1]);
                            }
                        }
                    }

                }

                // No MAC and no scopes found is reported as null, the same as a failure, not as an
                // empty map.
                if (!scopes.isEmpty()) 
                    return scopes;
                
            } catch (SocketException ex) {
                //ignore
            } catch (IOException ex){
                //ignore
            } catch (ParserConfigurationException | SAXException ex) {
            }

            if (dSocket != null)
                dSocket.close();
            
            return null;
            
        } catch (Exception e){
            System.out.println("Onvif Error failed to initialize datagram socket. " + e.getMessage());
            return null;
        }
    }
    
    /**
     * Sets the stream configuration options for the IP Camera.
     * @param ip IPv4 address of camera.
     * @param user Username of camera.
     * @param pass Password of camera.
     * @param camconfigs List of VideoEncoderConfiguration objects.
     * @return true if the stream configuration is successfully set.
     */
    public boolean SetCameraConfiguration(String ip, String user, String pass, List<VideoEncoderConfiguration> camconfigs){

        OnvifDevice nvt;
        try {
            nvt = new OnvifDevice(ip, user, pass);
            nvt.init();
            List<Profile> profiles = nvt.getDevices().getProfiles();
            
            if (profiles == null) return false;
            
            // Config i is applied to profile i. Each profile is sent in its own request, so a
            // failure partway through leaves the earlier profiles changed, and the method still
            // returns false.
            for (int i = 0; i < camconfigs.size(); i++){
                //copy in encoding and quality settings.
                VideoEncoderConfiguration curConfig = profiles.get(i).getVideoEncoderConfiguration();
                
                curConfig.setEncoding(camconfigs.get(i).getEncoding());
                curConfig.setResolution(camconfigs.get(i).getResolution());
                curConfig.setRateControl(camconfigs.get(i).getRateControl());
                // H.264 settings are copied only for H_264. For any other encoding the quality
                // value is copied instead.
                if (camconfigs.get(i).getEncoding() == VideoEncoding.H_264)
                    curConfig.setH264(camconfigs.get(i).getH264());
                else
                    curConfig.setQuality(camconfigs.get(i).getQuality());
                
                SetVideoEncoderConfiguration config = new SetVideoEncoderConfiguration();
                config.setConfiguration(curConfig);
                
                // Asks the device to keep the change across reboots.
                config.setForcePersistence(true);
                
                SetVideoEncoderConfigurationResponse response = 
                        new SetVideoEncoderConfigurationResponse();

                nvt.getSoap().createSOAPMediaRequest(config, response, true);

            }
            
            return true;

        } catch(ConnectException e){
            //Do nothing
            return false;
        } catch (SOAPException e) {
            return false;
        } catch (Exception e){
            return false;
        }
    }
    
    /**
     * Sets the camera's first network interface to DHCP.
     * @param ip IPv4 address of camera.
     * @param user Username of camera.
     * @param pass Password of camera.
     * @return true if successful, false if failed.
     */
    public Boolean SetDhcp(String ip, String user, String pass){
        
        OnvifDevice nvt;
        try {
            nvt = new OnvifDevice(ip, user, pass);
            nvt.init();
            GetNetworkInterfaces getNetworkInterfaces = new GetNetworkInterfaces();
            GetNetworkInterfacesResponse getNetworkInterfacesResponse = new GetNetworkInterfacesResponse();

            getNetworkInterfacesResponse = (GetNetworkInterfacesResponse) nvt.getSoap().createSOAPDeviceRequest
                (getNetworkInterfaces, getNetworkInterfacesResponse, true);
            SetNetworkInterfaces config = new SetNetworkInterfaces();
            NetworkInterfaceSetConfiguration nicConfig = new NetworkInterfaceSetConfiguration();

            // Only the first reported interface is switched. If no interface is reported, the
            // method throws and returns false.
            config.setInterfaceToken(getNetworkInterfacesResponse.getNetworkInterfaces().get(0).getToken());
            nicConfig.setEnabled(true);
            // A new IPv4 block holds only the enabled and DHCP flags, so no static address is
            // sent.
            nicConfig.setIPv4(new IPv4NetworkInterfaceSetConfiguration());
            nicConfig.getIPv4().setEnabled(true);
            nicConfig.getIPv4().setDHCP(true);

            config.setNetworkInterface(nicConfig);
            
            SetNetworkInterfacesResponse response = new SetNetworkInterfacesResponse();
            nvt.getSoap().createSOAPDeviceRequest(config, response, true);
            return true;
            
        } catch(ConnectException e){
            //Do nothing
            return false;
        } catch (SOAPException e) {
            return false;
        } catch (Exception e){
            return false;
        }
    }
    
    /**
     * Sets the password of a user.
     * @param ip IPv4 address of camera.
     * @param user Username of camera.
     * @param pass Password of camera.
     * @param newPass The new password to set to.
     * @return true if successfully set, false if it failed.
     */
    public boolean SetPassword(String ip, String user, String pass, String newPass){
        OnvifDevice nvt;
        try {
            // No init() is done here. The SetUser request goes out with the current password.
            nvt = new OnvifDevice(ip, user, pass);
            User item = new User();
            item.setUsername(user);
            item.setPassword(newPass);
            // The user is always set to ADMINISTRATOR, whatever level it had before.
            item.setUserLevel(UserLevel.ADMINISTRATOR);
            SetUser request = new SetUser();
            request.getUser().add(item);    
            
            SetUserResponse response = new SetUserResponse();
            nvt.getSoap().createSOAPDeviceRequest(request, response, true);
            
            // Re-initialize with the new password and do a get request to verify it worked.
            OnvifDevice nvtCheck = new OnvifDevice(ip, user, newPass);
            nvtCheck.init();
            List<Profile> profilesCheck = 
            nvtCheck.getDevices().getProfiles();   
            if (profilesCheck != null) return true;
            
            return false;
            
        } catch(ConnectException e){
            //Do nothing
            return false;
        } catch (SOAPException e) {
            return false;
        }
    }
    
    /**
     * Performs a system Reboot of the camera via Onvif.
     * @param ip IPv4 address of camera.
     * @param user Username of camera.
     * @param pass Password of camera.
     * @return true if successful, false if failed.
     */
    public boolean Reboot(String ip, String user, String pass){
        OnvifDevice nvt;
        try {
            nvt = new OnvifDevice(ip, user, pass);
            nvt.init();

            // Success means only that reboot() returned a non-null message.
            String result = nvt.reboot();
            if (result != null){
                return true;
            }
            return false;

        } catch(ConnectException e){
            //Do nothing
            return false;
        } catch (SOAPException e) {
            return false;
        }
    }
    
    /**
     * Returns null if the camera cannot be reached or the SOAP call fails.
     */
    public Capabilities GetCapabilities(String ip, String user, String pass){
        OnvifDevice nvt;
        try {
            nvt = new OnvifDevice(ip, user, pass);
            nvt.init();

            return nvt.getDevices().getCapabilities();

        } catch(ConnectException e){
        } catch (SOAPException e) {
        }
        return null;
    }

    /**
     * Sets the camera back to Factory Default.
     * @param ip IPv4 address of camera.
     * @param user Username of camera.
     * @param pass Password of camera.
     * @param hard if true performs a hard reset, else performs soft reset.
     * @return true if successful, false if failed.
     */
    public boolean FactoryDefault(String ip, String user, String pass, boolean hard){

        OnvifDevice nvt;
        try {
            nvt = new OnvifDevice(ip, user, pass);
            nvt.init();
            SetSystemFactoryDefault request = new SetSystemFactoryDefault();
            if (hard)
                request.setFactoryDefault(FactoryDefaultType.HARD);
            else 
                request.setFactoryDefault(FactoryDefaultType.SOFT);
            
            SetSystemFactoryDefaultResponse response = new SetSystemFactoryDefaultResponse();
            // A non-null reply object is taken as success.
            Object result = nvt.getSoap().createSOAPDeviceRequest(request, response, true);
            
            if (result != null) return true;
            
            return false;
        } catch (ConnectException | SOAPException e) {

        }
        return false;
    }
    
    /**
     * Sets the date and time of the camera
     * @param ip IPv4 address of camera.
     * @param user Username of camera.
     * @param pass Password of camera.
     * @param ntp True to set the camera to use its configured NTP server.
     * @return True if successful, false if failed.
     */
    public boolean SetDateTime(String ip, String user, String pass, boolean ntp){

        OnvifDevice nvt;
        try {
            nvt = new OnvifDevice(ip, user, pass);
            nvt.init();
            SetSystemDateAndTime request = new SetSystemDateAndTime();

            // The clock is sent as UTC fields to whole-second precision. The zone and DST flag
            // travel separately in the request.
            OffsetDateTime curDateTime = OffsetDateTime.now(ZoneId.of("UTC"));
            Date curDate = new Date();
            curDate.setDay(curDateTime.getDayOfMonth());
            curDate.setMonth(curDateTime.getMonthValue());
            curDate.setYear(curDateTime.getYear());

            Time curTime = new Time();
            curTime.setHour(curDateTime.getHour());
            curTime.setMinute(curDateTime.getMinute());
            curTime.setSecond(curDateTime.getSecond());

            DateTime date = new DateTime();
            date.setDate(curDate);
            date.setTime(curTime);

            TimeZone onvifTz = new TimeZone();

            // The camera's time zone is taken from this JVM's default zone, not from the camera.
            String posixTz = getPosixSpecFor(java.util.TimeZone.getDefault());

            onvifTz.setTZ(posixTz);
            //Daylight Savings: on or off, taken from the local timezone.
            boolean isDST = java.util.TimeZone.getDefault().inDaylightTime(new java.util.Date());

            request.setUTCDateTime(date);
            request.setTimeZone(onvifTz);
            request.setDaylightSavings(isDST);

            // The current UTC time is sent even in NTP mode.
            if (!ntp)
                request.setDateTimeType(SetDateTimeType.MANUAL);
            else 
                request.setDateTimeType(SetDateTimeType.NTP);
 
            SetSystemDateAndTimeResponse response = new SetSystemDateAndTimeResponse();
            Object result = nvt.getSoap().createSOAPDeviceRequest(request, response, true);

            if (result != null) return true;
            return false;
        } catch (ConnectException | SOAPException e) {
        }
        return false;
    }
    
    /**
     * Sets the date & time of a camera then configure it with an NTP server.
     * @param ip IPv4 address of camera.
     * @param user Username of camera.
     * @param pass Password of camera.
     * @param ntp IPv4 address of NTP server.
     * @return true if success, false if failed.
     */
    public boolean SetDateTime(String ip, String user, String pass, String ntp){

        OnvifDevice nvt;
        try {
            // The overload above switches the camera to NTP mode first. If that fails, no server
            // is configured.
            if (!SetDateTime(ip, user, pass, true))
                return false;
            
            nvt = new OnvifDevice(ip, user, pass);
            nvt.init();
            
            SetNTP request = new SetNTP();
            NetworkHost host = new NetworkHost();

            // The value goes into the IPv4 field, so it must be a dotted IPv4 address.
            host.setIPv4Address(ntp);
            request.getNTPManual().add(host);
            // Turning off DHCP-supplied NTP makes the manual server the one used.
            request.setFromDHCP(false);

            SetNTPResponse response = new SetNTPResponse();
            Object result = nvt.getSoap().createSOAPDeviceRequest(request, response, true);

            if (result != null) return true;
            
            return false;
        } catch (ConnectException | SOAPException e) {
        }
        return false;
    }
    
    /**
     * Gets the Posix string from a given timezone.
     * @param tz The timezone object (i.e. java.util.TimeZone.getDefault())
     * @return String representing the posix timezone.
     */
    public static String getPosixSpecFor(java.util.TimeZone tz) {
        java.util.Formatter posixSpec = new java.util.Formatter();
        // POSIX TZ offsets count hours west of UTC, so the JVM's east-positive raw offset is
        // negated, and minutes follow a colon. Example: New York's raw offset of -18000000 ms
        // becomes 5.0, written "+5"; India's +19800000 ms becomes -5.5, written "-5:30". The "+"
        // is added by hand because the number only carries a minus sign.
        float offset = 0f - tz.getRawOffset() / 3600_000.f;
        posixSpec.format("%s%s%s",
                         tz.getDisplayName(false, java.util.TimeZone.SHORT),
                         offset >= 0 ? "+" : "",
                         (int) offset + (offset % 1 != 0 ? String.format(":%02d", Math.round(Math.abs(offset % 1) * 60)) : ""));
        if (tz.observesDaylightTime()) {
            posixSpec.format("%s", tz.getDisplayName(true, java.util.TimeZone.SHORT));
        }
        ZoneId zone = tz.toZoneId();
        int thisYear = java.time.Year.now(zone).getValue();
        java.util.List<java.time.zone.ZoneOffsetTransitionRule> rules = zone.getRules().getTransitionRules();
        // POSIX allows only a start and an end rule, so at most the first two transition rules are
        // written. A zone with no transition rules gets just the name and offset.
        if (rules.size() > 2) rules = rules.subList(0,2);
        for (java.time.zone.ZoneOffsetTransitionRule r: rules) {
            // getDayOfWeek() is ISO (Monday=1 ... Sunday=7), and % 7 turns Sunday into POSIX day
            // 0. The "w" of the POSIX Mm.w.d form counts that day from the rule's "on or after"
            // day of the month, 5 (the last) when that day starts the month's last seven. The time
            // is the local time before the switch, whatever clock the rule is defined in.
            // Examples: ",M3.2.0/02:00" for the second Sunday of March at 02:00, ",M10.5.0/03:00"
            // for the last Sunday of October at 01:00 UTC in central Europe.
            int day = r.getDayOfMonthIndicator();
            posixSpec.format(",M%d.%d.%d/%s",
                             r.getMonth().getValue(),
                             day < 0 || day + 6 >= r.getMonth().maxLength() ? 5 : (day + 6) / 7,
                             r.getDayOfWeek().getValue() % 7,
                             r.createTransition(thisYear).getDateTimeBefore().toLocalTime());
        }
        return posixSpec.toString();
    }
    
    /**
     * Attempts to autofocus the camera.
     * @param ip IPv4 address of camera.
     * @param user Username of camera.
     * @param pass Password of camera.
     * @return True if successful, False if failed.
     */
    public boolean AutoFocus(String ip, String user, String pass){
        OnvifDevice nvt;
        try {
            nvt = new OnvifDevice(ip, user, pass);
            nvt.init();
            
            nvt.getPtz();
            
            List<Profile> profiles = nvt.getDevices().getProfiles();
            if (profiles == null) return false;
            //first video source
            String videoSourceToken = profiles.get(0).getVideoSourceConfiguration().getSourceToken();
            ImagingSettings20 imagingSettings = nvt.getImaging().getImagingSettings(videoSourceToken);
	        
            // A fresh focus object replaces the whole focus block, so only the AUTO mode is sent
            // and other focus fields stay unset.
            FocusConfiguration20 focus = new FocusConfiguration20();
            focus.setAutoFocusMode(AutoFocusMode.AUTO);
            imagingSettings.setFocus(focus);
            nvt.getImaging().setImagingSettings(videoSourceToken, imagingSettings);
            return true;
            
        } catch (ConnectException | SOAPException e) {
        }
        return false;
    }
    
    
    /**
     * Sets the camera rotation.
     * @param ip IPv4 address of camera.
     * @param user Username of camera.
     * @param pass Password of camera.
     * @param degrees Rotation in degrees (0 is none, 90, is 90 degrees clockwise etc..).
     * @return true if successful, false if failed.
     */
    public boolean SetRotation(String ip, String user, String pass, int degrees){
        
        OnvifDevice nvt;
        try {
            nvt = new OnvifDevice(ip, user, pass);
            nvt.init();
            List<VideoSource> videoSources =nvt.getMedia().getVideoSources();

            GetVideoSourceConfiguration requestGet = new GetVideoSourceConfiguration();
            // The first video source's configuration has a token of its own, read from the first
            // profile that uses that source.
            for (Profile profile : nvt.getDevices().getProfiles()) {
                if (profile.getVideoSourceConfiguration() != null && videoSources.get(0).getToken().equals(profile.getVideoSourceConfiguration().getSourceToken())) {
                    requestGet.setConfigurationToken(profile.getVideoSourceConfiguration().getToken());
                    break;
                }
            }

            GetVideoSourceConfigurationResponse responseGet = new GetVideoSourceConfigurationResponse();

            responseGet = (GetVideoSourceConfigurationResponse) nvt.getSoap().createSOAPMediaRequest(requestGet, responseGet, true);
            // A refused request, or a configuration without an extension (no rotation), fails.
            if (responseGet == null || responseGet.getConfiguration().getExtension() == null) return false;
            SetVideoSourceConfiguration request = new SetVideoSourceConfiguration();
            
            VideoSourceConfiguration config = responseGet.getConfiguration();
            VideoSourceConfigurationExtension configExt = config.getExtension();
            Rotate rotate = new Rotate();
            // Rotation mode is set to ON for every value, including 0 degrees. The degree value is
            // passed on unchecked.
            rotate.setMode(RotateMode.ON);
            rotate.setDegree(degrees);

            configExt.setRotate(rotate);
            config.setExtension(configExt);

            request.setConfiguration(config);

            SetVideoSourceConfigurationResponse response = new SetVideoSourceConfigurationResponse();
            Object result = nvt.getSoap().createSOAPMediaRequest(request, response, true);

            if (result != null) return true;
            return false;
            
        } catch (ConnectException | SOAPException e) {
        }
        return false;
    }
    
    /**
     * Sets the WDR level and on/off mode of the first profile's video source.
     */
    public boolean SetWDR(String ip, String user, String pass, int wdr, boolean enableWdr){
        OnvifDevice nvt;
        try {
            nvt = new OnvifDevice(ip, user, pass);
            nvt.init();

            List<Profile> profiles = nvt.getDevices().getProfiles();
            if (profiles == null) return false;
            //first video source
            String videoSourceToken = profiles.get(0).getVideoSourceConfiguration().getSourceToken();
            ImagingSettings20 imagingSettings = nvt.getImaging().getImagingSettings(videoSourceToken);
            // The current settings are read first, so only the WDR level and mode change. A camera
            // without a WDR block makes this throw.
            WideDynamicRange20 wideDynamicRange = imagingSettings.getWideDynamicRange();
            wideDynamicRange.setLevel((float)wdr);
            wideDynamicRange.setMode(enableWdr ? WideDynamicMode.ON : WideDynamicMode.OFF);
            imagingSettings.setWideDynamicRange(wideDynamicRange);
            nvt.getImaging().setImagingSettings(videoSourceToken, imagingSettings);
            return true;
            
        } catch (ConnectException | SOAPException e) {
        }
        return false;
    }
    
    /**
     * Sets the sharpness of the first profile's video source.
     */
    public boolean setSharpness(String ip, String user, String pass, int sharpness) {
        OnvifDevice nvt;
        try {
            nvt = new OnvifDevice(ip, user, pass);
            nvt.init();

            List<Profile> profiles = nvt.getDevices().getProfiles();
            if (profiles == null) return false;
            //first video source
            String videoSourceToken = profiles.get(0).getVideoSourceConfiguration().getSourceToken();
            ImagingSettings20 imagingSettings = nvt.getImaging().getImagingSettings(videoSourceToken);
            // Only sharpness changes. Every other imaging setting is written back with the value
            // just read.
            imagingSettings.setSharpness((float)sharpness);
            nvt.getImaging().setImagingSettings(videoSourceToken, imagingSettings);
            return true;
        } catch (ConnectException | SOAPException e) {
        }
        return false;
    }
    
    /**
     * Returns the imaging options of the first video source.
     * @param ip IPv4 address of camera.
     * @param user Username of camera.
     * @param pass Password of camera.
     * @return ImagingOptions20 object, or null if failed.
     */
    public ImagingOptions20 GetImagingOptions(String ip, String user, String pass) {
        OnvifDevice nvt;
        try {
            nvt = new OnvifDevice(ip, user, pass);
            nvt.init();
            List<Profile> profiles = nvt.getDevices().getProfiles();
            // Guards a first profile that has no video source configuration. An empty profile list
            // still throws.
            if (profiles == null || profiles.get(0).getVideoSourceConfiguration() == null) return null;
            //first video source
            String videoSourceToken = profiles.get(0).getVideoSourceConfiguration().getSourceToken();
            
            return nvt.getImaging().getOptions(videoSourceToken);
            
        } catch (ConnectException | SOAPException e) {
        }
        return null;
    }
    
    /**
     * Returns a list of all the video modes and their options.
     * @param ip IPv4 address of camera.
     * @param user Username of camera.
     * @param pass Password of camera.
     * @return A list consisting of VideoSourceMode objects representing each video source.
     * @see org.onvif.ver10.media.wsdl.GetVideoSourceModesResponse#getVideoSourceModes()
     */
    public List<VideoSourceMode> GetVideoModes(String ip, String user, String pass) {
        OnvifDevice nvt;
        try {
            nvt = new OnvifDevice(ip, user, pass);
            nvt.init();
            List<VideoSource> videoSources = nvt.getMedia().getVideoSources();
            
            GetVideoSourceModes request = new GetVideoSourceModes();
            // Only the first video source is queried.
            request.setVideoSourceToken(videoSources.get(0).getToken());
            
            GetVideoSourceModesResponse response = new GetVideoSourceModesResponse();
            response = (GetVideoSourceModesResponse) nvt.getSoap().createSOAPMediaRequest(request, response, true);
            
            return response.getVideoSourceModes();
        } catch (ConnectException | SOAPException e) {
        }
        return null;
    }
    
}
