/*
 * Stores SaveListMap's entry for path as a string under that key.
 */
package io.weldero.mobile.core.utils

suspend fun saveAdMap(path: String) {
    PrefsHelper.saveString(path, Utils.mapToString(SaveListMap.getMap(path)))
}
