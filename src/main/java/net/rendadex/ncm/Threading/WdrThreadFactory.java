/*
 * Sends a wide dynamic range setting to the selected cameras, one thread per camera. Each thread
 * tries the camera's CameraType configuration first, then matches Device against "Onvif", "UNV"
 * and "HikVision", and sends any other camera to DCConfiguration; the outcome goes to complete.
 * The two constructors fill different fields: the CameraValueModel one feeds only the CameraType
 * route, while the level, mode and enable values feed the named vendor routes. Fields the chosen
 * constructor skips keep their initial values.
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

public class WdrThreadFactory extends BaseThreadFactory {

    private DCConfiguration dcConfig = new DCConfiguration();
    private OnvifInterface onvifConfig = new OnvifInterface();
    private UNVConfiguration unvConfig = new UNVConfiguration();
    private W4NConfiguration w4nConfig = new W4NConfiguration();
    private HikConfiguration hikConfig = new HikConfiguration();
    /**
     * Mode text used by the HikVision and DC routes; it stays "off" when the model constructor is
     * used.
     */
    private String wdrMode = "off";
    /**
     * Level used by the Onvif, UNV and HikVision routes; it stays 5 with the model constructor.
     */
    private int wdrValue = 5;
    /**
     * On/off flag for the Onvif and UNV routes; it stays true with the model constructor.
     */
    private boolean enableWdr = true;
    /**
     * Null unless the model constructor is used; only the CameraType route reads it.
     */
    private CameraValueModel wdrValues;

    public WdrThreadFactory(int wdrValue, String wdrMode, boolean enableWdr) {
        this.wdrValue = wdrValue;
        this.wdrMode = wdrMode;
        this.enableWdr = enableWdr; 
    }
    
    public WdrThreadFactory(CameraValueModel wdrValues) {
    	this.wdrValues = wdrValues;
    }

    @Override
    public String getProgressMessage() {
        return "Sending WDR configuration to selected camera(s)";
    }

    @Override
    public String getMessage() {
        return "WDR configuration has been sent to selected camera(s).";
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
                        // A typed configuration takes precedence, and a false result skips every
                        // other route.
                        if (cameraType.getCameraConfiguration() != null) {
                            if (cameraType.getCameraConfiguration().setWDR(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(), wdrValues)) {
                                complete(cam, true);
                                return;
                            }                             
                        } else if (cam.Device.equals("Onvif")) {
                            // Onvif and UNV get the level with the enable flag, while HikVision
                            // gets the level with the mode string.
                            if (onvifConfig.SetWDR(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(), wdrValue, enableWdr)) {
                                complete(cam, true);
                                return;
                            }
                        } else if (cam.Device.equals("UNV")){
							if (unvConfig.SetWDR(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(), wdrValue,
									enableWdr)) {
								complete(cam, true);
								return;
							}
                        } else if(cam.Device.equalsIgnoreCase("HikVision")){
                        	if (hikConfig.SetWDR(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(), wdrValue,
									wdrMode)) {
								complete(cam, true);
								return;
							}
                        } else {
                            // Fallback for every other Device: only the mode string is sent, so
                            // wdrValue and enableWdr go unused here.
                            if (dcConfig.SetWDR(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(), wdrMode)) {
                                complete(cam, true);
                                return;          
                            }
                        }                            
                        // Reached when whichever route ran returned false.
                        complete(cam, false);                                          
                    }
                })).start();
            }
        }
        catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }
}
