package io.weldero.mobile.core.utils;

import kotlin.Lazy;
import kotlin.LazyKt;

    /**
     * EN: Lazily detects the host framework and pairs it with the SDK version.
     * VI: Phát hiện framework chủ (lazy) và ghép với phiên bản SDK.
     */
    public abstract class PlatformInfo {
        
        /**
         * Detection runs once, on first access to platformName. Later reads reuse the cached
         * string.
         */
        public final static Lazy<String> platformName = LazyKt.lazy(PlatformInfo::detectPlatform);
        
        /**
         * EN: Probes for Unity, Flutter and React Native classes, falling back to plain Android.
         * VI: Kiểm tra các lớp của Unity, Flutter và React Native, mặc định là Android.
         *
         * @return The platform name followed by the SDK version.
         */
        public final static String detectPlatform() {
            // Probe order decides ties. An app bundling both Unity and Flutter reports "unity".
            StringBuilder builder = new StringBuilder();
            String platform;
            try {
                Class.forName("com.unity3d.player.UnityPlayer");
                platform = "unity";
            } catch (Throwable e) {
                try {
                    Class.forName("io.flutter.embedding.engine.FlutterEngine");
                    platform = "flutter";
                } catch (Throwable e1) {
                    try {
                        Class.forName("com.facebook.react.bridge.ReactContext");
                        platform = "react-native";
                    } catch (Throwable e2) {
                        platform = "android";
                    }
                }
            }
            // The fixed suffix is appended to every result. A Flutter host yields "flutter-1.6.2".
            return builder.append(platform).append("-1.6.2").toString();
        }
    }
