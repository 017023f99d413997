package net.rendadex.ncm.Threading;

import net.rendadex.ncm.Camera;
import net.rendadex.ncm.DCConfiguration;
import net.rendadex.ncm.DCEncoderConfiguration;
import net.rendadex.ncm.Dynacolor.EncoderVideoConfigModel;

/**
 * Sends the same channel, brightness, contrast, saturation and hue to every selected camera, one
 * thread per camera.
 */
public class DynacolorEncoderVideoConfigThreadFactory extends BaseThreadFactory
{
    // Private instance data
    private DCConfiguration dcConfig = new DCConfiguration();
    
    private DCEncoderConfiguration dcEncoderConfig = new DCEncoderConfiguration();

    private EncoderVideoConfigModel videoConfig;
    
    public DynacolorEncoderVideoConfigThreadFactory(EncoderVideoConfigModel videoConfig)
    {
        this.videoConfig = videoConfig;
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
        try
        {
            // Loop through the camera lists
            for (final Camera cam : cameras)
            {
                new Thread(new Runnable() {
                    @Override
                    public void run()
                    {
                        // A single call decides the result: true reports success and false reports
                        // failure. An exception thrown here produces no completion call.
                        if (dcEncoderConfig.SetVideoConfiguration(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(), videoConfig.getChannel(), videoConfig.getBrightness(), videoConfig.getContrast(), videoConfig.getSaturation(), videoConfig.getHue()))
                        {
                            complete(cam, true); // Notify of completion
                            return;
                        }
                        
                        // If we got this far, we failed
                        complete(cam, false); // Notify of completion
                    }
                }).start();
            }
        }
        catch (Exception ex)
        {
            // Only catches failures while starting threads, not failures inside them.
            System.out.println(ex.getMessage());
        }
    }
}
