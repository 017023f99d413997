/*
 * Discovers cameras on the local network in one background pass. It first collects WS-Discovery
 * devices into a host-to-port map, then broadcasts a fixed UDP discovery packet from the chosen
 * network card. It gathers replies until the socket times out or Stop is called. Each reply that
 * has a name field is parsed at fixed byte offsets into a Camera and added to the shared set,
 * taking the WS-Discovery port when the same host answered both. Callers poll IsComplete, which
 * run sets true before it returns normally.
 */
package net.rendadex.ncm;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.me.javawsdiscovery.DeviceDiscovery;

public class W4NDiscoveryRecieve extends Thread
{
    /**
     * Volatile because run writes it on this thread while other threads read it through
     * IsComplete.
     */
    private volatile boolean isComplete = false;
    private boolean isReady = false;
    Set<Camera> CameraList;
    private MainJFrame.NetworkCard NIC;
    private Integer Port = 1000;
    /**
     * Checked only between receives, so after Stop the loop can still block for up to the
     * two-second receive timeout.
     */
    private volatile boolean runThread = true;
    
    Base64.Decoder base64Decoder;
    
    public W4NDiscoveryRecieve(Set<Camera> cameraList, MainJFrame.NetworkCard nic, Integer port)
    {
        base64Decoder = Base64.getDecoder();
        
        CameraList = cameraList;
        NIC = nic;
        Port = port;
    }
    
    public boolean IsComplete() { return isComplete; }
    public boolean IsReady() { return isReady; }
    public void Stop() { runThread = false; }

    @Override
    public void run()
    {
        DatagramSocket dSocket = null;
        try 
        {
            isComplete = false;
            
            Map<String, String> onvifCameras = new HashMap<>();
            Collection<URL> foundOnvifCams = DeviceDiscovery.discoverWsDevicesAsUrls();
            // Keys are host strings; a URL with no explicit port gives getPort() of -1, which is
            // stored as "-1".
            foundOnvifCams.forEach((camera) -> onvifCameras.put(camera.getHost(), camera.getPort()+""));
            
            // Initialize variables
            byte[] sendbuf = new byte[1024];
	    sendbuf[0] = (byte) 0xB6;
	    sendbuf[1] = (byte) 0xAF;
	    sendbuf[2] = (byte) 0x4E;
	    sendbuf[3] = (byte) 0x46;
            sendbuf[12] = 0x01;
            sendbuf[14] = 0x01;
            // Without NIC bytes nothing is sent and run returns here, complete.
            if (NIC.bytes == null)
            {
                isComplete = true;
                return;
            }
            
            // Local MAC address, in reversed byte order
            
            sendbuf[16] = NIC.bytes[5];
            sendbuf[17] = NIC.bytes[4];
            sendbuf[18] = NIC.bytes[3];
            sendbuf[19] = NIC.bytes[2];
            sendbuf[20] = NIC.bytes[1];
            sendbuf[21] = NIC.bytes[0];
            sendbuf[28] = 0x42;
            sendbuf[32] = 0x51;
            byte checksum = 0;
            // The sum wraps as a byte, that is modulo 256. It runs before bytes 46 and 47 are
            // written, while they are still zero, so they do not feed into their own value.
            for (byte b : sendbuf) { checksum += b; }
            checksum &= 0xff;// 255
            sendbuf[46] = checksum;
            sendbuf[47] = checksum;
            
            String os = System.getProperty("os.name").toLowerCase();
            
            // Created unbound so that setReuseAddress takes effect before bind.
            dSocket = new DatagramSocket(null);
            dSocket.setReuseAddress(true);
            dSocket.bind(new InetSocketAddress(NIC.address, Port));
            dSocket.setBroadcast(true);
            
            List<byte[]> cameraResponses = new ArrayList<>();

            try
            {
                // Broadcast the discovery message
                java.net.InetAddress group = java.net.InetAddress.getByName("255.255.255.255");
                // Sent to fixed port 1000, whatever Port this socket is bound to.
                java.net.DatagramPacket packet = new DatagramPacket(sendbuf, sendbuf.length, group, 1000);
                dSocket.send(packet);
                
                // On OS names containing "nix" or "nux", the sending socket is replaced before
                // listening by one bound to the wildcard address on the same port, which
                // reuse-address allows.
                if (os.indexOf("nix") >= 0 || os.indexOf( "nux") >= 0)
                {
                    dSocket.close();
                    dSocket = new java.net.DatagramSocket(null);
                    dSocket.setReuseAddress(true);
                    dSocket.bind(new java.net.InetSocketAddress("0.0.0.0", Port));
                }
                    
                byte[] buf = new byte[1024];
                java.net.DatagramPacket packetRec = new java.net.DatagramPacket(buf, buf.length);
                // Each receive waits at most two seconds. A timeout throws SocketTimeoutException,
                // which is an IOException and not a SocketException, so it ends the loop through
                // the IOException handler below.
                dSocket.setSoTimeout(2000);

                while (runThread)
                {
                    dSocket.receive(packetRec);
                    // Copies all but the last received byte, and an empty packet gives an empty
                    // array. The copy is needed because buf is reused by every receive.
                    byte[] data = new byte[Math.max(packetRec.getLength() - 1, 0)];
                    System.arraycopy (packetRec.getData(), 0, data, 0, data.length);
                    cameraResponses.add(data);                    
                    System.out.println("W4N Recieved " + packetRec.getAddress().toString());
                }
            }
            catch (java.net.SocketException ex)
            {
                System.out.println("W4N SocketException : " + ex.getMessage());
            }
            catch (java.io.IOException ex)
            {
                System.out.println("W4N IOException : " + ex.getMessage());
            }
                        
            if (dSocket != null) dSocket.close();

            for (byte[] cam : cameraResponses)
            {
                try
                {
                    // Replies whose first name byte is zero are skipped. Replies shorter than 460
                    // bytes throw here, and ones shorter than 491 throw on the name read; the
                    // catch below logs both.
                    if (cam[459] == 0x00)
                        continue;
                    // Name
                    String Name = new String(cam, 459, 32).trim();
                    // Removes each space together with the word characters after it, e.g. "Cam One
                    // Two" becomes "Cam".
                    Name = Name.replaceAll("([ ])\\w+","");
                    String MAC = new String(cam, 226, 20).trim();
                    String IPAddress = new String(cam, 48, 16).trim();
                    String Netmask = new String(cam, 210, 16).trim();
                    String Gateway = new String(cam, 246, 16).trim();
                    String DNS = new String(cam, 262, 16).trim();
                    
                    System.out.println("W4N Parsed : " + IPAddress);
                    // Port starts as "80" and is replaced only when WS-Discovery reported this IP
                    // address as a host.
                    Camera newCam = new Camera(Name, "OpenEye", Name, IPAddress, MAC, Netmask, Gateway, "80", DNS, "W4N");
                    if (onvifCameras.get(IPAddress) != null)
                        newCam.Port = onvifCameras.get(IPAddress);
                    CameraList.add(newCam);
                }
                catch (Exception ex)
                {
                    System.out.println("W4N Error Parsing : " + ex.getMessage());
                }
            }
        }
        catch (SocketException e1) 
        {
            System.out.println("W4N Error failed to initialize datagram socket. " + e1.getMessage());
            if (dSocket != null) dSocket.close();
	}
        // Also reached after a receive timeout or Stop, since those end inside the inner try.
        isComplete = true;
    }
}
