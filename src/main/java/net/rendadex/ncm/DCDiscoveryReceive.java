/*
 * Finds cameras by broadcasting one encoded probe over UDP from the address of the given network
 * card, then collecting replies on port 6667. Collection stops when a receive waits two seconds
 * with no data or when Stop is called. Only after the socket is closed are the replies decoded,
 * split on commas and turned into Camera objects added to the shared set passed in. A caller
 * starts the thread and polls IsComplete, which turns true once run ends, including when the
 * socket could not be set up.
 */
package net.rendadex.ncm;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Set;

/**
 * This class discovers DynaColor cameras on the network via UDP broadcast.
 *
 */
public class DCDiscoveryReceive extends Thread
{
    /**
     * Written by the discovery thread and read by other threads, hence volatile.
     */
    private volatile boolean isComplete = false;

    Set<Camera> CameraList;
    private MainJFrame.NetworkCard NIC;
    /**
     * Checked before each receive, so after Stop the loop ends at the next reply or, at the
     * latest, at the two-second timeout.
     */
    private volatile boolean runThread = true;

    Base64.Decoder base64Decoder = Base64.getDecoder();

    public DCDiscoveryReceive(Set<Camera> cameraList, MainJFrame.NetworkCard nic)
    {
        this.CameraList = cameraList;
        this.NIC = nic;
    }
    
    public boolean IsComplete()
    {
        return isComplete;
    }
    
    public void Stop()
    {
        runThread = false;
    }


    @Override
    public void run()
    {
        DatagramSocket dSocket = null;
        try
        {
            isComplete = false;
            // The probe sent is "DynaColor,00,????".
            String probe = String.format("%s,%02d,%s", "DynaColor", 0 , "????");
            byte[] sendbuf = probe.getBytes();

            // The extra last byte stays zero, so after the XOR the probe ends in 0xFF.
            byte[] msgBuf = new byte[sendbuf.length + 1];
            System.arraycopy(sendbuf, 0, msgBuf, 0, sendbuf.length);

            // Discovery messages are XOR-ed with 0xFF and then Base64 encoded
            for (int i = 0; i < msgBuf.length; i++)
            {
                msgBuf[i] ^= 0xFF;
            }

            Base64.Encoder base64Encoder = Base64.getEncoder();
            byte[] base64Buf = base64Encoder.encode(msgBuf);

            String os = System.getProperty("os.name").toLowerCase();
            dSocket = new DatagramSocket(null);
            dSocket.setReuseAddress(true);

            // On Linux the probe is sent from port 6666, and the socket is then rebound to the
            // broadcast address on port 6667 for the replies. On other systems one socket bound to
            // port 6667 both sends and receives.
            if((os.indexOf("nix") >= 0 || os.indexOf("nux") >= 0))
            {
                dSocket.bind(new InetSocketAddress(NIC.address, 6666));
            }
            else
            {
                dSocket.bind(new InetSocketAddress(NIC.address, 6667));
            }

            dSocket.setBroadcast(true);

            List<byte[]> cameraResponses = new ArrayList<>();

            try
            {
                InetAddress group = InetAddress.getByName("255.255.255.255");

                DatagramPacket packet = new DatagramPacket(base64Buf, base64Buf.length, group, 6666);

                dSocket.send(packet);

                if((os.indexOf("nix") >= 0 || os.indexOf("nux") >= 0))
                {
                    dSocket.close();
                    dSocket = new DatagramSocket(null);
                    dSocket.setReuseAddress(true);
                    dSocket.bind( new InetSocketAddress("255.255.255.255", 6667));
                }

                byte[] buf = new byte[256];
                DatagramPacket packetRec = new DatagramPacket(buf, buf.length);

                // A receive that waits two seconds throws SocketTimeoutException, which is an
                // IOException, so the loop ends when replies stop arriving.
                dSocket.setSoTimeout(2000);

                while(runThread)
                {
                    // receive shrinks the packet length to the size of the datagram it got, so the
                    // length is reset before each call. Datagrams over 256 bytes are cut off.
                    packetRec.setLength(buf.length);
                    dSocket.receive(packetRec);

                    // The last byte of each reply is dropped before decoding; an empty reply stays
                    // empty.
                    byte[] data = new byte[Math.max(packetRec.getLength()-1, 0)];
                    System.arraycopy(packetRec.getData(), 0, data, 0, data.length);

                    cameraResponses.add(data);
                }
            }
            catch (SocketException ex)
            {
                System.out.println("DC SocketException : " + ex.getMessage());
            }
            catch (IOException ex)
            {
                System.out.println("DC IOException : " + ex.getMessage());
            }

            if (dSocket != null)
            {
                dSocket.close();
            }


            for (byte[] cam : cameraResponses)
            {
                try
                {
                    byte[] base64Data = base64Decoder.decode(cam);

                    byte[] decodedData = new byte[base64Data.length];

                    for (int i = 0; i < base64Data.length; i++)
                    {
                        decodedData[i] = (byte) (base64Data[i] ^ 0xFF);
                    }

                    String s = new String (decodedData, 0, decodedData.length);
                    String[] cameraData = s.split(",");

                    // Fields are read by position, so a reply with fewer than twelve fields throws
                    // and is skipped. Field 11 becomes "DC-Encoder" when field 2 contains "CAE",
                    // or "DC" when it reads "eth0" in any letter case; otherwise it is kept as
                    // sent.
                    if(cameraData[2].contains("CAE"))
                    {
                        cameraData[11] = "DC-Encoder";
                    }
                    else if (cameraData[11].equalsIgnoreCase("eth0"))
                    {
                        cameraData[11] = "DC";
                    }

                    Camera newCam = new Camera(cameraData[2],cameraData[3], cameraData[4], 
                            cameraData[5], cameraData[10], cameraData[7], cameraData[8], 
                            cameraData[6], cameraData[9], cameraData[11]);

                    CameraList.add(newCam);
                }
                catch (Exception ex) // Responses that fail to parse are skipped
                {
                    System.out.println("DC Error Parsing : "  + ex.getMessage());
                }
            }
        }
        catch (SocketException e)
        {
            System.out.println("DC Error failed to initialize datagram socket. " + e.getMessage());
            if (dSocket != null)
            {
                dSocket.close();
            }
        }
        isComplete = true;
    }
}
