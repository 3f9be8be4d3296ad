/*
 * One-method callback; @Keep keeps shrinkers from removing or renaming it.
 */
package io.weldero.mobile.core.interfaces

import androidx.annotation.Keep

@Keep
public interface AppDeActiveListener {
    public fun onAppDeActive()
}
