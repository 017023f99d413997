/*
 * Sends one bounding-box on/off setting to each selected camera, starting a separate thread per
 * camera so the cameras are configured in parallel. Only cameras whose Device is exactly "UNV" are
 * sent the setting, through one UNVConfiguration that all the threads share. Every thread reports
 * its camera through complete, with true only when setBoundingBoxInfo returns true.
 */
package net.rendadex.ncm.Threading;

import net.rendadex.ncm.Camera;
import net.rendadex.ncm.unv.UNVConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BoundingBoxFactoryThread extends BaseThreadFactory{

    private static final Logger log = LoggerFactory.getLogger(BoundingBoxFactoryThread.class);

    private final UNVConfiguration unvConfig = new UNVConfiguration();
    private final Boolean isEnabled;

    public BoundingBoxFactoryThread(Boolean isEnabled){
        this.isEnabled = isEnabled;
    }

    public String getProgressMessage(){
        return "Sending bounding box configuration to selected camera(s)";
    }

    public String getMessage() {
        return "Bounding box configuration has been sent to selected camera(s).";
    }

    public String getErrorMessage() {
        return "set configuration.";
    }

    void execute() {

        try {

            for (final Camera cam : cameras) {

                Thread thread = new Thread(new Runnable(){
                    public void run(){

                        if(cam.Device.equals("UNV")){
                            if(unvConfig.setBoundingBoxInfo(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(), isEnabled)){
                                complete(cam, true);
                                // Returning here keeps a successful camera from also being
                                // reported as failed below, so each camera is completed once.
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
            // Only exceptions thrown while creating or starting threads land here; an exception
            // inside run is raised on its worker thread instead.
            log.error(ex.getMessage());
        }
    }
}
