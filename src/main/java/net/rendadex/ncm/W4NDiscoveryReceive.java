/*
 * Runs on its own thread to find cameras reachable through one network card and add them to a
 * caller-supplied set. It first records ONVIF hosts and ports through WS-Discovery, then
 * broadcasts a fixed 1024-byte UDP probe carrying the card's MAC bytes and a checksum, collects
 * replies until a 2-second receive timeout or Stop, and reads fixed-offset text fields from each
 * reply into a Camera. A camera whose IP was also seen by WS-Discovery takes that port instead of
 * 80. Callers poll IsComplete, set at the end of run or on the early return for a card without MAC
 * bytes.
 */
package net.rendadex.ncm;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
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

public class W4NDiscoveryReceive extends Thread
{
    /**
     * Volatile because another thread polls it through IsComplete.
     */
    private volatile boolean isComplete = false;
    private boolean isReady = false;
    /**
     * Local port bound for sending and receiving; the constructor's value replaces the 1000
     * default.
     */
    private Integer Port = 1000;
    private MainJFrame.NetworkCard NIC;
    /**
     * The caller's set, filled in place by run.
     */
    Set<Camera> CameraList;
    Base64.Decoder base64Decoder;
    private volatile boolean runThread = true;

    public W4NDiscoveryReceive(Set<Camera> cameraList, MainJFrame.NetworkCard nic, Integer port)
    {
        base64Decoder = Base64.getDecoder();
        CameraList = cameraList;
        NIC = nic;
        Port = port;
    }

    public boolean IsComplete()
    {
        return isComplete;
    }

    public boolean IsReady()
    {
        return isReady;
    }

    public void Stop()
    {
        // Checked only between receives, so the loop ends after the current receive returns or
        // times out, up to 2 seconds later.
        runThread = false;
    }

    public void run()
    {
        DatagramSocket dSocket = null;
        try
        {
            isComplete = false;

            // Maps host text to port text; a host listed twice keeps the port of the later URL.
            Map<String, String> onvifCameras = new HashMap<>();
            // Use WS-Discovery to find ONVIF devices and their ports
            Collection<URL> foundOnvifCams = DeviceDiscovery.discoverWsDevicesAsUrls();
            foundOnvifCams.forEach(camera -> {
                onvifCameras.put(camera.getHost(), "" + camera.getPort());
            });

            // Bytes not set below stay zero and are part of the probe.
            byte sendbuf[] = new byte[1024];

            sendbuf[0] = (byte)0xb6;
            sendbuf[1] = (byte)0xaf;
            sendbuf[2] = (byte)0x4e;
            sendbuf[3] = (byte)0x46;
            sendbuf[12] = 1;
            sendbuf[14] = 1;
            // A card without MAC bytes ends discovery before any socket is opened, still marking
            // it complete.
            if(NIC.bytes == null)
            {
                isComplete = true;
                return;
            }

            // The six MAC bytes are copied in reverse order into bytes 16 to 21, so bytes must
            // hold at least six entries.
            sendbuf[16] = NIC.bytes[5];
            sendbuf[17] = NIC.bytes[4];
            sendbuf[18] = NIC.bytes[3];
            sendbuf[19] = NIC.bytes[2];
            sendbuf[20] = NIC.bytes[1];
            sendbuf[21] = NIC.bytes[0];
            sendbuf[28] = (byte)0x42;
            sendbuf[32] = (byte)0x51;

            // The byte sum wraps on overflow, giving the total of all 1024 bytes modulo 256; bytes
            // 46 and 47 are still zero while it is summed.
            byte cksum = 0;
            for (byte b : sendbuf)
            {
                cksum += b;
            }

            int chksm = cksum & 0xFF;
            sendbuf[46] = (byte)chksm;
            sendbuf[47] = (byte)chksm;

            String os = System.getProperty("os.name").toLowerCase();

            // Created unbound so address reuse can be enabled before bind.
            dSocket = new DatagramSocket(null);

            dSocket.setReuseAddress(true);
            // Binding to the card's address sends the broadcast out through that card.
            dSocket.bind(new InetSocketAddress(NIC.address, Port));
            dSocket.setBroadcast(true);

            // broadcast a UDP discovery packet to detect cameras.

            List<byte[]> cameraResponses = new ArrayList<>();

            try
            {
                InetAddress group = InetAddress.getByName("255.255.255.255");

                DatagramPacket packet
                        = new DatagramPacket(sendbuf, sendbuf.length, group, 1000);
                // The destination port is always 1000, whatever Port is.
                dSocket.send(packet);
                byte buf[] = new byte[1024];

                // linux needs to rebind the datagramsocket to receive.
                if ((os.indexOf("nix") >= 0 || os.indexOf( "nux") >= 0))
                {
                    dSocket.close();
                    dSocket = new DatagramSocket(null);
                    dSocket.setReuseAddress(true);
                    // Address reuse lets the wildcard socket take the same local port just
                    // released by the closed one.
                    dSocket.bind(new InetSocketAddress("0.0.0.0", Port));
                }

                DatagramPacket packetRec = new DatagramPacket(buf, buf.length);
                // After 2000 ms with no reply, receive throws SocketTimeoutException, which ends
                // collection.
                dSocket.setSoTimeout(2000);

                while (runThread)
                {
                    // collect responses until the receive times out or the thread is stopped
                    dSocket.receive(packetRec);
                    // The final byte of each reply is dropped; an empty reply stays empty.
                    byte[] data = new byte[Math.max(packetRec.getLength() - 1, 0)];
                    // Copied out because packetRec's buffer is overwritten by the next receive.
                    System.arraycopy(packetRec.getData(), 0, data, 0, data.length);
                    cameraResponses.add(data);

                    System.out.println("W4N Received " + packetRec.getAddress().toString());
                }
            }
            catch(SocketException ex)
            {
                System.out.println("W4N SocketException : " + ex.getMessage());
            }
            catch (IOException ex)
            {
                // A receive timeout arrives here as an IOException, the usual way collection ends;
                // replies already gathered are still parsed.
                System.out.println("W4N IOException : " + ex.getMessage());
            }

            if(dSocket != null)
            {
                // Closed before parsing, since replies are already held in cameraResponses.
                dSocket.close();
            }

            for(byte[] cam: cameraResponses)
            {
                try
                {
                    // A zero first name byte skips the reply; a reply shorter than 460 bytes
                    // throws, and the catch below logs it and moves on.
                    if(cam[459] == 0)
                    {
                        continue;
                    }

                    // Fixed-width fields are decoded with the platform charset, and trim strips
                    // the zero padding.
                    String Name = new String(cam, 459, 32).trim();
                    // Removes each space and the word characters after it, so "NVR Cam" becomes
                    // "NVR".
                    Name = Name.replaceAll("([ ])\\w+", "");
                    String MAC = new String(cam, 226, 20).trim();
                    String IPAddress = new String(cam, 48, 16).trim();
                    String Netmask = new String(cam, 210, 16).trim();
                    String Gateway = new String(cam, 246, 16).trim();
                    String DNS = new String(cam, 262, 16).trim();

                    System.out.println("W4N Parsed : " + IPAddress);

                    Camera newCam = new Camera(
                            Name,
                            "OpenEye",
                            Name,
                            IPAddress,
                            MAC,
                            Netmask,
                            Gateway,
                            "80",
                            DNS,
                            "W4N");

                    // Matches only when the parsed IP text equals a WS-Discovery host exactly.
                    if(onvifCameras.get(IPAddress) != null)
                    {
                        newCam.Port = onvifCameras.get(IPAddress);
                    }

                    CameraList.add(newCam);
                }
                catch (Exception ex)
                {
                    System.out.println("W4N Error Parsing : " + ex.getMessage());
                }
            }

        }
        catch (SocketException e)
        {
            System.out.println("W4N Error failed to initialize datagram socket. " + e.getMessage());
            // Socket setup failed, so no replies were collected or parsed.
            if (dSocket != null)
            {
                dSocket.close();
            }
        }

        isComplete = true;
    }

}
