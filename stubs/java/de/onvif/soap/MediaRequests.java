// Stand-in for the ONVIF client library (de.onvif.soap), written from the project's calls and the
// ONVIF specification.
package de.onvif.soap;

import java.net.ConnectException;
import java.util.List;

import javax.xml.soap.SOAPException;

import org.onvif.ver10.media.wsdl.GetVideoEncoderConfigurationOptions;
import org.onvif.ver10.media.wsdl.GetVideoEncoderConfigurationOptionsResponse;
import org.onvif.ver10.media.wsdl.GetVideoSources;
import org.onvif.ver10.media.wsdl.GetVideoSourcesResponse;
import org.onvif.ver10.schema.VideoEncoderConfigurationOptions;
import org.onvif.ver10.schema.VideoSource;

/** Media service reads; each returns null when the device answers with a fault. */
public class MediaRequests {

    private final SOAP soap;

    MediaRequests(SOAP soap) {
        this.soap = soap;
    }

    public VideoEncoderConfigurationOptions getVideoEncoderConfigurationOptions(String profileToken) throws ConnectException, SOAPException {
        GetVideoEncoderConfigurationOptions request = new GetVideoEncoderConfigurationOptions();
        request.setProfileToken(profileToken);
        GetVideoEncoderConfigurationOptionsResponse response = (GetVideoEncoderConfigurationOptionsResponse) soap.createSOAPMediaRequest(
                request, new GetVideoEncoderConfigurationOptionsResponse(), true);
        return response == null ? null : response.getOptions();
    }

    public List<VideoSource> getVideoSources() throws ConnectException, SOAPException {
        GetVideoSourcesResponse response = (GetVideoSourcesResponse) soap.createSOAPMediaRequest(
                new GetVideoSources(), new GetVideoSourcesResponse(), true);
        return response == null ? null : response.getVideoSources();
    }
}
