/*
 * Applies a list of ONVIF video encoder configurations to the selected cameras, each on its own
 * thread. A camera whose CameraType supplies a configuration object gets the list through
 * setStreamConfiguration. A "UNV" device gets it through UNVConfiguration.setVideoMode together
 * with an fps mode. Every other device goes to OnvifInterface.SetCameraConfiguration. All threads
 * read the same list and the two shared interface objects at once.
 */
package net.rendadex.ncm.Threading;

import java.util.List;

import net.rendadex.ncm.Camera;
import net.rendadex.ncm.OnvifInterface;
import net.rendadex.ncm.model.CameraType;
import net.rendadex.ncm.unv.UNVConfiguration;

import org.onvif.ver10.schema.VideoEncoderConfiguration;

public class StreamConfigThreadFactory extends BaseThreadFactory {

    private OnvifInterface onvifConfig = new OnvifInterface();
    private UNVConfiguration unvConfig = new UNVConfiguration();
    /**
     * Stored as the caller's reference and handed to every camera thread.
     */
    private List<VideoEncoderConfiguration> videoEncoderConfigurations;
    /**
     * Used only on the UNV route; what each mode means is decided by setVideoMode.
     */
    private int unvFpsMode = 0;

    public StreamConfigThreadFactory(List<VideoEncoderConfiguration> videoEncoderConfigurations, int unvFpsMode) {
        this.videoEncoderConfigurations = videoEncoderConfigurations;
        this.unvFpsMode = unvFpsMode;
    }

    @Override
    public String getProgressMessage() {
        return "Sending video stream settings to selected camera(s)";
    }

    @Override
    public String getMessage() {
        return "Video Stream settings have been sent to selected camera(s).";
    }
    
    @Override
    public String getErrorMessage() {
        return "setting configuration.";
    }

    @Override
    void execute() {
        try {
            for (Camera cam : cameras) {
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        CameraType cameraType = CameraType.getCameraType(cam.Device);
                        // A typed configuration wins over the Device checks; when its call returns
                        // false, the camera fails without trying the UNV or ONVIF routes.
                        if (cameraType.getCameraConfiguration() != null) {
                            if (cameraType.getCameraConfiguration().setStreamConfiguration(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(), videoEncoderConfigurations)) {
                                complete(cam, true);
                                return;
                            }
                        } else if (cam.Device.equals("UNV")){
                        	// Only an exact, case-sensitive "UNV" match takes this route; any
                        	// other name falls to the ONVIF call.
                        	if(unvConfig.setVideoMode(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(),videoEncoderConfigurations,unvFpsMode)){
                        		complete(cam,true);
                                return;
                        	}

                        } else if (onvifConfig.SetCameraConfiguration(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(), videoEncoderConfigurations)) {
                            complete(cam, true);
                            return;    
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
