/*
 * Sends a reboot command to each selected camera, one thread per camera, and passes true or false
 * to complete depending on whether the command was accepted. No thread here waits for the camera
 * to come back, so true only means the command went through.
 */
package net.rendadex.ncm.Threading;

import net.rendadex.ncm.Camera;
import net.rendadex.ncm.DCConfiguration;
import net.rendadex.ncm.HikConfiguration;
import net.rendadex.ncm.OnvifInterface;
import net.rendadex.ncm.W4NConfiguration;
import net.rendadex.ncm.model.CameraType;

public class RebootThreadFactory extends  BaseThreadFactory {

    /**
     * Clients shared by all camera threads of this factory; UNV reboots go through onvifConfig.
     */
    private DCConfiguration dcConfig = new DCConfiguration();
    private OnvifInterface onvifConfig = new OnvifInterface();
    private W4NConfiguration w4nConfig = new W4NConfiguration();
    private HikConfiguration hikConfig = new HikConfiguration();

    @Override
    public String getProgressMessage() {
        return "Sending reboot command to selected camera(s)";
    }

    @Override
    public String getMessage() {
        return "Reboot command has been sent to selected camera(s).";
    }

    @Override
    public String getErrorMessage() {
        return "set configuration.";
    }

    @Override
    void execute() {
        try {
            for(Camera cam : cameras) {
                (new Thread(new Runnable() {

                    @Override
                    public void run() {

                        CameraType cameraType = CameraType.getCameraType(cam.Device);
                
                        // Order of checks: CameraType configuration, then W4N, HikVision, Onvif or
                        // UNV, and finally dcConfig for every other name; only the first matching
                        // branch is tried.
                        if(cameraType.getCameraConfiguration() != null) {
                            
                            if (cameraType.getCameraConfiguration().reboot(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword())) {
                                complete(cam, true);
                                return;
                            }
                        }
                        else {
                            if (cam.Device.equals("W4N")) {
                                // W4N takes the IP address and port separately; the other clients
                                // get address:port.
                                if(w4nConfig.Reboot(cam.IPAddress,  cam.Port, getUsername(), getPassword())) {
                                    complete(cam, true);
                                    return;
                                }
                            } 
                            else {
                                // HikVision, matched ignoring case, has its own reboot client
                                // here, while UNV shares the ONVIF path with Onvif.
                                if (cam.Device.equalsIgnoreCase("HikVision")) {
                                    if (hikConfig.Reboot(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword())) {
                                        complete(cam, true);
                                        return;
                                    }
                                }
                                else {
                                    // Onvif and UNV must match exactly, so other spellings reach
                                    // dcConfig.
                                    if (cam.Device.equals("Onvif") || cam.Device.equals("UNV")) {
                                        if(onvifConfig.Reboot(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword())) {
                                            complete(cam, true);
                                            return;
                                        }
                                    }
                                    else {
                                        if(dcConfig.Reboot(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword())) {
                                            complete(cam, true);
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                        
                        // A refused command on any branch ends here with a false result.
                        complete(cam, false);
                    }

                })).start();                
            }
        }
        catch(Exception ex) {
            // Only errors from creating or starting threads land here; exceptions inside run stay
            // in that thread.
            System.out.println(ex.getMessage());
        }
    }
}
