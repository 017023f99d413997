/*
 * Callback for per-camera results, carrying either a success flag or a message text.
 */
package net.rendadex.ncm.Threading;

import net.rendadex.ncm.Camera;

public interface ThreadListener {           
    public abstract void onThreadComplete(Camera c, boolean complete);
    public abstract void onThreadComplete(Camera c, String message);
}
