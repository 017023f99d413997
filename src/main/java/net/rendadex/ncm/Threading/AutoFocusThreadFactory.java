package net.rendadex.ncm.Threading;

import net.rendadex.ncm.Camera;
import net.rendadex.ncm.DCConfiguration;
import net.rendadex.ncm.OnvifInterface;
import net.rendadex.ncm.model.CameraType;
import net.rendadex.ncm.model.CameraValueModel;
import net.rendadex.ncm.unv.UNVConfiguration;

/**
 * Starts one thread per camera. Dispatch order is the CameraType configuration, then ONVIF for
 * "Onvif" or HikVision, then UNV, and anything else goes to DCConfiguration.
 */
public class AutoFocusThreadFactory extends BaseThreadFactory {

    // Private instance data
    private DCConfiguration dcConfig = new DCConfiguration();
    private OnvifInterface onvifConfig = new OnvifInterface();
    private UNVConfiguration unvConfig = new UNVConfiguration();
   
    /**
     * Stays null when the no-argument constructor is used, and is passed as-is to the CameraType
     * autoFocus call.
     */
    private CameraValueModel sensors;
    
    /**
     * Gets the progress status message.
     *
     * @return The message.
     */
    @Override
    public String getProgressMessage()
    {
        return "Sending auto focus command to selected camera(s)";
    }
    
    /**
     * Gets the completion message.
     *
     * @return The message.
     */
    @Override
    public String getMessage()
    {
        return "Auto focus command sent to selected camera(s).";
    }
    
    /**
     * Gets the error message.
     *
     * @return The message.
     */
    @Override
    public String getErrorMessage()
    {
        return "set configuration.";
    }
    
    public AutoFocusThreadFactory() {
        
    }
    
    public AutoFocusThreadFactory(CameraValueModel sensors) {
        this.sensors = sensors;
    }
    
    /**
     * Start the threads and trigger completion call.
     *
     * Execute is called from the base class and should start the threads, but
     * it should not block.
     */
    @Override
    void execute() {
        try
        {
            // Loop through the camera lists
            for (final Camera cam : cameras)
            {
                new Thread(new Runnable() {
                    @Override
                    public void run()
                    {
                        CameraType cameraType = CameraType.getCameraType(cam.Device);

                        // A CameraType configuration takes precedence, so a HikVision or UNV
                        // device with one never reaches the branches below.
                        if (cameraType.getCameraConfiguration() != null) {
                            // Execute if interface is loaded correctly.
                            if (cameraType.getCameraConfiguration().autoFocus(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(), sensors)) {
                                complete(cam, true); // Notify of completion
                                return;
                            }
                        } else if (cam.Device.equals("Onvif") || cam.Device.equalsIgnoreCase("HikVision")) {
                            
                            // Execute if ONVIF is loaded correctly.
                            if (onvifConfig.AutoFocus(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword()))
                            {
                                complete(cam, true); // Notify of completion
                                return; // Exit the thread.
                            }
                            
                        } else {

                            // "UNV" and "Onvif" must match exactly, while HikVision is matched
                            // ignoring case. Every other device name falls to dcConfig.
                            if (cam.Device.equals("UNV")) {

                                if (unvConfig.autoFocus(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword())) {
                                    complete(cam, true); // Notify of completion
                                    return;
                                }

                            } else if (dcConfig.AutoFocus(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword()))
                            {
                                complete(cam, true); // Notify of completion
                                return; // Exit the thread.
                            }
                        }

                        // If we got this far, we failed
                        complete(cam, false); // Notify of completion
                    }
                }).start();
            }
        }
        catch (Exception ex)
        {
            // Exceptions inside a camera thread are not caught here, so that camera gets no
            // completion call.
            System.out.println(ex.getMessage());
        }
    }
}
