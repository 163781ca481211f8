// Stand-in for org.webrtc.SessionDescription (WebRTC Android API, org.webrtc:google-webrtc, not
// served; its native library would not load here anyway). An SDP text and its type.
package org.webrtc;

import java.util.Locale;

public class SessionDescription {

    public enum Type {
        OFFER,
        PRANSWER,
        ANSWER;

        /** "offer", "pranswer" or "answer". */
        public static Type fromCanonicalForm(String canonical) {
            return valueOf(canonical.toUpperCase(Locale.US));
        }
    }

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }
}
