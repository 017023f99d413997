/*
 * Pushes one sharpness setting to every selected camera, with one thread per camera. execute
 * starts a thread for each entry in cameras and returns without waiting for any of them. Each
 * thread picks a vendor route from the camera's Device string and reports the outcome through
 * complete(cam, true or false). All threads share the single DCConfiguration, OnvifInterface,
 * UNVConfiguration and HikConfiguration instances. Which value field a route reads depends on
 * which constructor was used.
 */
package net.rendadex.ncm.Threading;

import net.rendadex.ncm.Camera;
import net.rendadex.ncm.DCConfiguration;
import net.rendadex.ncm.HikConfiguration;
import net.rendadex.ncm.OnvifInterface;
import net.rendadex.ncm.model.CameraType;
import net.rendadex.ncm.model.CameraValueModel;
import net.rendadex.ncm.unv.UNVConfiguration;

public class SharpnessThreadFactory extends BaseThreadFactory {

    private DCConfiguration dcConfig = new DCConfiguration();
    private OnvifInterface onvifConfig = new OnvifInterface();
    private UNVConfiguration unvConfig = new UNVConfiguration();
    private HikConfiguration hikConfig = new HikConfiguration();
    /**
     * String form of the value, read only by the DCConfiguration fallback route; it stays null
     * unless the String constructor is used.
     */
    private String sharpness;
    /**
     * Integer form of the value, read by the Onvif, UNV and HikVision routes; it stays 0 unless
     * the int constructor is used.
     */
    private int iSharpness;
    /**
     * Model form of the value, passed only to a CameraType's own configuration; it is null unless
     * the CameraValueModel constructor is used.
     */
    CameraValueModel sharpnessValue;

    public SharpnessThreadFactory(int sharpness){
        iSharpness = sharpness;
    }

    public SharpnessThreadFactory(String sharpness) {
        this.sharpness = sharpness;
    }
    
    public SharpnessThreadFactory(CameraValueModel sharpnessValue) {
        this.sharpnessValue = sharpnessValue;
    }

    @Override
    public String getProgressMessage() {
        return "Sending sharpness configuration to selected camera(s)";
    }

    @Override
    public String getMessage() {
        return "Sharpness configuration has been sent to selected camera(s).";
    }
    
    @Override
    public String getErrorMessage() {
        return "set configuration.";
    }

    @Override
    void execute() {
        try {
            for (Camera cam : cameras) {
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        CameraType cameraType = CameraType.getCameraType(cam.Device);
                        // A non-null configuration from CameraType takes precedence over every
                        // Device-string branch below. If its setSharpness returns false, the
                        // camera is reported as failed without trying the other routes.
                        if (cameraType.getCameraConfiguration() != null) {
                            if (cameraType.getCameraConfiguration().setSharpness(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(), sharpnessValue)) { 
                                complete(cam, true);
                                return;
                            }          
                        } else if (cam.Device.equals("Onvif")) {
                            // Device matching is exact and case-sensitive for "Onvif" and "UNV"
                            // but case-insensitive for "HikVision".
                            if (onvifConfig.setSharpness(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(), iSharpness)) 
                            {
                            	complete(cam, true);
                                return;
                            }
                        } else if (cam.Device.equals("UNV")){
                        	if(unvConfig.setSharpness(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(),iSharpness)){
                        		complete(cam,true);
                                return;
                        	}
                        } else if(cam.Device.equalsIgnoreCase("HikVision")){
                        	if(hikConfig.SetSharpness(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(),iSharpness)){
                        		complete(cam,true);
                                return;
                        	}
                        } else if (dcConfig.SetSharpness(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(), sharpness)) {
                        	complete(cam, true);
                            return;
                        }                          
                        // Reached by whichever route returned false, so each camera gets one
                        // complete call unless its setter throws.
                        complete(cam, false);                                          
                    }
                })).start();
            }
        }
        catch (Exception ex) {
            // Only failures while looping or starting threads land here; an exception inside run
            // happens on the camera's thread and is not caught by this block.
            System.out.println(ex.getMessage());
        }                
    }
}
