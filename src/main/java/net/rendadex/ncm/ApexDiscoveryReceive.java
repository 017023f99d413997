/*
 * Runs one SSDP search on a single network card and turns the replies into Camera entries. The
 * constructor builds the M-SEARCH datagram and a source address on the card. run, on its own
 * thread, sends that datagram once, then listens on port 1901 and adds a Camera to the shared set
 * for each reply whose SERVER header yields a name. The completion flag is cleared at the start of
 * run and set at its end however run exits, so CameraDetection can poll IsComplete while it waits.
 */
package net.rendadex.ncm;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ApexDiscoveryReceive extends Thread
{
    private boolean isComplete;
    /**
     * Shared with CameraDetection and the other discovery threads; the receive loop adds a Camera
     * here for each named reply.
     */
    Set<Camera> CameraList;
    private InetSocketAddress srcAddress = null;
    DatagramPacket discoveryPacket;
    private MainJFrame.NetworkCard NIC;

    // SSDP Primary Sockets
    final int SSDP_PORT = 1900;
    final int SSDP_SEARCH_PORT = 1901;
    final String SSDP_IP = "239.255.255.250";

    /**
     * Receive timeout in milliseconds; the reply loop ends only after 5000 ms pass with no
     * datagram, so a steady stream of replies keeps it running longer.
     */
    int TIMEOUT = 5000;

    public ApexDiscoveryReceive(Set<Camera> cameraList, MainJFrame.NetworkCard nic) {
        CameraList = cameraList;
        NIC = nic;
        InetSocketAddress dstAddress = null;

        // Bind the search source to the given NIC
        try
        {

            // The search is sent from port 1901 on the card's address, and replies come back to
            // that port, where run listens.
            this.srcAddress = new InetSocketAddress(this.NIC.address, SSDP_SEARCH_PORT);
            dstAddress = new InetSocketAddress(InetAddress.getByName(SSDP_IP), SSDP_PORT);
        }
        catch (UnknownHostException ex)
        {
            Logger.getLogger(ApexDiscoveryReceive.class.getName()).log(Level.SEVERE, null, ex);
        }

        // Build the SSDP M-SEARCH request and create the outbound packet.
        StringBuffer discoveryMessage = new StringBuffer();
        discoveryMessage.append("M-SEARCH * HTTP/1.1\r\n");
        discoveryMessage.append("HOST: 239.255.255.250:1900\r\n");
        // ST limits the search to devices of this search target; MX: 3 lets responders delay their
        // answer by up to 3 seconds, which falls within the 5-second receive timeout.
        discoveryMessage.append("ST:urn:openeye-net:device:anvr:1\r\n");
        discoveryMessage.append("MAN: \"ssdp:discover\"\r\n");
        discoveryMessage.append("MX: 3\r\n");
        discoveryMessage.append("\r\n");

        byte[] discoveryMessageBytes = discoveryMessage.toString().getBytes();

        discoveryPacket = new DatagramPacket(discoveryMessageBytes, discoveryMessageBytes.length, dstAddress);
    }

    public boolean IsComplete()
    {
        return isComplete;
    }

    @Override
    public void run() {
        this.isComplete = false;
        // Let's send out a discovery packet
        MulticastSocket multicast = null;
        try
        {
                // We're going to send to the multicast broadcast address
                multicast = new MulticastSocket(null);
                multicast.bind(srcAddress);
                // A TTL of 4 limits how many router hops the multicast search may cross.
                multicast.setTimeToLive(4);

                multicast.send(discoveryPacket);
        }
        catch (IOException e)
        {
            System.out.println("Apex IOException : " + e.getMessage());
        }
        finally
        {
                if (multicast != null)
                {
                    multicast.disconnect();
                    // Closing the sending socket here frees the card's port 1901 before the
                    // receiving socket binds that port on all addresses.
                    multicast.close();
                }
        }

        // Now receive the replies until the socket times out
        DatagramSocket wildSocket = null;
        DatagramPacket receivePacket = null;
        Camera newCam;

        try
        {
                wildSocket = new DatagramSocket(SSDP_SEARCH_PORT);
                wildSocket.setSoTimeout(this.TIMEOUT);
                try
                {
                    while (true)
                    {
                            // A fresh 1536-byte buffer is used for each datagram; longer replies
                            // are cut to that size.
                            byte[] buffer = new byte[1536];
                            // Receive Packet
                            receivePacket = new DatagramPacket(buffer, buffer.length);
                            wildSocket.receive(receivePacket);

                            String message = new String(receivePacket.getData());
                            String IPAddress = receivePacket.getAddress().toString().replace("/", "");
                            // Port stays 80 unless the LOCATION URL names one.
                            String Port = "80";
                            String Name = "";
                            String[] cameraData = message.split("\r\n");
                            for (String line : cameraData)
                            {
                                if (line.startsWith("LOCATION:"))
                                {
                                    // With or without a space after the colon.
                                    line = line.replaceFirst("LOCATION:\\s*http://", "");
                                    if(line.contains(":"))
                                        Port = line.split("/")[0].split(":")[1];
                                }

                                if (line.startsWith("SERVER:") && line.split("/").length > 2 && line.split("/")[2].contains(" "))
                                {
                                    // Needs at least two '/' and a space after the second one;
                                    // any other SERVER line leaves Name empty.
                                    // "SERVER: OS/1 UPnP/1.0 NVR/2" gives piece "1.0 NVR", so Name
                                    // is "NVR".
                                    line = line.split("/")[2];
                                    Name = line.split(" ", 2)[1];
                                }
                            }

                            // Replies with no usable SERVER name are dropped.
                            if(!Name.equals(""))
                            {
                                // The SERVER name fills both Model and Name. MAC is empty, so
                                // under the IP-then-MAC ordering of CameraDetection's set, a
                                // second reply from the same address is not added.
                                newCam = new Camera(Name, "OpenEye", Name, IPAddress, "", "", "", Port, "", "ApexServer");
                                CameraList.add(newCam);
                            }
                    }
                }
                catch (SocketTimeoutException e)
                {


                }

        }
        catch (java.io.IOException e)
        {
            System.out.println("Apex IOException : " + e.getMessage());
        }
        finally
        {
                if (wildSocket != null)
                {
                    wildSocket.disconnect();
                    wildSocket.close();
                }
                // This is set in finally, so the flag turns true even after a socket error, and
                // the scan's wait loop can stop.
                this.isComplete = true;
        }
    }

}
