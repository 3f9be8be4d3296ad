// Stand-in for Prebid Mobile (auction): answers a bid request from the ad unit's config id, with no network.
package org.prebid.mobile.rendering.bidding.loader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.prebid.mobile.AdSize;
import org.prebid.mobile.CacheManager;
import org.prebid.mobile.LogUtil;
import org.prebid.mobile.StandIn;
import org.prebid.mobile.api.data.AdUnitFormat;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;

import java.util.Locale;
import java.util.UUID;

/**
 * What Prebid Server would answer, made from the request: no bid when the config id asks for "nofill"; otherwise one
 * bid from seat "bidder=" (default "prebid") at price "ecpm=" (CPM, default 0), typed native (native request),
 * video (VIDEO without BANNER) or banner, with its creative cached and targeting hb_bidder/hb_pb/hb_size/hb_cache_id.
 */
public final class Auction {

    private Auction() {
    }

    /** The bid response for this configuration, or null when there is no bid. */
    public static BidResponse run(AdUnitConfiguration config, JSONObject nativeRequest) {
        String configId = config.getConfigId();
        if (configId == null || configId.trim().isEmpty() || StandIn.isNoFill(configId)) {
            return null;
        }
        String bidder = StandIn.param(configId, "bidder", StandIn.DEFAULT_BIDDER);
        double price = Math.max(0.0, StandIn.number(configId, "ecpm", 0.0));
        boolean video = nativeRequest == null && config.isAdType(AdUnitFormat.VIDEO) && !config.isAdType(AdUnitFormat.BANNER);
        String type = nativeRequest != null ? "native" : video ? "video" : "banner";
        AdSize size = config.getSizes().isEmpty() ? (video ? new AdSize(320, 480) : new AdSize(320, 50)) : config.getSizes().get(0);
        try {
            String bidId = UUID.randomUUID().toString();
            String adm;
            if (nativeRequest != null) {
                adm = nativeAdm(configId, bidder, nativeRequest).toString();
            } else if (video) {
                adm = vast(configId, bidder, bidId);
            } else {
                adm = html(configId, bidder);
            }
            String cacheId = CacheManager.save(adm);
            JSONObject targeting = new JSONObject()
                    .put("hb_bidder", bidder)
                    .put("hb_pb", String.format(Locale.US, "%.2f", price))
                    .put("hb_size", size.getWidth() + "x" + size.getHeight())
                    .put("hb_cache_id", cacheId);
            JSONObject bid = new JSONObject()
                    .put("id", bidId)
                    .put("impid", config.getFingerprint())
                    .put("price", price)
                    .put("crid", StandIn.base(configId))
                    .put("w", size.getWidth())
                    .put("h", size.getHeight())
                    .put("adm", adm)
                    .put("ext", new JSONObject().put("prebid", new JSONObject().put("type", type).put("targeting", targeting)));
            JSONObject response = new JSONObject()
                    .put("id", UUID.randomUUID().toString())
                    .put("cur", "USD")
                    .put("seatbid", new JSONArray().put(new JSONObject().put("seat", bidder).put("bid", new JSONArray().put(bid))));
            return new BidResponse(response.toString());
        } catch (JSONException e) {
            LogUtil.error("Auction", "bid response: " + e.getMessage());
            return null;
        }
    }

    private static String html(String configId, String bidder) {
        String script = StandIn.has(configId, "mraid") ? "<script src=\"mraid.js\"></script>" : "";
        return "<html><head>" + script + "</head><body style=\"margin:0\"><div>" + escape(StandIn.base(configId))
                + " (" + escape(bidder) + ")</div></body></html>";
    }

    private static String vast(String configId, String bidder, String bidId) {
        int seconds = (int) Math.max(1, StandIn.number(configId, "duration", 5));
        return "<VAST version=\"4.0\"><Ad id=\"" + bidId + "\"><InLine><AdSystem>" + escape(bidder) + "</AdSystem><AdTitle>"
                + escape(StandIn.base(configId)) + "</AdTitle><Creatives><Creative><Linear><Duration>"
                + String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60)
                + "</Duration></Linear></Creative></Creatives></InLine></Ad></VAST>";
    }

    /** An OpenRTB native response holding the requested assets (same ids), filled from the config id. */
    private static JSONObject nativeAdm(String configId, String bidder, JSONObject request) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray assets = request.optJSONArray("assets");
        for (int i = 0; assets != null && i < assets.length(); i++) {
            JSONObject asset = assets.optJSONObject(i);
            if (asset == null) {
                continue;
            }
            JSONObject answer = new JSONObject().put("id", asset.optInt("id"));
            if (asset.has("title")) {
                answer.put("title", new JSONObject().put("text", StandIn.param(configId, "title", StandIn.base(configId))));
            } else if (asset.has("img")) {
                int imgType = asset.optJSONObject("img").optInt("type");
                String url = StandIn.param(configId, imgType == 1 ? "icon" : "image", "");
                if (url.isEmpty()) {
                    continue;
                }
                answer.put("img", new JSONObject().put("type", imgType).put("url", url));
            } else if (asset.has("data")) {
                int dataType = asset.optJSONObject("data").optInt("type");
                String value;
                switch (dataType) {
                    case 1:
                        value = StandIn.param(configId, "sponsored", bidder);
                        break;
                    case 2:
                        value = StandIn.param(configId, "body", "");
                        break;
                    case 12:
                        value = StandIn.param(configId, "cta", "");
                        break;
                    default:
                        value = "";
                }
                if (value.isEmpty()) {
                    continue;
                }
                answer.put("data", new JSONObject().put("type", dataType).put("value", value));
            } else {
                continue;
            }
            out.put(answer);
        }
        return new JSONObject().put("ver", "1.2").put("assets", out).put("link", new JSONObject().put("url", ""));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
