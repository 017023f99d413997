/*
 * Turns smart encoding on or off on the selected cameras, with one thread per camera. Only cameras
 * whose Device is exactly "UNV" are sent the setting, through the shared UNVConfiguration. Every
 * other camera is reported through complete(cam, false) without any request being made.
 */
package net.rendadex.ncm.Threading;

import net.rendadex.ncm.Camera;
import net.rendadex.ncm.unv.UNVConfiguration;

public class SmartEncodingFactoryThread extends BaseThreadFactory {
    public SmartEncodingFactoryThread(Boolean enableSmartEncoding) {
    	this.isEnabled = enableSmartEncoding;
    }

    private final UNVConfiguration unvConfig = new UNVConfiguration();

    /**
     * Boxed Boolean passed through unchanged to setSmartEncoding; a null given to the constructor
     * is not checked here.
     */
    private final Boolean isEnabled;

    @Override
    public String getProgressMessage() {
        return "Sending smart encoding configuration to selected camera(s)";
    }

    @Override
    public String getMessage() {
        return "Smart encoding configuration has been sent to selected camera(s).";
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

                    	if (cam.Device.equals("UNV")){
                        	if(unvConfig.setSmartEncoding(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(),isEnabled)){
                        		complete(cam,true);
                                return;
                        	}
                        }

                    	// Reached both for non-UNV devices and when the UNV call returns false.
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
