// Stand-in for org.webrtc.EglBase (WebRTC Android API, not served): the EGL context the
// renderers share. Nothing is drawn here.
package org.webrtc;

public interface EglBase {

    int[] CONFIG_PLAIN = {};

    interface Context {
    }
}
