/*
 * Pushes one branding value set to each selected camera, starting a separate thread per camera.
 * Each thread maps the camera's Device string to a CameraType and, when that type supplies a
 * configuration object, calls setBranding with the camera's address and the factory's credentials.
 * A true result reports success through complete; a missing configuration or a false result
 * reports failure. The same CameraValueModel instance is handed to every thread.
 */
package net.rendadex.ncm.Threading;

import net.rendadex.ncm.Camera;
import net.rendadex.ncm.model.CameraType;
import net.rendadex.ncm.model.CameraValueModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BrandingThreadFactory extends BaseThreadFactory{

    private static final Logger log = LoggerFactory.getLogger(BrandingThreadFactory.class);

    /**
     * Set once in the constructor and read concurrently by every camera thread.
     */
    private CameraValueModel cameraValue;

    public BrandingThreadFactory(CameraValueModel cVal){
        this.cameraValue = cVal;
    }

    @Override
    public String getProgressMessage(){
        return "Sending branding command to selected camera(s)";
    }

    @Override
    public String getMessage() {
        return "Branding command sent to selected camera(s).";
    }

    @Override
    public String getErrorMessage() {
        return "set configuration.";
    }

    @Override
    void execute() {

        try {

            for (final Camera cam : cameras) {

                Thread thread = new Thread(new Runnable(){
                    public void run(){

                        CameraType cameraType = CameraType.getCameraType(cam.Device);

                        // Types without a configuration object skip the call and fall through to
                        // the failure report.
                        if (cameraType.getCameraConfiguration() != null) {

                            if(cameraType.getCameraConfiguration().setBranding(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(), cameraValue)) {
                                complete(cam, true);
                                // Returning stops the success path from reaching complete(cam,
                                // false), so each camera gets exactly one result.
                                return;
                            }
                        }
                        complete(cam, false);
                    }
                });
                thread.start();
            }
        }
        catch (Exception ex) {
            log.error(ex.getMessage());
        }
    }
}
