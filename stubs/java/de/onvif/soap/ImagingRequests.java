// Stand-in for the ONVIF client library (de.onvif.soap), written from the project's calls and the
// ONVIF specification.
package de.onvif.soap;

import java.net.ConnectException;

import javax.xml.soap.SOAPException;

import org.onvif.ver10.schema.ImagingOptions20;
import org.onvif.ver10.schema.ImagingSettings20;
import org.onvif.ver20.imaging.wsdl.GetImagingSettings;
import org.onvif.ver20.imaging.wsdl.GetImagingSettingsResponse;
import org.onvif.ver20.imaging.wsdl.GetOptions;
import org.onvif.ver20.imaging.wsdl.GetOptionsResponse;
import org.onvif.ver20.imaging.wsdl.SetImagingSettings;
import org.onvif.ver20.imaging.wsdl.SetImagingSettingsResponse;

/** Imaging service requests on one video source; reads return null on a fault. */
public class ImagingRequests {

    private final SOAP soap;

    ImagingRequests(SOAP soap) {
        this.soap = soap;
    }

    public ImagingSettings20 getImagingSettings(String videoSourceToken) throws ConnectException, SOAPException {
        GetImagingSettingsResponse response = (GetImagingSettingsResponse) soap.createSOAPImagingRequest(
                new GetImagingSettings(videoSourceToken), new GetImagingSettingsResponse(), true);
        return response == null ? null : response.getImagingSettings();
    }

    /** Returns false when the device answers with a fault. */
    public boolean setImagingSettings(String videoSourceToken, ImagingSettings20 imagingSettings) throws ConnectException, SOAPException {
        return soap.createSOAPImagingRequest(new SetImagingSettings(videoSourceToken, imagingSettings),
                new SetImagingSettingsResponse(), true) != null;
    }

    public ImagingOptions20 getOptions(String videoSourceToken) throws ConnectException, SOAPException {
        GetOptionsResponse response = (GetOptionsResponse) soap.createSOAPImagingRequest(
                new GetOptions(videoSourceToken), new GetOptionsResponse(), true);
        return response == null ? null : response.getImagingOptions();
    }
}
