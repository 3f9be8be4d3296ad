// Stand-in for Prebid Mobile (MraidEvent): an MRAID command from a creative (expand, resize, close...).
package org.prebid.mobile.rendering.models.internal;

public class MraidEvent {

    public String mraidAction;
    public String mraidActionHelper;
}
