/*
 * Uploads a firmware file and/or a configuration file to each selected camera, with an optional
 * factory reset between them, on one new thread per camera. Each thread runs firmware, then reset,
 * then config, and before the reset or config step it polls the camera until it answers, if an
 * earlier step ran. Polling goes through a single GetFirmwareThreadFactory shared by all threads,
 * whose credentials are set once in execute before any thread starts. Both uploads go through
 * executeTask, which picks a vendor client from the device type and, for UNV, the file name.
 */
package net.rendadex.ncm.Threading;

import java.io.File;

import net.rendadex.ncm.Camera;
import net.rendadex.ncm.DCConfiguration;
import net.rendadex.ncm.HikConfiguration;
import net.rendadex.ncm.OnvifInterface;
import net.rendadex.ncm.ResetOptions;
import net.rendadex.ncm.W4NConfiguration;
import net.rendadex.ncm.model.CameraType;
import net.rendadex.ncm.unv.UNVConfiguration;

public class FirmwareUpgradeThreadFactory extends BaseThreadFactory {

    /**
     * Vendor clients used by executeTask when CameraType supplies no configuration; one instance
     * per factory is shared by all camera threads.
     */
    private DCConfiguration dcConfig = new DCConfiguration();
    private OnvifInterface onvifConfig = new OnvifInterface();
    private UNVConfiguration unvConfig = new UNVConfiguration();
    private W4NConfiguration w4nConfig = new W4NConfiguration();
    private HikConfiguration hikConfig = new HikConfiguration();

    /**
     * Used only as a liveness probe in waitForReboot: a non-empty firmware string means the camera
     * answers again.
     */
    private GetFirmwareThreadFactory getFirmwareThreadFactory = new GetFirmwareThreadFactory();
   
    private File firmware;
    private File configFile;
    private ResetOptions resetOption;
    
    /**
     * firmware and configFile may be null to skip that step. resetOption must not be
     * null, because every camera thread calls equals on it.
     */
    public FirmwareUpgradeThreadFactory(File firmware, File configFile, ResetOptions resetOption) {        
        this.firmware = firmware;
        this.configFile = configFile;
        this.resetOption = resetOption;

        this.batchSize = 30;
    }
    
    @Override
    public String getProgressMessage() {
        return "Uploading file to selected camera(s)";
    }

    @Override
    public String getMessage() {
        return "File uploaded to selected camera(s).";
    }

    @Override
    public String getErrorMessage() {
        return "set configuration.";
    }

    @Override
    void execute() {
        try {

            // This must run before the threads start, because every thread's waitForReboot probes
            // through this shared factory and needs these credentials.
            getFirmwareThreadFactory.setCredentials(getUsername(), getPassword());
            
            for (Camera cam: cameras) {
                (new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // start by setting the status to true
                        // this will support cases where there isn't a firmware 
                        // upgrade being performed 
                        
                        boolean firmwareUpgradeSucceeded = true;
                        boolean factoryDefaultSucceeded = true;
                        boolean configFileSucceeded = true;
                        
                        // send a firmware upgrade if the firmware file isn't null 
                        // perform wait for reboot if action required
                        
                        boolean requiresWait = false;
                        // requiresWait records that a step which may restart the camera has run,
                        // so the next step waits first; the firmware step sets it even when the
                        // upload failed.
                        if (firmware != null) {
                            firmwareUpgradeSucceeded = executeTask(cam, firmware);  
                            requiresWait = true;
                        } 
                        
                        // A failed firmware upload does not stop the later steps; its result is
                        // only ANDed into the final value passed to complete, so the reset and
                        // config upload still run.
                        if (!resetOption.equals(ResetOptions.None)) {
                            
                            if (requiresWait) {                            
                                // A camera that never answers again ends its thread here with a
                                // false result, and the remaining steps are skipped.
                                if(!waitForReboot(cam)) {
                                    complete(cam, false);
                                    return;
                                }
                            }
                         
                            // Full requests a full reset, and any other non-None option passes
                            // false. Each camera thread resets through a factory of its own.
                            FactoryDefaultThreadFactory factoryDefaultThreadFactory = new FactoryDefaultThreadFactory(resetOption.equals(ResetOptions.Full));
                            factoryDefaultThreadFactory.setCredentials(getUsername(), getPassword());
                            factoryDefaultSucceeded = factoryDefaultThreadFactory.executeTask(cam);

                            requiresWait = true;                
                        }
                        
                        // now upload config if not null 
                        if (configFile != null) {

                            if (requiresWait) {                            
                                if(!waitForReboot(cam)) {
                                    complete(cam, false);
                                    return;
                                }
                            }
                            
                            // The config file goes through the same executeTask as firmware; for a
                            // UNV camera its .cst or .tgz extension decides whether it is sent as
                            // branding or config.
                            configFileSucceeded = executeTask(cam, configFile);
                        }
                        
                        // all previous requests must be successful
                        complete(cam, (firmwareUpgradeSucceeded && factoryDefaultSucceeded && configFileSucceeded));
                        
                    }
                    
                })).start();  
            }
        }
        catch(Exception ex) {
            // Catches only exceptions raised while creating or starting threads; an exception
            // inside run stays in that thread and never reaches here.
            System.out.println(ex.getMessage());
        }        
    }
    
    /**
     * Returns true at the first non-empty firmware reply. After a 5 second pause it makes up to
     * 300 probes one second apart, so a silent camera gets about 5 minutes plus the time of each
     * probe before false is returned.
     */
    private boolean waitForReboot(Camera cam) {
                                       
        // wait up to 5 minutes for camera to respond before failing
                                            
        Sleep(5 * 1000);
        
        for(int waitCounter = 0; waitCounter < (60 * 5); waitCounter++) {            
            if(!getFirmwareThreadFactory.executeTask(cam).equals("")) {
                System.out.println(String.format("Camera %s : %s reboot complete", cam.Name, cam.IPAddress));
                return true;
            }
                        
            Sleep(1 * 1000);
        }
        
        System.out.println(String.format("Camera %s : %s is not responsive", cam.Name, cam.IPAddress));
        return false;        
    }
    
    /**
     * An interrupt is printed and swallowed, so the sleep just ends early and the caller carries
     * on.
     */
    private void Sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
            System.out.println("Thread sleep exception occurred:  " + ex.getMessage());
        }        
    }
    
    /**
     * Sends one file and returns true only when the chosen client reports success. A CameraType
     * configuration takes precedence; otherwise the lower-cased device name picks the client, and
     * any unmatched name goes to dcConfig.
     */
    public boolean executeTask(Camera cam, File fileUpload) {               
        
        CameraType cameraType = CameraType.getCameraType(cam.Device);
                
        if(cameraType.getCameraConfiguration() != null) {            
            // On this path every file goes to upgradeFirmware, whatever its extension.
            if(cameraType.getCameraConfiguration().upgradeFirmware(cam.IPAddress+ ":" + cam.Port, getUsername(), getPassword(), fileUpload)) {
                return true;
            }            
        } else {        
            switch(cam.Device.toLowerCase()) {
                case "w4n":
                    // W4N takes the IP address and port as separate arguments; the other clients
                    // get them joined as address:port.
                    if (w4nConfig.FirmwareUpgrade(cam.IPAddress, cam.Port, getUsername(), getPassword(), fileUpload)) {
                        return true;
                    } 
                    break;
                case "onvif":
                    if (onvifConfig.FirmwareUpgrade(cam.IPAddress+ ":" + cam.Port, getUsername(), getPassword(), fileUpload)) {
                        return true;
                    }
                    break;
                case "hikvision":
                    if (hikConfig.FirmwareUpgrade(cam.IPAddress+ ":" + cam.Port, getUsername(), getPassword(), fileUpload)) {
                        return true;
                    }
                
                    break;
                case "unv":
                    // The extension check ignores case: "logo.CST" goes to Branding, "cfg.tgz" to
                    // ConfigFile, and any other name is sent as firmware. A failed Branding or
                    // ConfigFile call breaks out without trying the firmware call.
                    if(fileUpload.getName().toLowerCase().endsWith(".cst")) {
                        if(unvConfig.Branding(cam.IPAddress, cam.Port, getUsername(), getPassword(), fileUpload)) {
                            return true;
                        }
                        break;
                    }
                    if(fileUpload.getName().toLowerCase().endsWith(".tgz")) {
                        if (unvConfig.ConfigFile(cam.IPAddress, cam.Port, getUsername(), getPassword(), fileUpload)) {
                            return true;
                        }
                        break;
                    }
                
                    // The UNV firmware call receives only the IP address; the port is not passed.
                    if (unvConfig.FirmwareUpgrade(cam.IPAddress, getUsername(), getPassword(), fileUpload)) {
                        return true;
                    }                
                    break;            
                default:
                
                    if (dcConfig.FirmwareUpgrade(cam.IPAddress+ ":" + cam.Port, getUsername(), getPassword(), fileUpload)) {
                        return true;
                    }                
            }
        }
        
        return false;        
    }
}
