// Stand-in for org.webrtc.PeerConnection (WebRTC Android API, not served; the media engine
// can't run here). It negotiates as WebRTC does and moves through its states: offers and answers
// carry an SDP made from the connection's local tracks (answers mirror the offer's media sections),
// setting descriptions checks and changes the signalling state and reports the remote side's
// streams, a local description starts ICE gathering (one host candidate on loopback for the
// bundled transport), and once both descriptions are set and a remote candidate of the remote
// description has been added, ICE goes checking and connected. No media flows, so stats show no
// bytes. Work and observer calls run on the factory's signalling thread.
package org.webrtc;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

public class PeerConnection {

    public enum SignalingState {
        STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED
    }

    public enum IceConnectionState {
        NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED
    }

    public enum IceGatheringState {
        NEW, GATHERING, COMPLETE
    }

    /**
     * Declares only these five callbacks. WebRTC's Observer also has callbacks such as removed
     * streams, removed candidates, data channels and renegotiation. Removed remote streams are
     * never reported here.
     */
    public interface Observer {

        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onAddStream(MediaStream stream);
    }

    public static class RTCConfiguration {

        public List<IceServer> iceServers;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public static class IceServer {

        public final List<String> urls;
        public final String username;
        public final String password;

        private IceServer(List<String> urls, String username, String password) {
            this.urls = urls;
            this.username = username;
            this.password = password;
        }

        @Override
        public String toString() {
            return urls + " [" + username + ":" + password + "]";
        }

        public static Builder builder(String uri) {
            return new Builder(Collections.singletonList(uri));
        }

        public static class Builder {

            private final List<String> urls;
            private String username = "";
            private String password = "";

            private Builder(List<String> urls) {
                if (urls == null || urls.isEmpty()) {
                    throw new IllegalArgumentException("urls == null || urls.isEmpty(): " + urls);
                }
                this.urls = urls;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(urls, username, password);
            }
        }
    }

    /** One media section ("m=" line) of a description. */
    private static final class Section {
        String kind;
        String mid;
        boolean send = true;
        boolean recv = true;
        String streamId;
        String trackId;

        String direction() {
            return send ? (recv ? "sendrecv" : "sendonly") : (recv ? "recvonly" : "inactive");
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String ICE_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    private final PeerConnectionFactory factory;
    private final Observer observer;
    private RTCConfiguration configuration;
    private final List<MediaStream> localStreams = new ArrayList<>();
    private final Map<String, MediaStream> remoteStreams = new LinkedHashMap<>();
    private final long sessionId = RANDOM.nextLong() & Long.MAX_VALUE;
    private final String iceUfrag = randomIceString(4);
    private final String icePwd = randomIceString(24);
    private final String fingerprint = randomFingerprint();
    private int sdpVersion = 1;

    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private List<Section> localSections;
    private List<Section> remoteSections;
    private String remoteUfrag;
    private SignalingState signalingState = SignalingState.STABLE;
    private IceConnectionState iceConnectionState = IceConnectionState.NEW;
    private IceGatheringState iceGatheringState = IceGatheringState.NEW;
    private final List<IceCandidate> localCandidates = new ArrayList<>();
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private Integer currentBitrateBps;
    private boolean disposed;

    PeerConnection(PeerConnectionFactory factory, RTCConfiguration configuration, Observer observer) {
        this.factory = factory;
        this.configuration = configuration;
        this.observer = observer;
    }

    public synchronized boolean setConfiguration(RTCConfiguration config) {
        if (signalingState == SignalingState.CLOSED) {
            return false;
        }
        // The configuration is stored, but nothing in this stub reads its ICE servers. WebRTC
        // gathers server-reflexive and relay candidates through them; here gathering always yields
        // only the loopback host candidate.
        configuration = config;
        return true;
    }

    public synchronized boolean addStream(MediaStream stream) {
        if (signalingState == SignalingState.CLOSED || localStreams.contains(stream)) {
            return false;
        }
        localStreams.add(stream);
        return true;
    }

    public synchronized SessionDescription getLocalDescription() {
        return localDescription;
    }

    public synchronized SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public synchronized SignalingState signalingState() {
        return signalingState;
    }

    public synchronized IceConnectionState iceConnectionState() {
        return iceConnectionState;
    }

    public synchronized IceGatheringState iceGatheringState() {
        return iceGatheringState;
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        post(() -> {
            SessionDescription offer = null;
            String error = null;
            synchronized (this) {
                if (signalingState != SignalingState.STABLE && signalingState != SignalingState.HAVE_LOCAL_OFFER) {
                    error = "CreateOffer called in wrong state: " + signalingState;
                } else {
                    offer = new SessionDescription(SessionDescription.Type.OFFER, write(offerSections(constraints), true));
                }
            }
            if (offer != null) {
                sdpObserver.onCreateSuccess(offer);
            } else {
                sdpObserver.onCreateFailure(error);
            }
        });
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        post(() -> {
            SessionDescription answer = null;
            String error = null;
            synchronized (this) {
                if (signalingState != SignalingState.HAVE_REMOTE_OFFER) {
                    error = "PeerConnection cannot create an answer in a state other than have-remote-offer or have-local-pranswer.";
                } else {
                    answer = new SessionDescription(SessionDescription.Type.ANSWER, write(answerSections(), false));
                }
            }
            if (answer != null) {
                sdpObserver.onCreateSuccess(answer);
            } else {
                sdpObserver.onCreateFailure(error);
            }
        });
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        post(() -> {
            String error = null;
            SignalingState changed = null;
            synchronized (this) {
                try {
                    SignalingState next = nextState(sdp, true);
                    List<Section> sections = parse(sdp.description);
                    if (sdp.type == SessionDescription.Type.ANSWER) {
                        checkMatches(remoteSections, sections);
                    }
                    localDescription = sdp;
                    localSections = sections;
                    changed = setSignalingState(next);
                } catch (IllegalArgumentException e) {
                    error = "Failed to set local " + typeName(sdp) + " sdp: " + e.getMessage();
                }
            }
            if (error != null) {
                sdpObserver.onSetFailure(error);
                return;
            }
            if (changed != null) {
                observer.onSignalingChange(changed);
            }
            sdpObserver.onSetSuccess();
            post(this::gather);
            post(this::checkConnectivity);
        });
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        post(() -> {
            String error = null;
            SignalingState changed = null;
            List<MediaStream> added = new ArrayList<>();
            synchronized (this) {
                try {
                    SignalingState next = nextState(sdp, false);
                    List<Section> sections = parse(sdp.description);
                    if (sdp.type == SessionDescription.Type.ANSWER) {
                        checkMatches(localSections, sections);
                    }
                    String ufrag = ufragOf(sdp.description);
                    if (remoteUfrag != null && !remoteUfrag.equals(ufrag)) {
                        remoteCandidates.clear();
                    }
                    remoteUfrag = ufrag;
                    remoteDescription = sdp;
                    remoteSections = sections;
                    added = addRemoteTracks(sections);
                    changed = setSignalingState(next);
                } catch (IllegalArgumentException e) {
                    error = "Failed to set remote " + typeName(sdp) + " sdp: " + e.getMessage();
                }
            }
            if (error != null) {
                sdpObserver.onSetFailure(error);
                return;
            }
            if (changed != null) {
                observer.onSignalingChange(changed);
            }
            for (MediaStream stream : added) {
                observer.onAddStream(stream);
            }
            sdpObserver.onSetSuccess();
            post(this::checkConnectivity);
        });
    }

    /**
     * Takes a remote candidate of the remote description's media sections (and, when the
     * candidate names one, of its ICE user fragment). False before a remote description is set.
     */
    public synchronized boolean addIceCandidate(IceCandidate candidate) {
        if (signalingState == SignalingState.CLOSED || remoteSections == null || candidate == null) {
            return false;
        }
        boolean knownSection = false;
        for (int index = 0; index < remoteSections.size(); index++) {
            if (remoteSections.get(index).mid.equals(candidate.sdpMid)
                    || (candidate.sdpMid == null && index == candidate.sdpMLineIndex)) {
                knownSection = true;
            }
        }
        String ufrag = candidateField(candidate.sdp, "ufrag");
        if (!knownSection || candidate.sdp == null || !candidate.sdp.startsWith("candidate:")
                || (ufrag != null && remoteUfrag != null && !ufrag.equals(remoteUfrag))) {
            return false;
        }
        remoteCandidates.add(candidate);
        post(this::checkConnectivity);
        return true;
    }

    /** Removes remote candidates; with none left a connected transport goes disconnected. */
    public boolean removeIceCandidates(IceCandidate[] candidates) {
        boolean disconnected = false;
        synchronized (this) {
            if (signalingState == SignalingState.CLOSED) {
                return false;
            }
            for (IceCandidate candidate : candidates) {
                Iterator<IceCandidate> it = remoteCandidates.iterator();
                while (it.hasNext()) {
                    IceCandidate known = it.next();
                    if (known.sdp.equals(candidate.sdp)) {
                        it.remove();
                    }
                }
            }
            if (remoteCandidates.isEmpty() && (iceConnectionState == IceConnectionState.CONNECTED
                    || iceConnectionState == IceConnectionState.COMPLETED)) {
                iceConnectionState = IceConnectionState.DISCONNECTED;
                disconnected = true;
            }
        }
        if (disconnected) {
            post(() -> observer.onIceConnectionChange(IceConnectionState.DISCONNECTED));
        }
        return true;
    }

    /** Bounds and start value of the bandwidth estimate, in bits per second; null leaves one as is. */
    public synchronized boolean setBitrate(Integer min, Integer current, Integer max) {
        if ((min != null && min < 0) || (current != null && current < 0) || (max != null && max < 0)
                || (min != null && max != null && min > max)
                || (current != null && ((min != null && current < min) || (max != null && current > max)))) {
            return false;
        }
        // Min and max are only checked against each other and against current, never stored. Only
        // current is kept, and it appears solely as the target bitrate in the stats report.
        if (current != null) {
            currentBitrateBps = current;
        }
        return true;
    }

    public boolean getStats(StatsObserver statsObserver, MediaStreamTrack track) {
        synchronized (this) {
            if (signalingState == SignalingState.CLOSED) {
                return false;
            }
        }
        // The track argument is ignored. The legacy WebRTC call restricts reports to that track;
        // here the result is always the one candidate-pair report, plus a bandwidth report once
        // setBitrate has set a current value.
        post(() -> statsObserver.onComplete(buildStats()));
        return true;
    }

    public void close() {
        synchronized (this) {
            if (signalingState == SignalingState.CLOSED) {
                return;
            }
            signalingState = SignalingState.CLOSED;
            iceConnectionState = IceConnectionState.CLOSED;
        }
        post(() -> {
            observer.onIceConnectionChange(IceConnectionState.CLOSED);
            observer.onSignalingChange(SignalingState.CLOSED);
        });
    }

    public void dispose() {
        close();
        synchronized (this) {
            disposed = true;
            localStreams.clear();
            remoteStreams.clear();
        }
    }

    // ---------------------------------------------------------------------------------- internals

    private void post(Runnable task) {
        try {
            factory.signalingThread.execute(() -> {
                synchronized (this) {
                    if (disposed && signalingState != SignalingState.CLOSED) {
                        return;
                    }
                }
                task.run();
            });
        } catch (RejectedExecutionException e) {
            // The factory was disposed: nothing runs on its signalling thread any more.
        }
    }

    private SignalingState nextState(SessionDescription sdp, boolean local) {
        if (sdp == null || sdp.description == null) {
            throw new IllegalArgumentException("SessionDescription is NULL.");
        }
        SignalingState state = signalingState;
        if (sdp.type == SessionDescription.Type.OFFER) {
            if (state == SignalingState.STABLE || state == (local ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.HAVE_REMOTE_OFFER)) {
                return local ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.HAVE_REMOTE_OFFER;
            }
        } else if (sdp.type == SessionDescription.Type.ANSWER) {
            if (state == (local ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.HAVE_LOCAL_OFFER)) {
                return SignalingState.STABLE;
            }
        }
        // Only OFFER and ANSWER are accepted, in the states checked above. Any other description
        // type, such as a provisional answer, fails here, while WebRTC accepts provisional
        // answers.
        throw new IllegalArgumentException("Called in wrong state: " + state.name().toLowerCase(Locale.US));
    }

    private SignalingState setSignalingState(SignalingState next) {
        if (next == signalingState) {
            return null;
        }
        signalingState = next;
        return next;
    }

    private static void checkMatches(List<Section> offer, List<Section> answer) {
        boolean matches = offer != null && offer.size() == answer.size();
        for (int index = 0; matches && index < answer.size(); index++) {
            matches = offer.get(index).kind.equals(answer.get(index).kind) && offer.get(index).mid.equals(answer.get(index).mid);
        }
        if (!matches) {
            throw new IllegalArgumentException("The order of m-lines in answer doesn't match order in offer. Rejecting answer.");
        }
    }

    private static String typeName(SessionDescription sdp) {
        return sdp == null ? "" : sdp.type.name().toLowerCase(Locale.US);
    }

    private MediaStreamTrack localTrack(String kind) {
        for (MediaStream stream : localStreams) {
            List<? extends MediaStreamTrack> tracks = kind.equals(MediaStreamTrack.AUDIO_TRACK_KIND) ? stream.audioTracks : stream.videoTracks;
            if (!tracks.isEmpty()) {
                return tracks.get(0);
            }
        }
        return null;
    }

    private String localStreamId(MediaStreamTrack track) {
        for (MediaStream stream : localStreams) {
            if (stream.audioTracks.contains(track) || stream.videoTracks.contains(track)) {
                return stream.getId();
            }
        }
        return null;
    }

    /** Audio then video, each when there is a local track of the kind or the constraints ask to receive it. */
    private List<Section> offerSections(MediaConstraints constraints) {
        List<Section> sections = new ArrayList<>();
        for (String kind : new String[]{MediaStreamTrack.AUDIO_TRACK_KIND, MediaStreamTrack.VIDEO_TRACK_KIND}) {
            MediaStreamTrack track = localTrack(kind);
            String receive = constraints == null ? null
                    : constraints.find(kind.equals(MediaStreamTrack.AUDIO_TRACK_KIND) ? "OfferToReceiveAudio" : "OfferToReceiveVideo");
            boolean recv = receive != null ? Boolean.parseBoolean(receive) : track != null;
            if (track == null && !recv) {
                continue;
            }
            sections.add(section(kind, String.valueOf(sections.size()), track, recv));
        }
        return sections;
    }

    /** The remote offer's sections in its order: sending what the offer receives, receiving what it sends. */
    private List<Section> answerSections() {
        List<Section> sections = new ArrayList<>();
        for (Section offered : remoteSections) {
            MediaStreamTrack track = offered.recv ? localTrack(offered.kind) : null;
            sections.add(section(offered.kind, offered.mid, track, offered.send));
        }
        return sections;
    }

    private Section section(String kind, String mid, MediaStreamTrack track, boolean recv) {
        Section section = new Section();
        section.kind = kind;
        section.mid = mid;
        section.send = track != null;
        section.recv = recv;
        if (track != null) {
            section.streamId = localStreamId(track);
            section.trackId = track.id();
        }
        return section;
    }

    private String write(List<Section> sections, boolean offer) {
        StringBuilder sdp = new StringBuilder();
        sdp.append("v=0\r\n");
        sdp.append("o=- ").append(sessionId).append(' ').append(sdpVersion++).append(" IN IP4 127.0.0.1\r\n");
        sdp.append("s=-\r\n");
        sdp.append("t=0 0\r\n");
        if (!sections.isEmpty()) {
            sdp.append("a=group:BUNDLE");
            for (Section section : sections) {
                sdp.append(' ').append(section.mid);
            }
            sdp.append("\r\n");
        }
        sdp.append("a=msid-semantic: WMS");
        for (MediaStream stream : localStreams) {
            sdp.append(' ').append(stream.getId());
        }
        sdp.append("\r\n");
        for (Section section : sections) {
            boolean audio = section.kind.equals(MediaStreamTrack.AUDIO_TRACK_KIND);
            // Each section carries one fixed codec, Opus for audio and VP8 for video, and at most
            // the first local track of its kind. WebRTC offers many codecs and a section per
            // track.
            int payloadType = audio ? 111 : 96;
            sdp.append("m=").append(section.kind).append(" 9 UDP/TLS/RTP/SAVPF ").append(payloadType).append("\r\n");
            sdp.append("c=IN IP4 0.0.0.0\r\n");
            sdp.append("a=rtcp:9 IN IP4 0.0.0.0\r\n");
            sdp.append("a=ice-ufrag:").append(iceUfrag).append("\r\n");
            sdp.append("a=ice-pwd:").append(icePwd).append("\r\n");
            sdp.append("a=fingerprint:sha-256 ").append(fingerprint).append("\r\n");
            sdp.append("a=setup:").append(offer ? "actpass" : "active").append("\r\n");
            sdp.append("a=mid:").append(section.mid).append("\r\n");
            sdp.append("a=").append(section.direction()).append("\r\n");
            sdp.append("a=rtcp-mux\r\n");
            sdp.append("a=rtpmap:").append(payloadType).append(audio ? " opus/48000/2" : " VP8/90000").append("\r\n");
            if (section.send) {
                sdp.append("a=msid:").append(section.streamId).append(' ').append(section.trackId).append("\r\n");
            }
        }
        return sdp.toString();
    }

    private static List<Section> parse(String description) {
        if (!description.startsWith("v=0")) {
            throw new IllegalArgumentException("Failed to parse SessionDescription. " + firstLine(description) + " Expect line: v=");
        }
        List<Section> sections = new ArrayList<>();
        Section current = null;
        for (String line : description.split("\r?\n")) {
            if (line.startsWith("m=")) {
                int space = line.indexOf(' ');
                current = new Section();
                current.kind = space > 2 ? line.substring(2, space) : line.substring(2);
                sections.add(current);
            } else if (current != null && line.startsWith("a=mid:")) {
                current.mid = line.substring("a=mid:".length()).trim();
            } else if (current != null && line.startsWith("a=msid:")) {
                String[] ids = line.substring("a=msid:".length()).trim().split(" ");
                current.streamId = ids[0];
                current.trackId = ids.length > 1 ? ids[1] : ids[0];
            } else if (current != null && line.matches("a=(sendrecv|sendonly|recvonly|inactive)")) {
                String direction = line.substring(2);
                current.send = direction.equals("sendrecv") || direction.equals("sendonly");
                current.recv = direction.equals("sendrecv") || direction.equals("recvonly");
            }
        }
        for (Section section : sections) {
            if (section.mid == null) {
                throw new IllegalArgumentException("A media section has no a=mid line.");
            }
            // Only audio and video sections parse. An m=application section, which WebRTC accepts
            // for data channels, makes setting the description fail here.
            if (!section.kind.equals(MediaStreamTrack.AUDIO_TRACK_KIND) && !section.kind.equals(MediaStreamTrack.VIDEO_TRACK_KIND)) {
                throw new IllegalArgumentException("Unsupported media type: " + section.kind);
            }
        }
        return sections;
    }

    private static String firstLine(String description) {
        int end = description.indexOf('\n');
        return end < 0 ? description : description.substring(0, end).trim();
    }

    private static String ufragOf(String description) {
        for (String line : description.split("\r?\n")) {
            if (line.startsWith("a=ice-ufrag:")) {
                return line.substring("a=ice-ufrag:".length()).trim();
            }
        }
        return null;
    }

    /** The remote streams the sections send, new streams first made; returns those made now. */
    private List<MediaStream> addRemoteTracks(List<Section> sections) {
        List<MediaStream> added = new ArrayList<>();
        for (Section section : sections) {
            if (!section.send || section.streamId == null) {
                continue;
            }
            MediaStream stream = remoteStreams.get(section.streamId);
            if (stream == null) {
                stream = new MediaStream(section.streamId);
                remoteStreams.put(section.streamId, stream);
                added.add(stream);
            }
            if (section.kind.equals(MediaStreamTrack.AUDIO_TRACK_KIND)) {
                if (stream.audioTracks.stream().noneMatch(track -> track.id().equals(section.trackId))) {
                    stream.addTrack(new AudioTrack(section.trackId));
                }
            } else if (stream.videoTracks.stream().noneMatch(track -> track.id().equals(section.trackId))) {
                stream.addTrack(new VideoTrack(section.trackId));
            }
        }
        return added;
    }

    /** Gathers once: a host candidate on loopback for the bundled transport (the first section). */
    private void gather() {
        IceCandidate candidate = null;
        synchronized (this) {
            // Gathering runs once per connection, and the ICE credentials are fixed at
            // construction. Unlike WebRTC, no ICE restart triggers a new gathering round with
            // fresh credentials.
            if (iceGatheringState != IceGatheringState.NEW || localSections == null || signalingState == SignalingState.CLOSED) {
                return;
            }
            iceGatheringState = IceGatheringState.GATHERING;
            if (!localSections.isEmpty()) {
                int port = 49152 + RANDOM.nextInt(16384);
                String foundation = String.valueOf(RANDOM.nextInt(Integer.MAX_VALUE));
                candidate = new IceCandidate(localSections.get(0).mid, 0, "candidate:" + foundation
                        + " 1 udp 2122260223 127.0.0.1 " + port + " typ host generation 0 ufrag " + iceUfrag + " network-id 1");
                localCandidates.add(candidate);
            }
        }
        observer.onIceGatheringChange(IceGatheringState.GATHERING);
        if (candidate != null) {
            observer.onIceCandidate(candidate);
        }
        synchronized (this) {
            if (iceGatheringState != IceGatheringState.GATHERING) {
                return;
            }
            iceGatheringState = IceGatheringState.COMPLETE;
        }
        observer.onIceGatheringChange(IceGatheringState.COMPLETE);
        checkConnectivity();
    }

    /**
     * With both descriptions set (stable), local candidates gathered and a remote candidate known,
     * a candidate pair forms: checking, then connected.
     */
    private void checkConnectivity() {
        List<IceConnectionState> changes = new ArrayList<>();
        synchronized (this) {
            boolean ready = signalingState == SignalingState.STABLE && localDescription != null && remoteDescription != null
                    && iceGatheringState == IceGatheringState.COMPLETE && !localCandidates.isEmpty() && !remoteCandidates.isEmpty();
            if (!ready || iceConnectionState == IceConnectionState.CONNECTED || iceConnectionState == IceConnectionState.COMPLETED
                    || iceConnectionState == IceConnectionState.CLOSED) {
                return;
            }
            if (iceConnectionState != IceConnectionState.CHECKING) {
                changes.add(IceConnectionState.CHECKING);
            }
            // No connectivity checks are sent; the state jumps to connected as soon as the
            // conditions above hold, so a pair that could never reach its peer still reports
            // connected.
            changes.add(IceConnectionState.CONNECTED);
            iceConnectionState = IceConnectionState.CONNECTED;
        }
        for (IceConnectionState state : changes) {
            observer.onIceConnectionChange(state);
        }
    }

    private StatsReport[] buildStats() {
        List<StatsReport> reports = new ArrayList<>();
        double now = System.currentTimeMillis();
        synchronized (this) {
            boolean active = iceConnectionState == IceConnectionState.CONNECTED || iceConnectionState == IceConnectionState.COMPLETED;
            String mid = localSections != null && !localSections.isEmpty() ? localSections.get(0).mid : "0";
            // The byte counters are always zero and the pair is always reported as udp, since no
            // packets are exchanged by this stub.
            reports.add(new StatsReport("Conn-" + mid + "-1-0", "googCandidatePair", now, new StatsReport.Value[]{
                    new StatsReport.Value("googActiveConnection", String.valueOf(active)),
                    new StatsReport.Value("googLocalAddress", localCandidates.isEmpty() ? "" : address(localCandidates.get(0))),
                    new StatsReport.Value("googRemoteAddress", remoteCandidates.isEmpty() ? "" : address(remoteCandidates.get(0))),
                    new StatsReport.Value("googTransportType", "udp"),
                    new StatsReport.Value("bytesSent", "0"),
                    new StatsReport.Value("bytesReceived", "0")}));
            if (currentBitrateBps != null) {
                reports.add(new StatsReport("bweforvideo", "VideoBwe", now, new StatsReport.Value[]{
                        new StatsReport.Value("googTargetEncBitrate", String.valueOf(currentBitrateBps))}));
            }
        }
        return reports.toArray(new StatsReport[0]);
    }

    /** "ip:port" of a candidate line "candidate:f c transport priority ip port typ …". */
    private static String address(IceCandidate candidate) {
        String[] parts = candidate.sdp.split(" ");
        return parts.length > 5 ? parts[4] + ":" + parts[5] : "";
    }

    /** The value after the named field of a candidate line, or null. */
    private static String candidateField(String sdp, String name) {
        if (sdp == null) {
            return null;
        }
        String[] parts = sdp.split(" ");
        for (int index = 0; index + 1 < parts.length; index++) {
            if (parts[index].equals(name)) {
                return parts[index + 1];
            }
        }
        return null;
    }

    private static String randomIceString(int length) {
        StringBuilder value = new StringBuilder();
        for (int index = 0; index < length; index++) {
            value.append(ICE_CHARS.charAt(RANDOM.nextInt(ICE_CHARS.length())));
        }
        return value.toString();
    }

    private static String randomFingerprint() {
        StringBuilder value = new StringBuilder();
        for (int index = 0; index < 32; index++) {
            value.append(index == 0 ? "" : ":").append(String.format(Locale.US, "%02X", RANDOM.nextInt(256)));
        }
        return value.toString();
    }
}
