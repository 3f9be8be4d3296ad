// Stand-in for Prebid Mobile (AdUnitConfiguration, with the customised impOrtbConfig): one ad unit's settings.
package org.prebid.mobile.configuration;

import org.prebid.mobile.AdSize;
import org.prebid.mobile.api.data.AdUnitFormat;
import org.prebid.mobile.api.data.VideoPlacementType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

public class AdUnitConfiguration {

    private final String fingerprint = UUID.randomUUID().toString();
    private final EnumSet<AdUnitFormat> adFormats = EnumSet.noneOf(AdUnitFormat.class);
    private final List<AdSize> sizes = new ArrayList<>();
    private final RewardManager rewardManager = new RewardManager();
    private String configId;
    private String impOrtbConfig;
    private VideoParameters videoParameters;
    private VideoPlacementType placementType;
    private boolean rewarded;
    private String screen;

    public String getFingerprint() {
        return fingerprint;
    }

    public String getConfigId() {
        return configId;
    }

    public void setConfigId(String configId) {
        this.configId = configId;
    }

    public String getImpOrtbConfig() {
        return impOrtbConfig;
    }

    public void setImpOrtbConfig(String impOrtbConfig) {
        this.impOrtbConfig = impOrtbConfig;
    }

    public EnumSet<AdUnitFormat> getAdFormats() {
        return adFormats;
    }

    public void setAdFormats(Collection<AdUnitFormat> formats) {
        adFormats.clear();
        if (formats != null) {
            adFormats.addAll(formats);
        }
        if (adFormats.contains(AdUnitFormat.VIDEO) && videoParameters == null) {
            videoParameters = new VideoParameters();
        }
    }

    public boolean isAdType(AdUnitFormat format) {
        return adFormats.contains(format);
    }

    public List<AdSize> getSizes() {
        return sizes;
    }

    public void addSize(AdSize size) {
        if (size != null) {
            sizes.add(size);
        }
    }

    public VideoParameters getVideoParameters() {
        return videoParameters;
    }

    public void setPlacementType(VideoPlacementType placementType) {
        this.placementType = placementType;
        if (placementType != null && videoParameters == null) {
            videoParameters = new VideoParameters();
            if (!sizes.isEmpty()) {
                videoParameters.setAdSize(sizes.get(0));
            }
        }
    }

    public VideoPlacementType getPlacementType() {
        return placementType;
    }

    public RewardManager getRewardManager() {
        return rewardManager;
    }

    public boolean isRewarded() {
        return rewarded;
    }

    public void setRewarded(boolean rewarded) {
        this.rewarded = rewarded;
    }

    public String getScreen() {
        return screen;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }
}
