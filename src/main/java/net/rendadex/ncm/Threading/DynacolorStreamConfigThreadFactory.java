/*
 * Pushes one set of video stream settings (resolution, GOP, frame rate, bit rate) to every camera
 * the base class hands to execute, starting one thread per camera so the call returns at once.
 * Each thread picks a command sequence from the device string and sends the four settings one
 * request at a time. It then reports a single success or failure per camera through complete,
 * which the base class forwards to its listener unless the run was canceled.
 */
package net.rendadex.ncm.Threading;

import net.rendadex.ncm.Camera;
import net.rendadex.ncm.DCConfiguration;
import net.rendadex.ncm.DCEncoderConfiguration;
import net.rendadex.ncm.Dynacolor.StreamConfigModel;

public class DynacolorStreamConfigThreadFactory extends BaseThreadFactory
{
    // Private instance data
    private DCConfiguration dcConfig = new DCConfiguration();
    
    /**
     * Used only for cameras whose device string is exactly DC-Encoder; every other device goes
     * through dcConfig.
     */
    private DCEncoderConfiguration dcEncoderConfig = new DCEncoderConfiguration();

    private StreamConfigModel streamConfig;
    /**
     * Second settings model read only on the DC-Encoder path, where it supplies the encoder-side
     * values and the channel passed with them; the other paths use streamConfig alone.
     */
    private StreamConfigModel encoderStreamConfig;
    
    /**
     * Leaves encoderStreamConfig unset; only the DC-Encoder path reads it.
     */
    public DynacolorStreamConfigThreadFactory(StreamConfigModel streamConfig)
    {
        this.streamConfig = streamConfig;
    }
    
    public DynacolorStreamConfigThreadFactory(StreamConfigModel streamConfig, StreamConfigModel encoderStreamConfig)
    {
        this.streamConfig = streamConfig;
        this.encoderStreamConfig = encoderStreamConfig;
    }
    
    /**
     * Gets the progress status message.
     *
     * @return The message.
     */
    @Override
    public String getProgressMessage()
    {
        return "Sending video stream settings to selected camera(s)";
    }
    
    /**
     * Gets the completion message.
     *
     * @return The message.
     */
    @Override
    public String getMessage()
    {
        return "Video Stream settings have been sent to selected camera(s).";
    }
    
    /**
     * Gets the error message.
     *
     * @return The message.
     */
    @Override
    public String getErrorMessage()
    {
        return "setting configuration.";
    }
    
    /**
     * Start the threads and trigger completion call.
     *
     * Execute is called from the base class and should start the threads, but
     * it should not block.
     */
    @Override
    void execute()
    {
        // Only thread creation and start are inside this try; an exception thrown later inside a
        // run method is not caught here.
        try
        {
            // Loop through the camera lists
            for (final Camera cam : cameras)
            {
                // One thread per camera in the current list, so with base-class batching each call
                // covers just one batch and returns without waiting.
                new Thread(new Runnable() {
                    @Override
                    public void run()
                    {
                        // Device strings are compared case-sensitively; anything other than
                        // DC-Encoder or DC-2 falls to the last branch.
                        if (cam.Device.equals("DC-Encoder"))
                        {
                            // Steps run in a fixed order and stop at the first failed request,
                            // reporting false at once; settings the camera already accepted stay
                            // in place, so a failed bit-rate call still leaves the new resolution
                            // applied.
                            if (!dcEncoderConfig.SetResolutions(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(), streamConfig.getResolution(), encoderStreamConfig.getResolution()))
                            {
                                complete(cam, false); // Notify of completion
                                return;
                            }
                            if (!dcEncoderConfig.SetBitRates(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(), streamConfig.getBitRate(), encoderStreamConfig.getBitRate(), encoderStreamConfig.getDecEncChannel()))
                            {
                                complete(cam, false); // Notify of completion
                                return;
                            }
                            if (!dcEncoderConfig.SetFPS(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(), streamConfig.getFps(), encoderStreamConfig.getFps(), encoderStreamConfig.getDecEncChannel()))
                            {
                                complete(cam, false); // Notify of completion
                                return;
                            }
                            // The last step decides success: if it fails, control drops past the
                            // branch to the shared failure report at the end.
                            if (dcEncoderConfig.SetGOP(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(), streamConfig.getGop(), encoderStreamConfig.getGop(), encoderStreamConfig.getDecEncChannel()))
                            {
                                complete(cam, true); // Notify of completion
                                return;
                            }
                        }
                        else if (cam.Device.equals("DC-2"))
                        {
                            // The same update call is made four times, once per value, in the
                            // order resolution, GOP, frame rate, bit rate.
                            if (!dcConfig.SetAdminParamUpdate(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(), streamConfig.getResolution()))
                            {
                                complete(cam, false); // Notify of completion
                                return;
                            }
                            if (!dcConfig.SetAdminParamUpdate(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(), streamConfig.getGop()))
                            {
                                complete(cam, false); // Notify of completion
                                return;
                            }
                            if (!dcConfig.SetAdminParamUpdate(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(), streamConfig.getFps()))
                            {
                                complete(cam, false); // Notify of completion
                                return;
                            }
                            if (dcConfig.SetAdminParamUpdate(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(), streamConfig.getBitRate()))
                            {
                                complete(cam, true); // Notify of completion
                                return;
                            }
                        }
                        else
                        {
                            if (!dcConfig.SetResolutions(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(), streamConfig.getResolution()))
                            {
                                complete(cam, false); // Notify of completion
                                return;
                            }
                            if (!dcConfig.SetGOP(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(), streamConfig.getGop()))
                            {
                                complete(cam, false); // Notify of completion
                                return;
                            }
                            if (!dcConfig.SetFPS(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(), streamConfig.getFps()))
                            {
                                complete(cam, false); // Notify of completion
                                return;
                            }
                            // On this path the bit rate goes through the compression call.
                            if (dcConfig.SetCompression(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(), streamConfig.getBitRate()))
                            {
                                complete(cam, true); // Notify of completion
                                return;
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
            // The error is only printed; cameras whose thread was never started get no completion
            // report.
            System.out.println(ex.getMessage());
        }
    }
}
