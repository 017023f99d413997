// Stand-in for the ONVIF client library (de.onvif.soap), written from the project's calls and the
// ONVIF specification.
package de.onvif.soap;

import java.net.ConnectException;
import java.util.List;

import javax.xml.soap.SOAPException;

import org.onvif.ver10.device.wsdl.GetCapabilities;
import org.onvif.ver10.device.wsdl.GetCapabilitiesResponse;
import org.onvif.ver10.device.wsdl.GetDeviceInformation;
import org.onvif.ver10.device.wsdl.GetDeviceInformationResponse;
import org.onvif.ver10.media.wsdl.GetProfiles;
import org.onvif.ver10.media.wsdl.GetProfilesResponse;
import org.onvif.ver10.schema.Capabilities;
import org.onvif.ver10.schema.Profile;

/** Device-level reads; each returns null when the device answers with a fault. */
public class DeviceRequests {

    private final SOAP soap;

    DeviceRequests(SOAP soap) {
        this.soap = soap;
    }

    /** The media service's GetProfiles. */
    public List<Profile> getProfiles() throws ConnectException, SOAPException {
        GetProfilesResponse response = (GetProfilesResponse) soap.createSOAPMediaRequest(
                new GetProfiles(), new GetProfilesResponse(), true);
        return response == null ? null : response.getProfiles();
    }

    public GetDeviceInformationResponse getDeviceInformation() throws ConnectException, SOAPException {
        return (GetDeviceInformationResponse) soap.createSOAPDeviceRequest(
                new GetDeviceInformation(), new GetDeviceInformationResponse(), true);
    }

    public Capabilities getCapabilities() throws ConnectException, SOAPException {
        GetCapabilitiesResponse response = (GetCapabilitiesResponse) soap.createSOAPDeviceRequest(
                new GetCapabilities(), new GetCapabilitiesResponse(), true);
        return response == null ? null : response.getCapabilities();
    }
}
