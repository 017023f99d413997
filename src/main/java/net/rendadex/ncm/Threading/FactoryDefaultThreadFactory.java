/*
 * Resets every camera in the current list to factory defaults, each on its own thread so execute
 * returns without blocking. executeTask does the work for one camera: it prefers the configuration
 * object CameraType supplies for the device and otherwise picks a client from the device string.
 * It passes hardReset through on every path. Each thread passes exactly one result to complete.
 */
package net.rendadex.ncm.Threading;

import net.rendadex.ncm.Camera;
import net.rendadex.ncm.DCConfiguration;
import net.rendadex.ncm.HikConfiguration;
import net.rendadex.ncm.OnvifInterface;
import net.rendadex.ncm.W4NConfiguration;
import net.rendadex.ncm.model.CameraType;
import net.rendadex.ncm.unv.UNVConfiguration;

public class FactoryDefaultThreadFactory extends BaseThreadFactory
{
    // Private instance data
    private DCConfiguration dcConfig = new DCConfiguration();
    private OnvifInterface onvifConfig = new OnvifInterface();
    
    private UNVConfiguration unvConfig = new UNVConfiguration();
    
    private W4NConfiguration w4nConfig = new W4NConfiguration();
    
    private HikConfiguration hikConfig = new HikConfiguration();
    
    /**
     * Forwarded unchanged to whichever reset call runs; how it is used is up to each client.
     */
    private boolean hardReset = false;
    
    public FactoryDefaultThreadFactory(boolean hardReset)
    {
        this.hardReset = hardReset;
    }
    
    /**
     * Gets the progress status message.
     *
     * @return The message.
     */
    @Override
    public String getProgressMessage()
    {
        return "Sending factory default to selected camera(s)";
    }
    
    /**
     * Gets the completion message.
     *
     * @return The message.
     */
    @Override
    public String getMessage()
    {
        return "Selected camera(s) have been reset to factory defaults.";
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
                        // executeTask runs synchronously inside the thread, so its boolean becomes
                        // the one completion reported for this camera.
                        complete(cam, executeTask(cam));
                    }
                }).start();
            }
        }
        catch (Exception ex)
        {
            System.out.println(ex.getMessage());
        }
    }

    /**
     * Public and blocking, so it can also be called for a single camera without threads; returns
     * false when the chosen reset call fails.
     */
    public boolean executeTask(Camera cam) {
        boolean results = false;
        CameraType cameraType = CameraType.getCameraType(cam.Device);

        // A non-null configuration from CameraType takes precedence over every device-string check
        // below.
        if (cameraType.getCameraConfiguration() != null) {

            if (cameraType.getCameraConfiguration().setToFactoryDefaults(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(), hardReset)) {
                results = true;
            }

        } else if (cam.Device.equals("W4N")) {

            // This client takes the address and port as separate arguments instead of the joined
            // address:port string the others get.
            if (w4nConfig.FactoryDefault(cam.IPAddress, cam.Port, getUsername(), getPassword(), hardReset))
            {
                results = true;
            }

        } else if (cam.Device.equals("Onvif")) {

            if (onvifConfig.FactoryDefault(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(), hardReset))
            {
                results = true;
            }

        } else if (cam.Device.equals("UNV")) {

            if (unvConfig.FactoryDefault(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(), hardReset))
            {
                results = true;
            }

        } else if (cam.Device.equalsIgnoreCase("hikvision")) {

            // Unlike the other checks, this one ignores case, so HikVision or HIKVISION also
            // match.
            if (hikConfig.FactoryReset(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(), hardReset))
            {
                results = true;
            }

        } else {

            // Any device string not matched above falls through to dcConfig.
            if (dcConfig.FactoryDefault(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(), hardReset))
            {
                results = true;
            }
        }

        return results;
    }
}
