/*
 * Reads the firmware version string from each selected camera, one thread per camera, and passes
 * that string to complete. executeTask is also called directly and synchronously by
 * FirmwareUpgradeThreadFactory, which treats a non-empty result as proof that the camera answers.
 */
package net.rendadex.ncm.Threading;

import net.rendadex.ncm.Camera;
import net.rendadex.ncm.DCConfiguration;
import net.rendadex.ncm.DCEncoderConfiguration;
import net.rendadex.ncm.OnvifInterface;
import net.rendadex.ncm.model.CameraType;

public class GetFirmwareThreadFactory extends BaseThreadFactory {
    
    private DCConfiguration dcConfig = new DCConfiguration();
    private DCEncoderConfiguration dcEncoderConfig = new DCEncoderConfiguration();
    private OnvifInterface onvifConfig = new OnvifInterface();
    
    @Override
    public String getProgressMessage() {
        return "Requesting firmware version from selected camera(s)";
    }

    @Override
    public String getMessage() {
        return "Firmware versions retrieved for the selected camera(s).";
    }

    @Override
    public String getErrorMessage() {
        return "get firmware.";
    }

    @Override
    void execute() {
        try {
            for(Camera cam : cameras) {
                (new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // complete receives the firmware string itself here, which is empty when
                        // nothing was read.
                        complete(cam, executeTask(cam));
                    }

                })).start();
            }
        }
        catch(Exception ex) {
            System.out.println(ex.getMessage());
        }        
    }    
        
    /**
     * Returns the firmware string from the matching client, or "" whenever that client returned
     * nothing non-empty, so callers only need to test for the empty string.
     */
    public String executeTask(Camera cam) {
            
        CameraType cameraType = CameraType.getCameraType(cam.Device);
                
        if(cameraType.getCameraConfiguration() != null) {
            
            String returnData = cameraType.getCameraConfiguration().getFirmware(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword());
            if (returnData.equals("") == false) {
                return returnData;
            }
        }
        else {
            
            // Only HikVision is matched ignoring case; W4N, UNV and Onvif must match exactly, and
            // all four are read through ONVIF's GetCameraFirmware. Example: "hikvision" takes the
            // ONVIF branch, while "onvif" in lower case falls to the DC branch.
            if (cam.Device.equals("W4N") == false 
                && cam.Device.equals("UNV") == false 
                && cam.Device.equals("Onvif") == false
                && cam.Device.equalsIgnoreCase("HikVision") == false) {
                
                // DC-Encoder has its own client; every other name outside the ONVIF group uses
                // dcConfig.
                if (cam.Device.equals("DC-Encoder")) {
                    String returnData = dcEncoderConfig.GetFirmware(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword());
                    if (returnData.equals("") == false) {
                        return returnData;
                    }
                }
                else {
                    String returnData = dcConfig.GetFirmware(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword());
                    if (returnData.equals("") == false) {
                        return returnData;
                    }
                }
            }
            else {
                
                String returnData = onvifConfig.GetCameraFirmware(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword());

                if (returnData.equals("") == false) {
                    return returnData;
                }
            }
        }
        
        return "";
    }            
}
