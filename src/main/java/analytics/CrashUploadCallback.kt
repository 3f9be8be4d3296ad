/*
 * Deletes an uploaded crash file once the server accepts it; on failure the file stays on disk for
 * the next upload pass.
 */
package analytics

import io.weldero.mobile.core.utils.LogUtils
import java.io.File

class CrashUploadCallback(private val file: File) : ResultCallback {
    override fun onSuccess(response: String) {
        file.delete()
        LogUtils.d("[Crash] uploaded ${file.name}")
    }

    override fun onFailure(response: String) {
        LogUtils.d("[Crash] upload failed ${file.name}: $response")
    }
}
