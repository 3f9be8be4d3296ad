// Stand-in for Prebid Mobile (customised build: CustomAdInterstitial): the HTML interstitial InterstitialAdActivity shows.
package org.prebid.mobile.api.rendering.interstitial;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.prebid.mobile.api.rendering.CustomInterstitialView;
import org.prebid.mobile.rendering.interstitial.DialogEventListener;
import org.prebid.mobile.rendering.utils.broadcasts.ScreenStateReceiver;
import org.prebid.mobile.rendering.views.interstitial.InterstitialManager;
import org.prebid.mobile.rendering.views.webview.WebViewBase;

/**
 * Moves the creative web view into its display view, with a close button that calls the manager's
 * interstitialClosed(webView). On screen: manager.interstitialDialogShown and SHOWN to the dialog listener (the
 * CustomInterstitialView); a tap on the creative: CLICKED.
 */
public class CustomAdInterstitial extends FrameLayout {

    private final WebViewBase webView;
    private final InterstitialManager interstitialManager;
    private final ScreenStateReceiver broadcastReceiver = new ScreenStateReceiver();
    private final TextView closeButton;
    private View displayView;
    private DialogEventListener dialogListener;

    public CustomAdInterstitial(Context context, WebViewBase webView, CustomInterstitialView container,
                                InterstitialManager interstitialManager) {
        super(context);
        this.webView = webView;
        this.interstitialManager = interstitialManager;
        this.dialogListener = container;
        webView.detachFromParent();
        FrameLayout display = new FrameLayout(context);
        display.addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(display, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        displayView = display;
        webView.setOnClickListener(v -> {
            if (dialogListener != null) {
                dialogListener.onEvent(DialogEventListener.EventType.CLICKED);
            }
        });
        closeButton = CloseButton.create(context);
        closeButton.setOnClickListener(v -> interstitialManager.interstitialClosed(webView));
        addView(closeButton);
        broadcastReceiver.register(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        interstitialManager.interstitialDialogShown(this);
        if (dialogListener != null) {
            dialogListener.onEvent(DialogEventListener.EventType.SHOWN);
        }
    }

    public WebViewBase getWebView() {
        return webView;
    }

    public View getDisplayView() {
        return displayView;
    }

    public DialogEventListener getDialogListener() {
        return dialogListener;
    }

    public ScreenStateReceiver getBroadcastReceiver() {
        return broadcastReceiver;
    }

}
