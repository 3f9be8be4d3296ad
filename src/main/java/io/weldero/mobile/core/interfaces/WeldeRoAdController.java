/*
 * Defines the contract callers use to check, load and show ad placements. Callers either pass a
 * Context with an optional container and listeners, or pass a prepared AdRequest. The loadAndShow
 * overloads combine both steps in one call. Listener and ViewGroup parameters marked @Nullable may
 * be left out. The interface does not fix the order of calls or how the shorter overloads fill in
 * their missing arguments.
 */
package io.weldero.mobile.core.interfaces;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import io.weldero.mobile.core.base.AdRequest;

/**
 * [CLASS-DESC-START]
 *
 * EN: Primary façade exposing the ad lifecycle to client code.
 * VI: Façade chính, cho phép mã client điều khiển lifecycle của quảng
 * cáo.
 *
 * [CLASS-DESC-END]
 */
@Keep
public interface WeldeRoAdController {

    /**
     * Declares InterruptedException, so an implementation may block the calling thread while
     * checking a placement, and callers must handle being interrupted.
     */
    public abstract boolean isReady(String placement) throws InterruptedException;

    public abstract void load(Context context, String placement, @Nullable
    AdLoaderListener listener);

    public abstract void load(Context context, String placement);

    /**
     * This is the Context-free form, where the AdRequest carries whatever the load needs; the show
     * and loadAndShow methods have matching AdRequest forms.
     */
    public abstract void load(String placement, AdRequest adRequest);

    public abstract void show(Context context, String placement, @Nullable
    ViewGroup viewGroup, @Nullable
    AdShowedListener listener);

    public abstract void show(Context context, String placement);

    public abstract void show(String placement, AdRequest adRequest);

    public abstract void show(Context context, String placement, @Nullable
    ViewGroup viewGroup);

    /**
     * The only overload that takes a load listener and a show listener together, so a caller can
     * follow both steps of a single combined call.
     */
    public abstract void loadAndShow(Context context, String placement, @Nullable
    ViewGroup viewGroup, @Nullable
    AdLoaderListener loadListener, @Nullable
    AdShowedListener showListener);

    public abstract void loadAndShow(Context context, String placement, @Nullable
    ViewGroup viewGroup);

    public abstract void loadAndShow(Context context, String placement);

    public abstract void loadAndShow(String placement, AdRequest adRequest);
}
