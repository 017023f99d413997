/*
 * Feeds two static helpers of OnvifDiscoveryReceive with sample text. The first gets scope text
 * and must return a brand label. The second gets a WS-Discovery ProbeMatch reply and must return
 * the port of its first XAddrs address.
 */
package net.rendadex.ncm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The rules an ONVIF discovery row rests on: the device type named by the name and hardware
 * scopes, and the port of the first service address.
 */
class OnvifScopesTest
{
    @Test
    void typeIsTheBrandTheScopesName()
    {
        // The expected values need matching that ignores case, since "nexcom" and "HIKVISION"
        // differ in case from the labels returned.
        assertEquals("Nexcom", OnvifDiscoveryReceive.GetDeviceType("Lobby NCi-310 nexcom"));
        assertEquals("HikVision", OnvifDiscoveryReceive.GetDeviceType("HIKVISION Camera DS-2CD2143"));
        assertEquals("UNV", OnvifDiscoveryReceive.GetDeviceType("Uniview IPC322"));
        // Both the full Uniview name and a UNV prefix must give the same label.
        assertEquals("UNV", OnvifDiscoveryReceive.GetDeviceType("Gate UNV-IPC322"));
        // Text naming no known brand falls back to the generic Onvif label.
        assertEquals("Onvif", OnvifDiscoveryReceive.GetDeviceType("IP Camera IPC-100"));
    }

    @Test
    void portIsTheFirstServiceAddressPort()
    {
        String reply = "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:d=\"http://schemas.xmlsoap.org/ws/2005/04/discovery\">"
                + "<s:Body><d:ProbeMatches><d:ProbeMatch><d:XAddrs>%s</d:XAddrs></d:ProbeMatch></d:ProbeMatches></s:Body></s:Envelope>";
        // XAddrs holds space-separated addresses; only the first one counts, so 8016 wins over 81.
        assertEquals("8016", OnvifDiscoveryReceive.GetPort(String.format(reply, "http://10.77.0.16:8016/onvif/device_service http://10.77.0.16:81/onvif/device_service")));
        // An address with no explicit port is expected to give HTTP's default, 80.
        assertEquals("80", OnvifDiscoveryReceive.GetPort(String.format(reply, "http://10.77.0.16/onvif/device_service")));
    }
}
