// Stand-in for the WS-Discovery part of the ONVIF client library (org.me.javawsdiscovery), written
// from the project's calls and the WS-Discovery (2005/04) and SOAP 1.2 specifications.
package org.me.javawsdiscovery;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

/**
 * Multicasts a WS-Discovery Probe from every up, non-loopback IPv4 address and returns the XAddrs
 * of the ProbeMatches that come back within two seconds.
 */
public class DeviceDiscovery {

    private static final String PROBE =
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\""
            + " xmlns:a=\"http://schemas.xmlsoap.org/ws/2004/08/addressing\""
            + " xmlns:d=\"http://schemas.xmlsoap.org/ws/2005/04/discovery\">"
            + "<s:Header>"
            + "<a:Action s:mustUnderstand=\"1\">http://schemas.xmlsoap.org/ws/2005/04/discovery/Probe</a:Action>"
            + "<a:MessageID>urn:uuid:%s</a:MessageID>"
            + "<a:ReplyTo><a:Address>http://schemas.xmlsoap.org/ws/2004/08/addressing/role/anonymous</a:Address></a:ReplyTo>"
            + "<a:To s:mustUnderstand=\"1\">urn:schemas-xmlsoap-org:ws:2005:04:discovery</a:To>"
            + "</s:Header>"
            + "<s:Body><d:Probe/></s:Body>"
            + "</s:Envelope>";

    private static final int WAIT_MILLIS = 2000;

    private static final XmlMapper XML = new XmlMapper();

    /**
     * Device service URLs, one per XAddr. A URL without a port gets its scheme's default port, so
     * getPort() always gives the device's real port.
     */
    public static Collection<URL> discoverWsDevicesAsUrls() {
        List<URL> urls = Collections.synchronizedList(new ArrayList<>());
        List<Thread> probes = new ArrayList<>();
        try {
            for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nic.isUp() || nic.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nic.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        Thread probe = new Thread(() -> probe(nic, address, urls));
                        probe.start();
                        probes.add(probe);
                    }
                }
            }
            for (Thread probe : probes) {
                probe.join();
            }
        } catch (IOException | InterruptedException e) {
            System.out.println("WS-Discovery: " + e.getMessage());
        }
        return new ArrayList<>(urls);
    }

    private static void probe(NetworkInterface nic, InetAddress address, List<URL> urls) {
        try (MulticastSocket socket = new MulticastSocket(new InetSocketAddress(address, 0))) {
            socket.setNetworkInterface(nic);
            byte[] probe = String.format(PROBE, UUID.randomUUID()).getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(probe, probe.length, InetAddress.getByName("239.255.255.250"), 3702));

            long end = System.currentTimeMillis() + WAIT_MILLIS;
            byte[] buf = new byte[65535];
            for (long left = WAIT_MILLIS; left > 0; left = end - System.currentTimeMillis()) {
                socket.setSoTimeout((int) left);
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    break;
                }
                try {
                    Envelope reply = XML.readValue(buf, 0, packet.getLength(), Envelope.class);
                    if (reply.body == null || reply.body.probeMatches == null) {
                        continue;
                    }
                    for (ProbeMatch match : reply.body.probeMatches.probeMatch) {
                        if (match.xAddrs == null) {
                            continue;
                        }
                        for (String xAddr : match.xAddrs.trim().split("\\s+")) {
                            try {
                                URL url = new URL(xAddr);
                                urls.add(new URL(url.getProtocol(), url.getHost(),
                                        url.getPort() == -1 ? url.getDefaultPort() : url.getPort(), url.getFile()));
                            } catch (MalformedURLException e) {
                                System.out.println("WS-Discovery: bad XAddr " + xAddr);
                            }
                        }
                    }
                } catch (IOException e) {
                    System.out.println("WS-Discovery: unreadable reply from " + packet.getAddress());
                }
            }
        } catch (IOException e) {
            System.out.println("WS-Discovery on " + address + ": " + e.getMessage());
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    static class Envelope {
        @JacksonXmlProperty(localName = "Body")
        Body body;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    static class Body {
        @JacksonXmlProperty(localName = "ProbeMatches")
        ProbeMatches probeMatches;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    static class ProbeMatches {
        @JacksonXmlElementWrapper(useWrapping = false)
        @JacksonXmlProperty(localName = "ProbeMatch")
        List<ProbeMatch> probeMatch = new ArrayList<>();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    static class ProbeMatch {
        @JacksonXmlProperty(localName = "XAddrs")
        String xAddrs;
    }
}
