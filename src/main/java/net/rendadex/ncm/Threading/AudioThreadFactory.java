package net.rendadex.ncm.Threading;

import net.rendadex.ncm.Camera;
import net.rendadex.ncm.DCConfiguration;
import net.rendadex.ncm.model.CameraType;
import net.rendadex.ncm.model.CameraValueModel;
import net.rendadex.ncm.unv.UNVConfiguration;

/**
 * Starts one thread per camera and picks the configuration path by device type. The model
 * constructor feeds the CameraType path, while the input/enableAudio constructor feeds the UNV
 * path.
 */
public class AudioThreadFactory extends BaseThreadFactory {

    // Private instance data
    private DCConfiguration dcConfig = new DCConfiguration();
    private UNVConfiguration unvConfig = new UNVConfiguration();
    private int input = -1;
    private boolean enableAudio = true;
    private CameraValueModel audioValue;

    public AudioThreadFactory(int input, boolean enableAudio) {
        this.input = input;
        this.enableAudio = enableAudio;
    }

    /**
     * Only audioValue is set here, so input stays -1 and enableAudio stays true if a UNV camera is
     * reached.
     */
    public AudioThreadFactory(CameraValueModel audioValue) {
        this.audioValue = audioValue;
    }

    /**
     * Gets the progress status message.
     *
     * @return The message.
     */
    @Override
    public String getProgressMessage() {
        return "Sending audio configuration to selected camera(s)";
    }

    /**
     * Gets the completion message.
     *
     * @return The message.
     */
    @Override
    public String getMessage() {
        return "Configure Audio command has been sent to selected camera(s).";
    }

    /**
     * Gets the error message.
     *
     * @return The message.
     */
    @Override
    public String getErrorMessage() {
        return "set configuration.";
    }

    /**
     * Start the threads and trigger completion call.
     *
     * Execute is called from the base class and should start the threads, but
     * it should not block.
     */
    @Override
    void execute() {
        try {
            // Loop through the camera lists
            for (final Camera cam : cameras) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        CameraType cameraType = CameraType.getCameraType(cam.Device);

                        // A CameraType configuration, when present, wins over any check on the
                        // device name.
                        if (cameraType.getCameraConfiguration() != null) {
                            // Execute if interface is loaded correctly.
                            if (cameraType.getCameraConfiguration().setAudioInput(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(), audioValue)) {
                                complete(cam, true); // Notify of completion
                                return;
                            }
                        } else if (!cam.Device.equals("UNV")) {

                            // Any device other than "UNV" without a CameraType configuration lands
                            // here. Neither input nor enableAudio is passed on this path.
                            if (dcConfig.EnableAudio(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword())) {
                                complete(cam, true); // Notify of completion
                                return; // Exit the thread
                            }
                        } else {

                            // The "UNV" match is exact and case-sensitive. With the model
                            // constructor this sends input -1.
                            if (unvConfig.setAudio(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(), enableAudio, input)) {
                                complete(cam, true); // Notify of completion
                                return; // Exit the thread
                            }

                        }

                        // Reached whenever the chosen call returns false.
                        complete(cam, false); // Notify of completion
                    }
                }).start();
            }
        } catch (Exception ex) {
            // Only catches failures while creating or starting threads. Exceptions thrown inside
            // run() are not caught here and produce no completion call.
            System.out.println(ex.getMessage());
        }
    }
}
