/*
 * Contract for a batch job that sends one setting to many cameras. start hands over the cameras,
 * credentials and a listener, progress is read through the count methods, and retry, cancel and
 * setCredentials repeat or stop the job.
 */
package net.rendadex.ncm.Threading;

import java.util.List;

import net.rendadex.ncm.Camera;

public interface ThreadFactory {

    public abstract int getCameraCount();

    public abstract void cameraCompleted();

    public abstract int getCamerasCompleted();

    public abstract String getProgressMessage();

    public abstract String getMessage();

    public abstract String getErrorMessage();

    public abstract void start(List<Camera> cameras, String username, String password, ThreadListener listener);

    public abstract void retry(List<Camera> cameras, String username, String password);

    public abstract void cancel();
    
    public abstract void setCredentials(String user, String pass);
}
