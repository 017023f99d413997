/*
 * Downloads a configuration file from each selected camera into one destination, with a separate
 * thread for each camera. The threads share the destination and the credentials. Each thread
 * passes its camera's "IP:port" address to the configuration for that camera type, then reports
 * success or failure through complete. The three message getters supply progress, completion and
 * error text.
 */
package net.rendadex.ncm.Threading;

import java.io.File;

import net.rendadex.ncm.Camera;
import net.rendadex.ncm.model.CameraType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileDownloadThreadFactory extends BaseThreadFactory {
    
    private static final Logger log = LoggerFactory.getLogger(FileDownloadThreadFactory.class);

    private File destination;

    public FileDownloadThreadFactory(File destination){
        this.destination = destination;
    }

    public String getProgressMessage(){
        return "Downloading file from the selected camera(s)";
    }
    public String getMessage(){
        return "Download complete.";
    }

    public String getErrorMessage(){
        return "to download file.";
    }

    /**
     * Returns as soon as the threads start, so each camera's result arrives later through
     * complete, possibly from several threads at once. Exceptions thrown inside run fall outside
     * this try.
     */
    void execute(){
        try{
            for(final Camera cam : cameras){

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        CameraType cameraType = CameraType.getCameraType(cam.Device);
                        if(cameraType.getCameraConfiguration() != null && cameraType.getCameraConfiguration().downloadConfigFile(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(), destination)){
                            complete(cam, true);
                        } else {
                            complete(cam, false);
                        }
                    }
                }).start();

            } // end for each cam to set
        } catch(Exception ex) {
            log.error(ex.getMessage());
        }
    }
    
}
