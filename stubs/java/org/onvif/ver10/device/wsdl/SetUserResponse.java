// Stand-in for the ONVIF client library (tds: http://www.onvif.org/ver10/device/wsdl), written from
// the project's calls and the ONVIF specification.
package org.onvif.ver10.device.wsdl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** SetUser reply: nothing in it is read. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SetUserResponse {
}
