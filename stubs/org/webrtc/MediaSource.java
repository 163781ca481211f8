// Stand-in for org.webrtc.MediaSource (WebRTC Android API, not served): the source a track is
// made from; disposing it ends it.
package org.webrtc;

public class MediaSource {

    private boolean disposed;

    public synchronized void dispose() {
        disposed = true;
    }

    synchronized boolean isDisposed() {
        return disposed;
    }
}
