// Stand-in for org.webrtc.AudioTrack (WebRTC Android API, not served): an audio track. No audio
// flows here.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {

    AudioTrack(String id) {
        super(id, AUDIO_TRACK_KIND);
    }
}
