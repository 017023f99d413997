/*
 * Finds ONVIF devices reachable through one local address. run works in two phases. First it sends
 * a discovery envelope and a probe envelope to the WS-Discovery multicast group, then records each
 * replying address with the port from its XAddrs until no reply arrives for 3 s. Then it closes
 * the socket and asks each recorded address for its scopes through OnvifInterface, adding a typed
 * Camera to the shared set. Stop is checked inside both phases, and IsComplete turns true only
 * after the second phase ends.
 */
package net.rendadex.ncm;

import java.io.IOException;
import java.io.StringReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Discovers ONVIF devices on one card with WS-Discovery, then probes each device that answered
 * for its MAC address and scopes.
 */
public class OnvifDiscoveryReceive extends Thread
{
    /**
     * Set as the last step of run, after every gathered device has been probed or skipped, so a
     * caller polling IsComplete sees all cameras this thread adds.
     */
    private boolean isComplete = false;
    Set<Camera> CameraList;
    private String NicAddress;
    private boolean detectOnvif;
    /**
     * Cleared by Stop but read only between receives and between device probes, so a receive
     * already waiting runs until a reply or the timeout.
     */
    private boolean runThread = true;

    public OnvifDiscoveryReceive(Set<Camera> cameraList, String nicAddress, boolean detectOnvif)
    {
        this.CameraList = cameraList;
        this.NicAddress = nicAddress;
        this.detectOnvif = detectOnvif;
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
        // Device address -> port taken from its XAddrs
        Map<String, String> devices = new LinkedHashMap<>();
        OnvifInterface onvif = null;
        DatagramSocket dSocket = null;
        try
        {
            onvif = new OnvifInterface();
            // Port 0 lets the system pick a free local port; binding to NicAddress makes the
            // probes leave through that card and the replies return to it.
            dSocket = new DatagramSocket(new InetSocketAddress(NicAddress, 0));
            InetAddress group = InetAddress.getByName("239.255.255.250");
            for (String envelope : new String[] { onvif.GetDiscoveryEnvelope(), onvif.GetProbeEnvelope() })
            {
                byte[] buf = envelope.getBytes(StandardCharsets.UTF_8);
                dSocket.send(new DatagramPacket(buf, buf.length, group, 3702));
            }

            byte[] buf = new byte[8192];
            DatagramPacket packetRec = new DatagramPacket(buf, buf.length);
            // Each reply restarts the wait, so the loop ends 3 s after the last one.
            dSocket.setSoTimeout(3000);
            while (runThread)
            {
                // receive shrinks the packet length to each datagram, so it is reset to the full
                // 8192 bytes or a longer later reply would be cut short.
                packetRec.setLength(buf.length);
                dSocket.receive(packetRec);
                String reply = new String(packetRec.getData(), 0, packetRec.getLength(), StandardCharsets.UTF_8);
                // Only the first reply from an address is parsed; a device answering both
                // envelopes keeps the port from its first reply, and the LinkedHashMap keeps reply
                // order for probing.
                devices.computeIfAbsent(packetRec.getAddress().getHostAddress(), address -> GetPort(reply));
            }
        }
        catch (SocketException ex)
        {
            System.out.println("Onvif SocketException : " + ex.getMessage());
        }
        catch (IOException ex)
        {
            // Usual end of the receive loop: after 3 s without a reply, receive throws
            // SocketTimeoutException, an IOException, and the devices gathered so far are still
            // probed below.
            System.out.println("Onvif IOException : " + ex.getMessage());
        }
        catch (Exception ex)
        {
            System.out.println("Onvif Error : " + ex.getMessage());
        }

        if (dSocket != null)
        {
            dSocket.close();
        }

        for (Map.Entry<String, String> device : devices.entrySet())
        {
            if (!runThread)
            {
                break;
            }
            try
            {
                Map<String, String> scopes = onvif.ProbeCamera(device.getKey());
                if (scopes == null)
                {
                    continue;
                }
                // Scope values are URL-encoded, so %20 and + become spaces before the vendor
                // match; a malformed % escape throws, and the catch below skips only this device.
                String name = Decode(scopes.getOrDefault("name", ""));
                String hardware = Decode(scopes.getOrDefault("hardware", ""));
                String type = GetDeviceType(name + " " + hardware);
                // Devices whose text names no known vendor count as plain ONVIF and are listed
                // only with detectOnvif set.
                if (type.equals("Onvif") && !detectOnvif)
                {
                    continue;
                }
                CameraList.add(new Camera(hardware, "", name, device.getKey(), scopes.getOrDefault("mac", ""), "", "", device.getValue(), "", type));
            }
            catch (Exception ex)
            {
                System.out.println("Onvif Error Parsing : " + ex.getMessage());
            }
        }

        isComplete = true;
    }

    /**
     * The device type named by a device's scope text.
     */
    static String GetDeviceType(String scopeText)
    {
        // Tests run in this order, so text naming both Nexcom and Hikvision gives Nexcom, and any
        // text containing unv, such as UNV-IPC, gives UNV.
        String text = scopeText.toLowerCase();
        if (text.contains("nexcom"))
        {
            return "Nexcom";
        }
        if (text.contains("hikvision"))
        {
            return "HikVision";
        }
        if (text.contains("uniview") || text.contains("unv"))
        {
            return "UNV";
        }
        return "Onvif";
    }

    /**
     * The port of the first service address in a ProbeMatches reply, 80 when it names none.
     */
    static String GetPort(String reply)
    {
        try
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Rejecting any DOCTYPE keeps reply text from declaring entities; namespace awareness
            // lets the * lookup below match XAddrs under any prefix.
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            dbf.setNamespaceAware(true);
            Document doc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(reply)));
            NodeList xaddrs = doc.getElementsByTagNameNS("*", "XAddrs");
            if (xaddrs.getLength() > 0)
            {
                int port = new URL(xaddrs.item(0).getTextContent().trim().split("\\s+")[0]).getPort();
                if (port > 0)
                {
                    return "" + port;
                }
            }
        }
        catch (Exception ex)
        {
            System.out.println("Onvif Error Parsing : " + ex.getMessage());
        }
        return "80";
    }

    private static String Decode(String scope)
    {
        return URLDecoder.decode(scope, StandardCharsets.UTF_8);
    }
}
