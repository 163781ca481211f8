// Stand-in for org.webrtc.AudioSource (WebRTC Android API, not served): the microphone source
// with its processing constraints. No audio is captured here.
package org.webrtc;

public class AudioSource extends MediaSource {

    final MediaConstraints constraints;

    AudioSource(MediaConstraints constraints) {
        this.constraints = constraints;
    }
}
