// Stand-in for Google IMA (AdsLoader): resolves a VAST (tag URL fetched over HTTP off the main thread, or inline) to its media file.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * requestAds reads the VAST: the ad tag URL is fetched on a background thread (Wrapper VASTAdTagURIs are followed,
 * up to 5), an inline response is parsed at once. Each AdsLoadedListener then gets, on the main looper, an
 * AdsManager for the chosen MediaFile (video/mp4 first, else the first one). When there is no VAST, no MediaFile or
 * the fetch fails, the AdsManager reports an AdErrorEvent on init instead of LOADED.
 */
public final class AdsLoader {
    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }

    private static final int MAX_WRAPPERS = 5;

    private final AdDisplayContainer container;
    private final List<AdsLoadedListener> listeners = new CopyOnWriteArrayList<>();

    AdsLoader(AdDisplayContainer container) {
        this.container = container;
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        listeners.add(listener);
    }

    public void requestAds(AdsRequest request) {
        String tagUrl = request.getAdTagUrl();
        String response = request.getAdsResponse();
        if (tagUrl != null && !tagUrl.isEmpty()) {
            background(() -> deliver(fromUrl(tagUrl, 0)));
        } else if (response != null && !response.isEmpty()) {
            Vast vast = parse(response);
            if (vast.wrapperUri != null) {
                background(() -> deliver(fromUrl(vast.wrapperUri, 1)));
            } else {
                deliver(vast);
            }
        } else {
            deliver(Vast.failed("The ads request has neither an ad tag URL nor an ads response."));
        }
    }

    /**
     * An AdsManager is always delivered here, even when the request failed, and it reports the
     * error from init; in IMA a failed request goes to the AdsLoader's own AdErrorListeners and no
     * AdsManager is made, and this stub has no addAdErrorListener on the loader at all.
     */
    private void deliver(Vast vast) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdsManager manager = new AdsManager(container.getPlayer(), vast.mediaUrl, vast.error);
            for (AdsLoadedListener listener : listeners) {
                listener.onAdsManagerLoaded(new AdsManagerLoadedEvent(manager));
            }
        });
    }

    private static void background(Runnable task) {
        Thread thread = new Thread(task, "ima-vast-fetch");
        thread.setDaemon(true);
        thread.start();
    }

    private static Vast fromUrl(String url, int wrapperDepth) {
        String next = url;
        for (int depth = wrapperDepth; depth <= MAX_WRAPPERS; depth++) {
            String xml;
            try {
                xml = fetch(next);
            } catch (IOException e) {
                return Vast.failed("The VAST could not be fetched from " + next + ": " + e.getMessage());
            }
            Vast vast = parse(xml);
            if (vast.wrapperUri == null) return vast;
            next = vast.wrapperUri;
        }
        return Vast.failed("More than " + MAX_WRAPPERS + " VAST wrappers.");
    }

    private static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10_000);
            connection.setReadTimeout(10_000);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) throw new IOException("HTTP " + code);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }

    /** The MediaFile to play, or the wrapper's VASTAdTagURI to follow, or why there is neither. */
    private static Vast parse(String xml) {
        // Only MediaFile and VASTAdTagURI elements are read; Impression and tracking URLs are
        // skipped, so nothing is reported back to the ad server, whereas IMA pings those URLs as
        // the ad plays.
        String firstMedia = null;
        String mp4Media = null;
        String wrapperUri = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            boolean root = true;
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event != XmlPullParser.START_TAG) continue;
                String name = parser.getName();
                if (root) {
                    if (!"VAST".equals(name)) return Vast.failed("Not a VAST document (root <" + name + ">).");
                    root = false;
                } else if ("MediaFile".equals(name)) {
                    String type = parser.getAttributeValue(null, "type");
                    String url = parser.nextText().trim();
                    if (url.isEmpty()) continue;
                    if (firstMedia == null) firstMedia = url;
                    if (mp4Media == null && "video/mp4".equalsIgnoreCase(type)) mp4Media = url;
                } else if ("VASTAdTagURI".equals(name) && wrapperUri == null) {
                    String uri = parser.nextText().trim();
                    if (!uri.isEmpty()) wrapperUri = uri;
                }
            }
            if (root) return Vast.failed("Not a VAST document (empty).");
        } catch (XmlPullParserException | IOException e) {
            return Vast.failed("The VAST could not be parsed: " + e.getMessage());
        }
        if (mp4Media != null) return new Vast(mp4Media, null, null);
        if (firstMedia != null) return new Vast(firstMedia, null, null);
        if (wrapperUri != null) return new Vast(null, wrapperUri, null);
        return Vast.failed("The VAST names no MediaFile.");
    }

    private static final class Vast {
        final String mediaUrl;
        final String wrapperUri;
        final String error;

        Vast(String mediaUrl, String wrapperUri, String error) {
            this.mediaUrl = mediaUrl;
            this.wrapperUri = wrapperUri;
            this.error = error;
        }

        static Vast failed(String error) {
            return new Vast(null, null, error);
        }
    }
}
