/*
 * Pushes one list of video encoder settings to every camera in the inherited cameras collection,
 * starting one new thread per camera. Each thread uses the UNV client when the camera's Device is
 * "UNV" and the ONVIF client otherwise, then reports the outcome through complete. The two client
 * objects and the settings list are shared by all of these threads. The three message getters
 * supply the progress, success and error text.
 */
package net.rendadex.ncm.Threading;

import java.util.List;

import net.rendadex.ncm.Camera;
import net.rendadex.ncm.OnvifInterface;
import net.rendadex.ncm.unv.UNVConfiguration;

import org.onvif.ver10.schema.VideoEncoderConfiguration;

public class OnvifStreamConfigThreadFactory extends BaseThreadFactory
{
    private OnvifInterface onvifConfig = new OnvifInterface();
    private UNVConfiguration unvConfig = new UNVConfiguration();
    private List<VideoEncoderConfiguration> videoEncoderConfigurations;
    /**
     * Passed only to the UNV path; the ONVIF path never reads it.
     */
    private int unvFpsMode = 0;

    public OnvifStreamConfigThreadFactory(List<VideoEncoderConfiguration> videoEncoderConfigurations, int unvFpsMode)
    {
        this.videoEncoderConfigurations = videoEncoderConfigurations;
        this.unvFpsMode = unvFpsMode;
    }

    @Override
    public String getProgressMessage()
    {
        return "Sending video stream settings to selected camera(s)";
    }

    @Override
    public String getMessage()
    {
        return "Video Stream settings have been sent to selected camera(s).";
    }

    @Override
    public String getErrorMessage()
    {
        return "setting configuration.";
    }

    /**
     * Returns as soon as the threads are started, without waiting for any camera; results arrive
     * later through the complete calls made inside each thread.
     */
    @Override
    void execute()
    {
        try
        {
            for (final Camera cam: cameras)
            {
                new Thread(new Runnable() {

                    @Override
                    public void run()
                    {
                        if (cam.Device.equals("UNV"))
                        {
                            if (unvConfig.setVideoMode(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(), videoEncoderConfigurations, unvFpsMode))
                            {
                                complete(cam, true);
                                return;
                            }
                        }
                        else 
                        {
                            if (onvifConfig.SetCameraConfiguration(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(), videoEncoderConfigurations))
                            {
                                complete(cam, true);
                                return;
                            }
                        }
                        // Reached when the chosen client returns false; the early returns above
                        // keep a successful camera from also being reported as failed.
                        complete(cam, false);
                    }

                }).start();
            }
        }
        catch (Exception ex)
        {
            // This handler covers only creating and starting the threads; the body of run is
            // outside this try.
            System.out.println(ex.getMessage());
        }
    }
}
