// Stand-in for the ONVIF client library (trt: http://www.onvif.org/ver10/media/wsdl), written from
// the project's calls and the ONVIF specification.
package org.onvif.ver10.media.wsdl;

/** GetProfiles request: an empty element. */
public class GetProfiles {
}
