/*
 * A suspending task that loads the device list for the init object's publisher id; GetInitAdTask
 * launches it on the ad's background scope.
 */
package adloader

import admodel.InitObject
import android.content.Context
import io.weldero.mobile.core.utils.Utils

class LoadDeviceListTask(
    private val context: Context,
    private val initObj: InitObject
) {

    suspend fun run() {
        val pub = initObj.publisherId
        Utils.loadListDevice(context, pub)
    }
}
