/*
 * Sends a user-supplied CGI command to each selected camera on a separate thread and judges
 * success from the text reply. CGIRequest.Get returns the reply string, which is printed and then
 * checked for an error prefix and a status string. The single CGIRequest instance is shared by all
 * threads.
 */
package net.rendadex.ncm.Threading;

import net.rendadex.ncm.CGIRequest;
import net.rendadex.ncm.Camera;

public class UserCgiThreadFactory extends BaseThreadFactory {

    private final CGIRequest cgiRequest = new CGIRequest();
    /**
     * Sent unchanged to every camera through CGIRequest.Get.
     */
    private final String cgiCommand;

    public UserCgiThreadFactory(String cgiCommand) {
        this.cgiCommand = cgiCommand;
    }

    @Override
    public String getProgressMessage() {
        return "Sending CGI command to selected camera(s)";
    }

    @Override
    public String getMessage() {
        return "CGI command has been sent to selected camera(s).";
    }
    
    @Override
    public String getErrorMessage() {
        return "sending CGI command.";
    }
    
    @Override
    void execute() {
        try {
            for (Camera cam : cameras) {
                (new Thread(new Runnable() {
                    @Override
                    public void run() {                        
                        // Address and port are joined as "address:port"; the credentials come from
                        // the factory.
                        String result = cgiRequest.Get(cam.IPAddress + ":" + cam.Port, cgiCommand, getUsername(), getPassword());
                        System.out.println(result);
                        // Success needs a reply that does not start with "error:". If the reply
                        // has a "statusstring" key, it must also say "succeed", in any case and
                        // with or without spaces. So {"StatusString": "Succeed"} and
                        // {"StatusString":"Succeed"} both pass.
                        if (!result.toLowerCase().startsWith("error:")
                            && (!result.toLowerCase().contains("\"statusstring\":")
                                || result.toLowerCase().replace(" ", "").contains("\"statusstring\":\"succeed\""))) {
                            complete(cam, true);
                            return;
                        }
                        // For example, a reply of "Error: 401" or {"statusString":"Fail"} ends up
                        // here.
                        complete(cam, false);                     
                    }
                })).start();
            }
        }
        catch (Exception ex) {
            System.out.println(ex.getMessage());
        }                
    }
}
