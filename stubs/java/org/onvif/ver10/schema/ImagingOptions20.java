// Stand-in for the ONVIF client library (tt: http://www.onvif.org/ver10/schema), written from the
// project's calls and the ONVIF specification.
package org.onvif.ver10.schema;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** ImagingOptions20: the project only passes it on, so no field is read. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ImagingOptions20 {
}
