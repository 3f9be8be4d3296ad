// Stand-in for Prebid Mobile (PrebidMobilePluginRegister): registered renderers and the ad units' event listeners.
package org.prebid.mobile.api.rendering.pluginrenderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Only stores renderers and listeners. Nothing here picks a renderer for a bid, whereas Prebid's
 * register also chooses the renderer that a bid asks for.
 */
public class PrebidMobilePluginRegister {

    private static final PrebidMobilePluginRegister INSTANCE = new PrebidMobilePluginRegister();

    private final Map<String, PrebidMobilePluginRenderer> plugins = new ConcurrentHashMap<>();
    private final Map<String, Object> eventListeners = new ConcurrentHashMap<>();

    private PrebidMobilePluginRegister() {
    }

    public static PrebidMobilePluginRegister getInstance() {
        return INSTANCE;
    }

    /** A renderer of the same name replaces the earlier one. */
    public void registerPlugin(PrebidMobilePluginRenderer renderer) {
        if (renderer != null && renderer.getName() != null) {
            plugins.put(renderer.getName(), renderer);
        }
    }

    /** An ad unit's listener for renderer events, kept under the unit configuration's fingerprint. */
    public void registerEventListener(Object listener, String fingerprint) {
        if (listener != null && fingerprint != null) {
            eventListeners.put(fingerprint, listener);
        }
    }

    public void unregisterEventListener(String fingerprint) {
        if (fingerprint != null) {
            eventListeners.remove(fingerprint);
        }
    }
}
