/*
 * Sends an image rotation, flip or mirror command to each selected camera on its own thread,
 * passing true or false to complete. Each constructor fills only one kind of setting and the rest
 * keep their defaults, while the device type decides which setting is sent, so the caller must
 * build the factory with the setting that matches the cameras it targets.
 */
package net.rendadex.ncm.Threading;

import net.rendadex.ncm.Camera;
import net.rendadex.ncm.DCConfiguration;
import net.rendadex.ncm.HikConfiguration;
import net.rendadex.ncm.OnvifInterface;
import net.rendadex.ncm.W4NConfiguration;
import net.rendadex.ncm.model.CameraType;
import net.rendadex.ncm.model.CameraValueModel;
import net.rendadex.ncm.unv.UNVConfiguration;

public class ImageOrientationThreadFactory extends BaseThreadFactory {

    private DCConfiguration dcConfig = new DCConfiguration();
    private OnvifInterface onvifConfig = new OnvifInterface();
    private UNVConfiguration unvConfig = new UNVConfiguration();
    private W4NConfiguration w4nConfig = new W4NConfiguration();
    private HikConfiguration hikConfig = new HikConfiguration();
    
    /**
     * Defaults that stay in place when a constructor does not set them: degrees 0 and "0" strings;
     * cameraOrientation stays null.
     */
    private Integer degrees = 0;
    private String orientation = "0";
    private String mirrorMode = "0";
    private String flipMode = "0";
    
    /**
     * Read only on the CameraType path, where it is passed to setImageOrientation.
     */
    private CameraValueModel cameraOrientation;
    
    public ImageOrientationThreadFactory(Integer degrees) {
        this.degrees = degrees;
    }
    
    public ImageOrientationThreadFactory(String orientation) {
        this.orientation = orientation;
    }
    
    public ImageOrientationThreadFactory(CameraValueModel cameraOrientation) {
        this.cameraOrientation = cameraOrientation;
    }
    
    public ImageOrientationThreadFactory(String mirrorMode, String flipMode) {
        this.mirrorMode = mirrorMode;
        this.flipMode = flipMode;
    }
    
    @Override
    public String getProgressMessage() {
        return "Sending video orientation command to selected camera(s)";
    }

    @Override
    public String getMessage() {
        return "Video orientation command sent to selected camera(s).";
    }

    @Override
    public String getErrorMessage() {
        return "set configuration.";
    }

    @Override
    void execute() {
        try {
            for (Camera cam: cameras) {
                (new Thread(new Runnable() {

                    @Override
                    public void run() {

                        // Dispatch order: a CameraType configuration gets cameraOrientation, Onvif
                        // gets degrees, HikVision gets only flipMode, UNV gets degrees as text,
                        // W4N gets mirrorMode and flipMode, and every other device gets
                        // orientation through dcConfig.
                        CameraType cameraType = CameraType.getCameraType(cam.Device);
                
                        if(cameraType.getCameraConfiguration() != null) {

                            if (cameraType.getCameraConfiguration().setImageOrientation(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(), cameraOrientation)) {
                                complete(cam, true);
                                return;
                            }
                        }  
                        else {
                            
                            // Example: a factory built with new ImageOrientationThreadFactory(90)
                            // sends 90 to Onvif and UNV cameras, but a HikVision camera in the
                            // same run receives flipMode "0" and a DC camera receives orientation
                            // "0".
                            if (cam.Device.equals("Onvif")) {
                                if(onvifConfig.SetRotation(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(), degrees)) {
                                    complete(cam, true);
                                    return;
                                }
                            } 
                            else {
                                // HikVision is the only device name here compared without regard
                                // to case.
                                if (cam.Device.equalsIgnoreCase("HikVision")) {
                                    if (hikConfig.SetFlip(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(), flipMode)) {
                                        complete(cam, true);
                                        return;
                                    }                                    
                                }
                                else {
                                    if (cam.Device.equals("UNV")) {
                                        if(unvConfig.SetRotation(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(), degrees.toString())) {
                                            complete(cam, true);
                                            return;
                                        }
                                    }
                                    else {
                                        if (cam.Device.equals("W4N")) {
                                            // W4N takes the address and port separately, unlike
                                            // the other clients, which get address:port.
                                            if(w4nConfig.SetRotation(cam.IPAddress, cam.Port, getUsername(), getPassword(), mirrorMode, flipMode)) {
                                                complete(cam, true);
                                                return;
                                            }
                                        }
                                        else {
                                            if(dcConfig.SetRotation(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(), orientation)) {
                                                complete(cam, true);
                                                return;
                                            }
                                        }
                                    } 
                                }
                            }
                        }
                        
                        // Reached when the chosen client reports failure, including a failure on
                        // the CameraType path, which does not fall back to the vendor branches.
                        complete(cam, false); 
                    }
                })).start();          
            }
        }
        catch(Exception ex) {
            // Only catches errors from creating or starting the threads; failures inside run stay
            // in their own thread.
            System.out.println(ex.getMessage());
        }
    }    
}
