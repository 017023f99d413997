// Stand-in for the ONVIF client library (de.onvif.soap), written from the project's calls and the
// ONVIF specification.
package de.onvif.soap;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

import javax.xml.soap.SOAPException;

import org.onvif.ver10.device.wsdl.GetCapabilities;
import org.onvif.ver10.device.wsdl.GetCapabilitiesResponse;
import org.onvif.ver10.device.wsdl.SystemReboot;
import org.onvif.ver10.device.wsdl.SystemRebootResponse;
import org.onvif.ver10.schema.Capabilities;

/**
 * One ONVIF device at http://host/onvif/device_service (host may carry ":port"). init() reads the
 * media, imaging and PTZ service addresses from GetCapabilities.
 */
public class OnvifDevice {

    final String username;
    final String password;
    final String deviceUri;
    String mediaUri;
    String imagingUri;
    String ptzUri;

    private final SOAP soap = new SOAP(this);
    private final DeviceRequests devices = new DeviceRequests(soap);
    private final MediaRequests media = new MediaRequests(soap);
    private final ImagingRequests imaging = new ImagingRequests(soap);

    /** Throws ConnectException when nothing accepts a connection at host. */
    public OnvifDevice(String host, String user, String pass) throws ConnectException {
        this.username = user;
        this.password = pass;
        this.deviceUri = "http://" + host + "/onvif/device_service";
        URI uri = URI.create(deviceUri);
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort() == -1 ? 80 : uri.getPort()), SOAP.TIMEOUT);
        } catch (IOException e) {
            throw new ConnectException(host + ": " + e);
        }
    }

    public void init() throws ConnectException, SOAPException {
        GetCapabilitiesResponse response = (GetCapabilitiesResponse) soap.createSOAPDeviceRequest(
                new GetCapabilities(), new GetCapabilitiesResponse(), true);
        if (response == null || response.getCapabilities() == null) {
            throw new SOAPException("GetCapabilities failed at " + deviceUri);
        }
        Capabilities capabilities = response.getCapabilities();
        if (capabilities.getMedia() != null) {
            mediaUri = capabilities.getMedia().getXAddr();
        }
        if (capabilities.getImaging() != null) {
            imagingUri = capabilities.getImaging().getXAddr();
        }
        if (capabilities.getPTZ() != null) {
            ptzUri = capabilities.getPTZ().getXAddr();
        }
    }

    public SOAP getSoap() {
        return soap;
    }

    public DeviceRequests getDevices() {
        return devices;
    }

    public MediaRequests getMedia() {
        return media;
    }

    public ImagingRequests getImaging() {
        return imaging;
    }

    /** The PTZ service address from init(), or null when the device has none. */
    public String getPtz() {
        return ptzUri;
    }

    /** SystemReboot; returns the device's message, or null when it refused. */
    public String reboot() throws ConnectException, SOAPException {
        SystemRebootResponse response = (SystemRebootResponse) soap.createSOAPDeviceRequest(
                new SystemReboot(), new SystemRebootResponse(), true);
        return response == null ? null : response.getMessage();
    }
}
