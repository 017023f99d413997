/*
 * Sends one TV system value to every selected camera through DCConfiguration, starting one thread
 * per camera and reporting each result with complete. No Device or CameraType check is made, so
 * every camera in the list gets the DC request.
 */
package net.rendadex.ncm.Threading;

import net.rendadex.ncm.Camera;
import net.rendadex.ncm.DCConfiguration;

public class TvSystemFactoryThread extends BaseThreadFactory {

    private DCConfiguration dcConfig = new DCConfiguration();
    /**
     * Passed unchanged to SetTvSystem, which decides which values it accepts.
     */
    private String tvSystemValue = "";

    public TvSystemFactoryThread(String tvSystemValue) {
        this.tvSystemValue = tvSystemValue;
    }

    @Override
    public String getProgressMessage() {
        return "Sending TV Video configuration to selected camera(s)";
    }

    @Override
    public String getMessage() {
        return "TV Video configuration has been sent to selected camera(s).";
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
                        // The same DCConfiguration instance serves all camera threads at once.
                        if (dcConfig.SetTvSystem(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(), tvSystemValue)) {
                            complete(cam, true);
                            return;
                        }                     
                        // Runs when SetTvSystem returns false.
                        complete(cam, false);                                          
                    }
                })).start();
            }
        }
        catch (Exception ex) {
            // Only errors from looping or starting threads reach this handler.
            System.out.println(ex.getMessage());
        }                
    }
}
