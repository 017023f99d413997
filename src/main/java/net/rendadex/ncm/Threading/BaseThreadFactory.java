package net.rendadex.ncm.Threading;

import java.util.ArrayList;
import java.util.List;

import net.rendadex.ncm.Camera;

/**
 * Base class for thread factories that run a task against a list of cameras.
 *
 */
public abstract class BaseThreadFactory implements ThreadFactory
{
    // Protected instance data
    protected List<Camera> cameras; // List of cameras to work on
    
    // Private instance data
    private String username = ""; // Camera username
    private String password = ""; // Camera password
    /**
     * Read by complete() and the batch loop, set by cancel() and reset on every retry().
     */
    protected volatile boolean isCanceled = false;
    private ThreadListener threadListener;
    protected int cameraCount = 0;
    protected volatile int camerasCompleted = 0;
    /**
     * Zero means run every camera at once. Subclasses set a positive value to enable batching.
     */
    protected int batchSize = 0;
    protected int batchCount = 0;
    
    
    /**
     * Gets the username used to execute the threads.
     *
     * @return The username.
     */
    public String getUsername()
    {
        return username;
    }
    
    /**
     * Gets the password used to execute the threads.
     *
     * @return The password.
     */
    public String getPassword()
    {
        return password;
    }
    
    public ThreadListener getThreadListener()
    {
        return threadListener;
    }

    @Override
    public int getCameraCount() {
        return cameraCount;
    }

    /**
     * Synchronized so that completions reported from several camera threads at once are all
     * counted.
     */
    @Override
    public synchronized void cameraCompleted() {
        camerasCompleted++;
    }

    @Override
    public int getCamerasCompleted() {
        return camerasCompleted;
    }
    
    /**
     * Gets the progress status message.
     *
     * @return The message.
     */
    @Override
    public String getProgressMessage()
    {
        return("");
    }

    /**
     * Gets the completion message.
     *
     * @return The message.
     */
    @Override
    public String getMessage()
    {
        return("");
    }
    
    /**
     * Gets the error message.
     *
     * @return The message.
     */
    @Override
    public String getErrorMessage()
    {
        return("");
    }

    /**
     * Keeps the listener, then runs exactly as retry() does.
     */
    @Override
    public void start(List<Camera> cameras, String username, String password, ThreadListener threadListener) {
        this.threadListener = threadListener;
        retry(cameras,username,password);
    }
    
    /**
     * Start the threads and trigger completion call.
     *
     * The list of cameras and the login credentials must be set before calling
     * this method.
     */
    @Override
    public void retry(List<Camera> cameraList, String username, String password) {
        this.username = username;
        this.password = password;
        isCanceled = false;
        // Counts every camera passed in, even when the credential check below stops the run.
        cameraCount = (cameraList != null) ? cameraList.size() : 0;
        camerasCompleted = 0;
        batchCount = 0;
        cameras = new ArrayList<>();

        // Make sure there is work to be done,
        // and credentials
        if (username.isEmpty() || password.isEmpty() || cameraList == null) {
            return; 
        }

        // Batching applies only when there are more cameras than batchSize.
        if (batchSize != 0 && cameraCount > batchSize) {
            // Run the cameras in batches, waiting for each batch to finish before starting the next
            new Thread(new Runnable() {
                @Override
                public void run()
                {
                    int batchStartIndex = 0;
                    int batchEndIndex = 0;
                    Boolean lastBatch = false;
                    // Batches are cut from this copy, so the caller's list may change without
                    // shifting the batch indexes.
                    List<Camera> cameraListCopy = new ArrayList<>(cameraList);

                    while (!lastBatch && !isCanceled) {
                        batchEndIndex = batchStartIndex + batchSize;
                        batchCount++;
                        // Earlier threads already hold their own camera, so refilling the shared
                        // list does not affect them.
                        cameras.clear();

                        // Example with 10 cameras and batchSize 4: batches hold indexes 0-3, 4-7
                        // and 8-9, and the third pass breaks at i=2 with lastBatch set. With
                        // exactly 8 cameras, a third pass with an empty list sets lastBatch.
                        for (int i = 0; i < batchSize; i++) {
                            if (i + batchStartIndex >= cameraListCopy.size()) {
                                lastBatch = true;
                                break;
                            }

                            cameras.add(cameraListCopy.get(i + batchStartIndex));
                        }

                        batchStartIndex = batchStartIndex + batchSize;

                        execute();

                        // Waits until camerasCompleted reaches batchCount * batchSize (8 after the
                        // second batch of 4). It advances only through cameraCompleted(). The
                        // final batch is not waited on.
                        while(!lastBatch && camerasCompleted != (batchCount * batchSize) && !isCanceled) {
                            try {
                                Thread.sleep(250);
                            } catch (InterruptedException ex) {
                                System.out.println("Error adding Camera " + ex.getMessage());
                            }
                        }
                    }
                }
            }).start();
            
        } else {
            // Store the camera lists
            this.cameras = cameraList;
            // Execute the threads
            execute();
        }
    }

    @Override
    public void cancel() {
        this.isCanceled = true;
    }
    
    @Override
    public void setCredentials(String username, String password) {
        this.username = username;
        this.password = password;
    }
    
    /**
     * Execute must be implemented to start the threads to be executed against
     * the cameras, but it must not block. It is called from the base class.
     */
    void execute()
    {
        // To be implemented by derived classes
    }
    
    /**
     * Both complete overloads drop results after cancel(), so the listener hears nothing more.
     */
    void complete(final Camera camera, final String value) {

        if (isCanceled) {
            return;
        }
        
        // Call the threadListener if it's set to notify of completion.
        if (getThreadListener() != null)
            getThreadListener().onThreadComplete(camera, value);
    }
    
    void complete(final Camera camera, final boolean succeeded)
    {

        if (isCanceled) {
            return;
        }
        
        // Call the threadListener if it's set to notify of completion.
        if (threadListener != null)
            threadListener.onThreadComplete(camera, succeeded);
    }
}
