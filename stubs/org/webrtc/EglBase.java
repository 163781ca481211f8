// Stand-in for org.webrtc.EglBase (WebRTC Android API, not served): the EGL context the
// renderers share. Nothing is drawn here, so the context holds no EGL state.
package org.webrtc;

public interface EglBase {

    int[] CONFIG_PLAIN = {};

    interface Context {
    }

    /** A new EGL base with its own context. */
    static EglBase create() {
        return new EglBase() {
            private Context context = new Context() {
            };

            @Override
            public Context getEglBaseContext() {
                if (context == null) {
                    throw new IllegalStateException("EglBase released");
                }
                return context;
            }

            @Override
            public void release() {
                context = null;
            }
        };
    }

    Context getEglBaseContext();

    void release();
}
