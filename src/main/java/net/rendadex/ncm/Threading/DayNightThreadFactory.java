/*
 * Applies a day/night exposure setting to each selected camera on its own thread. A camera whose
 * type supplies a configuration gets the values model. Otherwise, a camera whose Device is "UNV"
 * gets the plain int through UNVConfiguration. Each thread reports success or failure for its
 * camera through complete.
 */
package net.rendadex.ncm.Threading;

import net.rendadex.ncm.Camera;
import net.rendadex.ncm.model.CameraType;
import net.rendadex.ncm.model.CameraValueModel;
import net.rendadex.ncm.unv.UNVConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DayNightThreadFactory extends BaseThreadFactory {
    private static final Logger log = LoggerFactory.getLogger(DayNightThreadFactory.class);

    private UNVConfiguration unvConfig = new UNVConfiguration();
    private int value = 0;
    private CameraValueModel values;

    /**
     * Only value is set here, so values stays null and is what configuration-based cameras
     * receive. The int reaches only the UNV path.
     */
    public DayNightThreadFactory(int value) {
        this.value = value;
    }

    /**
     * Only values is set here, and value stays 0, which is what the UNV path would send.
     */
    public DayNightThreadFactory(CameraValueModel values){
        this.values = values;
    }

    @Override
    public String getProgressMessage() {
      return "Sending Day/Night configuration to selected camera(s)";
    }

    @Override
    public String getMessage() {
        return "Day/Night configuration has been sent to selected camera(s).";
    }

    @Override
    public String getErrorMessage() {
        return "set configuration.";
    }

    @Override
    void execute() {
        try {
            for (Camera cam: this.cameras) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        CameraType cameraType = CameraType.getCameraType(cam.Device);
                        if(cameraType.getCameraConfiguration() != null) {
                            if (cameraType.getCameraConfiguration().setDayNight(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(), values)) {
                                complete(cam, true);
                                return;
                            }
                        }
                        else {
                            // The UNV fallback runs only when the type has no configuration. A
                            // configuration whose setDayNight returns false does not fall back to
                            // it.
                            if (cam.Device.equals("UNV")) {
                                if (unvConfig.setDayNightMode(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(), value)) {
                                    complete(cam, true);
                                    return;
                                }
                            }

                        }
                        // Reached for any other device, a false result from either setter, or a
                        // type with no configuration that is not "UNV".
                        complete(cam, false);
                    }
                }).start();
            }
        } catch (Exception ex) {
            // Catches only failures in the loop or in thread start. An exception inside run ends
            // that thread without calling complete.
            log.error(ex.getMessage());
        }
    }
}
