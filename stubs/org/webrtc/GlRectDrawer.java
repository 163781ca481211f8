// Stand-in for org.webrtc.GlRectDrawer (WebRTC Android API, not served): draws frames as a
// rectangle; nothing is drawn here.
package org.webrtc;

public class GlRectDrawer implements RendererCommon.GlDrawer {
}
