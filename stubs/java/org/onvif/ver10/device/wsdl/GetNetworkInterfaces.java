// Stand-in for the ONVIF client library (tds: http://www.onvif.org/ver10/device/wsdl), written from
// the project's calls and the ONVIF specification.
package org.onvif.ver10.device.wsdl;

/** GetNetworkInterfaces request: an empty element. */
public class GetNetworkInterfaces {
}
