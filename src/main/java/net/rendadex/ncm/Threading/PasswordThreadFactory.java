/*
 * Changes the password on each selected camera to the value given to the constructor, starting one
 * thread per camera and passing true or false to complete for each. The login uses the inherited
 * username and current password, and a per-device branch chooses which client sends the change.
 */
package net.rendadex.ncm.Threading;

import net.rendadex.ncm.Camera;
import net.rendadex.ncm.DCConfiguration;
import net.rendadex.ncm.DCEncoderConfiguration;
import net.rendadex.ncm.OnvifInterface;
import net.rendadex.ncm.W4NConfiguration;
import net.rendadex.ncm.model.CameraType;

public class PasswordThreadFactory extends BaseThreadFactory {
    /**
     * Clients shared by all camera threads of this factory.
     */
    private DCConfiguration dcConfig = new DCConfiguration();
    private OnvifInterface onvifConfig = new OnvifInterface();
    private DCEncoderConfiguration dcEncoderConfig = new DCEncoderConfiguration();
    private W4NConfiguration w4nConfig = new W4NConfiguration();

    /**
     * The password to set; the same value goes to every camera in the run.
     */
    private String newPassword = "";
    
    public PasswordThreadFactory(String newPassword) {
        this.newPassword = newPassword;
    }
    
    @Override
    public String getProgressMessage() {
        return "Updating password on selected camera(s)";
    }

    @Override
    public String getMessage() {
        return "Password updated for selected camera(s).";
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
                
                        // A CameraType configuration takes precedence, and a failure there goes
                        // straight to complete(cam, false) without trying the named branches.
                        if(cameraType.getCameraConfiguration() != null) {
                            
                            if (cameraType.getCameraConfiguration().setAdminPassword(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(), newPassword)) {
                                complete(cam, true);
                                return;
                            }
                        }  
                        else {
                            
                            if (cam.Device.equals("W4N")) {
                                // W4N takes the address and port as separate arguments rather than
                                // address:port.
                                if(w4nConfig.SetUserPassword(cam.IPAddress, cam.Port, getUsername(), getPassword(), newPassword)) {
                                    complete(cam, true);
                                    return;
                                }
                            } 
                            else {
                                // Onvif, UNV and HikVision all change the password over ONVIF;
                                // only HikVision is matched ignoring case, so "unv" in lower case
                                // falls through to the DC branch.
                                if (cam.Device.equals("Onvif") || cam.Device.equals("UNV") || cam.Device.equalsIgnoreCase("HikVision")) {
                                    if(onvifConfig.SetPassword(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(), newPassword)) {
                                        complete(cam, true);
                                        return;
                                    }
                                }
                                else {
                                    // DC-Encoder uses its own client; any other unmatched device
                                    // name is sent to dcConfig.
                                    if (cam.Device.equals("DC-Encoder")) {
                                        if (dcEncoderConfig.SetUserPassword(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(), newPassword)) {
                                            complete(cam, true);
                                            return;
                                        }
                                    }
                                    else {
                                        if(dcConfig.SetUserPassword(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(), newPassword)) {
                                            complete(cam, true);
                                            return;
                                        }
                                    }                                    
                                } 
                            }
                        }
                        
                        // Reached only when the selected client reports failure.
                        complete(cam, false);
                    }

                })).start();
            }
        }
        catch(Exception ex) {
            // Catches only errors raised while creating or starting threads, not failures inside
            // run.
            System.out.println(ex.getMessage());
        }        
    } 
}
