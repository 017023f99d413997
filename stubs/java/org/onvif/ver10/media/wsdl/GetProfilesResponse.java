// Stand-in for the ONVIF client library (trt: http://www.onvif.org/ver10/media/wsdl), written from
// the project's calls and the ONVIF specification.
package org.onvif.ver10.media.wsdl;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import org.onvif.ver10.schema.Profile;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetProfilesResponse {

    @JacksonXmlElementWrapper(useWrapping = false)
    @JacksonXmlProperty(localName = "Profiles")
    private List<Profile> profiles = new ArrayList<>();

    public List<Profile> getProfiles() {
        return profiles;
    }
}
