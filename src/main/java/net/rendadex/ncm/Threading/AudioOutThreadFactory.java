/*
 * Sends one audio output setting to every selected camera, starting a separate thread per camera.
 * Each thread resolves the camera's type from its Device string. It asks that type's configuration
 * to apply the shared audioValue at "IP:port" with the factory's username and password, then
 * reports the outcome through complete. Both constructors leave audioValue set, and the threads
 * read no other setting.
 */
package net.rendadex.ncm.Threading;

import net.rendadex.ncm.Camera;
import net.rendadex.ncm.DCConfiguration;
import net.rendadex.ncm.model.CameraType;
import net.rendadex.ncm.model.CameraValueModel;
import net.rendadex.ncm.unv.UNVConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AudioOutThreadFactory extends BaseThreadFactory {
    private static final Logger log = LoggerFactory.getLogger(AudioOutThreadFactory.class);

    private DCConfiguration dcConfig = new DCConfiguration();
    private UNVConfiguration unvConfig = new UNVConfiguration();
    private int input = -1;
    private boolean enableAudio = true;
    private CameraValueModel audioValue;

    /**
     * This constructor carries input and enableAudio to setAudioOutput as audioValue's number and
     * enabled flag.
     */
    public AudioOutThreadFactory(int input, boolean enableAudio) {
        this.input = input;
        this.enableAudio = enableAudio;
        this.audioValue = new CameraValueModel();
        this.audioValue.setIntValue(input);
        this.audioValue.setEnabled(enableAudio);
    }
    /**
     * The given model is kept by reference and shared by all camera threads that execute starts.
     */
    public AudioOutThreadFactory(CameraValueModel audioValue) {
        this.audioValue = audioValue;
    }

    @Override
    public String getProgressMessage() {
      return "Sending audio output configuration to selected camera(s)";
    }

    @Override
    public String getMessage() {
        return "Configure Audio Output command has been sent to selected camera(s).";
    }

    @Override
    public String getErrorMessage() {
        return "set configuration.";
    }

    @Override
    void execute() {
        try {
            // Threads are started and never joined, so execute returns before any camera has
            // answered. Results arrive only through complete.
            for (Camera cam: this.cameras) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        CameraType cameraType = CameraType.getCameraType(cam.Device);
                        // Types without a configuration, and setAudioOutput calls that return
                        // false, fall through to the failure report below.
                        if(cameraType.getCameraConfiguration() != null) {
                            if (cameraType.getCameraConfiguration().setAudioOutput(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(), audioValue)) {
                                complete(cam, true);
                                // Returning here keeps the failure call below from also firing, so
                                // a run that finishes normally calls complete once for its camera.
                                return;
                            }
                        }
                        complete(cam, false);
                    }
                }).start();
            }
        } catch (Exception ex) {
            // Only exceptions raised while looping or starting threads land here. An exception
            // inside run ends that thread without reaching this handler or calling complete.
            log.error(ex.getMessage());
        }
    }
}
