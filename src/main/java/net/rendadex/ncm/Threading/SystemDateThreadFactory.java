/*
 * Sets date and time on the selected cameras, either by syncing to this PC or by pointing them at
 * an NTP server, with one thread per camera. The syncToPc flag chosen at construction decides, for
 * every route, whether the PC-sync call or the NTP call is made, and ntp is read only on the NTP
 * side. Each thread chooses a route from CameraType first and then from the Device string, and
 * reports success or failure through complete. The six interface objects are created once and
 * shared by all threads.
 */
package net.rendadex.ncm.Threading;

import net.rendadex.ncm.Camera;
import net.rendadex.ncm.DCConfiguration;
import net.rendadex.ncm.DCEncoderConfiguration;
import net.rendadex.ncm.HikConfiguration;
import net.rendadex.ncm.OnvifInterface;
import net.rendadex.ncm.W4NConfiguration;
import net.rendadex.ncm.model.CameraType;
import net.rendadex.ncm.unv.UNVConfiguration;

public class SystemDateThreadFactory extends BaseThreadFactory {

    private DCConfiguration dcConfig = new DCConfiguration();
    private DCEncoderConfiguration dcEncoderConfig = new DCEncoderConfiguration();
    private OnvifInterface onvifConfig = new OnvifInterface();
    private UNVConfiguration unvConfig = new UNVConfiguration();
    private W4NConfiguration w4nConfig = new W4NConfiguration();
    private HikConfiguration hikConfig = new HikConfiguration();
    /**
     * When true, every route uses its PC-sync call and ignores ntp.
     */
    private boolean syncToPc = false;
    /**
     * NTP server text, passed as-is; an empty string gets no special handling here.
     */
    private String ntp = "";

    public SystemDateThreadFactory(boolean syncToPC, String ntp) {
        this.syncToPc = syncToPC;
        this.ntp = ntp;
    }

    @Override
    public String getProgressMessage() {
        return "Sending Date/Time settings to selected camera(s)";
    }

    @Override
    public String getMessage() {
        return "Date/Time settings applied to selected camera(s).";
    }

    @Override
    public String getErrorMessage() {
        return "set configuration.";
    }

    @Override
    void execute() {
        try {
            for (Camera cam : cameras) {
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        CameraType cameraType = CameraType.getCameraType(cam.Device);
                        // Checked before any Device name; a false result ends in complete(cam,
                        // false) without trying the other routes.
                        if (cameraType.getCameraConfiguration() != null) {
                            // Typed configurations get a single setDateTime call, with PC sync
                            // signalled by a null server: syncToPc true passes null, and false
                            // passes the ntp string.
                            if (cameraType.getCameraConfiguration().setDateTime(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(), syncToPc ? null : ntp)) {
                                complete(cam, true);
                                return;
                            }
                        } else if (cam.Device.equals("W4N")) {
                            // Exact match on "W4N"; for PC sync it uses the overload that takes no
                            // server argument.
                            if (syncToPc) {
                                // W4N takes address and port as separate arguments, as does
                                // the ntp call below.
                                if (w4nConfig.SetDateTime(cam.IPAddress, cam.Port, getUsername(), getPassword())) {
                                    complete(cam, true);
                                    return;
                                }
                            } else {
                                if (w4nConfig.SetDateTime(cam.IPAddress, cam.Port, getUsername(), getPassword(), ntp)) {
                                    complete(cam, true);
                                    return;
                                }
                            }
                        } else if (cam.Device.equals("Onvif")) {
                            // For PC sync, Onvif uses the SetDateTime overload that takes a
                            // boolean, called with false; for NTP it uses the String overload.
                            if (syncToPc) {
                                if (onvifConfig.SetDateTime(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(), false)) {
                                    complete(cam, true);
                                    return;
                                }
                            } else {
                                if (onvifConfig.SetDateTime(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(), ntp)) {
                                    complete(cam, true);
                                    return;
                                }                         
                            }                           
                            
                        }
                        else if (cam.Device.equals("UNV")) {
                            // UNV, DC-Encoder and the DC fallback share one pattern: a
                            // three-argument overload for PC sync and a four-argument overload
                            // that takes the ntp server.
                            if (syncToPc) {
                                if (unvConfig.SetDateTime(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword())) {
                                	complete(cam, true);
                                    return;
                                }
                            } else {
                                if (unvConfig.SetDateTime(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(), ntp)) {
                                	complete(cam, true);
                                    return;
                                }
                            }
                        }
                        else if (cam.Device.equalsIgnoreCase("HikVision")) {
                            // HikVision is matched case-insensitively and is the one route whose
                            // NTP side calls a differently named method, SetNTP, instead of a
                            // SetDateTime overload.
                            if (syncToPc) {
                                if (hikConfig.SetDateTime(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(), false)) {
                                	complete(cam, true);
                                    return;
                                }
                            } else {
                                if (hikConfig.SetNTP(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(), ntp)) {
                                	complete(cam, true);
                                    return;
                                }
                            }
                        }
                        else if (cam.Device.equals("DC-Encoder")) {
                            // An exact "DC-Encoder" match uses DCEncoderConfiguration instead of
                            // DCConfiguration.
                            if (syncToPc) {
                                if (dcEncoderConfig.SetDateTime(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword())) {
                                	complete(cam, true);
                                    return;
                                }
                            } else {
                                if (dcEncoderConfig.SetDateTime(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(), ntp)) {
                                	complete(cam, true);
                                    return;
                                }
                            }
                        } else {
                            // Any Device name not matched above is handled by DCConfiguration.
                            if (syncToPc) {
                                if (dcConfig.SetDateTime(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword())) {
                                	complete(cam, true);
                                    return;
                                }
                            } else {
                                if (dcConfig.SetDateTime(cam.IPAddress + ":" + cam.Port, getUsername(), getPassword(), ntp)) {
                                	complete(cam, true);
                                    return;
                                }  
                            }                                
                        }                 
                        // Every route falls through to here when its call returns false.
                        complete(cam, false);                                          
                    }
                })).start();
            }
        }
        catch (Exception ex) {
            // Catches only errors raised while looping or starting threads, not those thrown
            // inside run.
            System.out.println(ex.getMessage());
        }                
    }
}
