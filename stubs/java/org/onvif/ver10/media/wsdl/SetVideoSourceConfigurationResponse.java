// Stand-in for the ONVIF client library (trt: http://www.onvif.org/ver10/media/wsdl), written from
// the project's calls and the ONVIF specification.
package org.onvif.ver10.media.wsdl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** SetVideoSourceConfiguration reply: nothing in it is read. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SetVideoSourceConfigurationResponse {
}
