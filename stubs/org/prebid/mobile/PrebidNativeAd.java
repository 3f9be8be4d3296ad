// Stand-in for Prebid Mobile (PrebidNativeAd): a native ad read back from the cache (OpenRTB native response).
package org.prebid.mobile;

import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PrebidNativeAd {

    private static final int IMAGE_ICON = 1;
    private static final int IMAGE_MAIN = 3;
    private static final int DATA_SPONSORED = 1;
    private static final int DATA_DESC = 2;
    private static final int DATA_CTA = 12;

    private final String cacheId;
    private String title = "";
    private final List<NativeImage> images = new ArrayList<>();
    private final List<NativeData> dataList = new ArrayList<>();
    private boolean impressionSent;

    private PrebidNativeAd(String cacheId) {
        this.cacheId = cacheId;
    }

    /** The ad cached under this id, or null when the id is unknown or its content is not a native response. */
    public static PrebidNativeAd create(String cacheId) {
        String content = CacheManager.get(cacheId);
        if (content == null) {
            LogUtil.error("PrebidNativeAd", "No cached ad for " + cacheId);
            return null;
        }
        try {
            JSONObject root = new JSONObject(content);
            JSONArray assets = root.optJSONArray("assets");
            if (assets == null) {
                return null;
            }
            PrebidNativeAd ad = new PrebidNativeAd(cacheId);
            for (int i = 0; i < assets.length(); i++) {
                JSONObject asset = assets.optJSONObject(i);
                if (asset == null) {
                    continue;
                }
                if (asset.optJSONObject("title") != null) {
                    ad.title = asset.optJSONObject("title").optString("text");
                } else if (asset.optJSONObject("img") != null) {
                    JSONObject img = asset.optJSONObject("img");
                    ad.images.add(new NativeImage(img.optInt("type"), img.optString("url", null)));
                } else if (asset.optJSONObject("data") != null) {
                    JSONObject data = asset.optJSONObject("data");
                    ad.dataList.add(new NativeData(data.optInt("type"), data.optString("value")));
                }
            }
            return ad;
        } catch (Exception e) {
            LogUtil.error("PrebidNativeAd", "Not a native response: " + e.getMessage());
            return null;
        }
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return data(DATA_DESC);
    }

    public String getSponsoredBy() {
        return data(DATA_SPONSORED);
    }

    public String getCallToAction() {
        return data(DATA_CTA);
    }

    public String getIconUrl() {
        return image(IMAGE_ICON);
    }

    public String getImageUrl() {
        return image(IMAGE_MAIN);
    }

    public List<NativeImage> getImages() {
        return images;
    }

    public List<NativeData> getDataList() {
        return dataList;
    }

    /**
     * Clicks on the clickable views go to the listener; the impression is reported once, after registration.
     * False without a container.
     */
    public boolean registerView(View container, List<View> viewList, PrebidNativeAdEventListener listener) {
        if (container == null) {
            return false;
        }
        if (viewList != null) {
            for (View view : viewList) {
                if (view != null) {
                    view.setOnClickListener(v -> {
                        if (listener != null) {
                            listener.onAdClicked();
                        }
                    });
                }
            }
        }
        // The impression fires at registration, whether or not the container is on screen, where
        // the library waits until its visibility tracking sees the container on screen.
        if (!impressionSent) {
            impressionSent = true;
            StandIn.post(() -> {
                if (listener != null) {
                    listener.onAdImpression();
                }
            });
        }
        return true;
    }

    private String data(int type) {
        for (NativeData data : dataList) {
            if (data.getType() == type && data.getValue() != null) {
                return data.getValue();
            }
        }
        return "";
    }

    private String image(int type) {
        for (NativeImage image : images) {
            if (image.getType() == type && image.getUrl() != null) {
                return image.getUrl();
            }
        }
        return "";
    }
}
