/*
 * Records uncaught exceptions as JSON files in an app-private folder and uploads them on a later
 * start. install puts a chaining default handler in place, and that handler calls writeCrashReport
 * synchronously on the crashing thread. install then queues reportSession on the single-thread
 * executor. reportSession queues one session metric and then one upload task per buffered file on
 * that same executor, so they run one after another in queue order. Files stay on disk until
 * CrashUploadCallback deletes them after a successful upload.
 */
package analytics

import android.content.Context
import io.weldero.mobile.core.api.WeldeRoAd
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.core.utils.PlatformInfo
import io.weldero.mobile.core.utils.Utils
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

object CrashReporter {

    private const val MAX_STACK_CHARS = 12_000
    private const val MAX_BUFFERED_CRASH_FILES = 10

    val installed = AtomicBoolean(false)
    val executor = Executors.newSingleThreadExecutor()

    @Volatile
    var crashDir: File? = null

    fun install(context: Context) {
        // Only the first call proceeds. Later calls return without touching the handler or the
        // folder, so the handler is never wrapped twice.
        if (!installed.compareAndSet(false, true)) return

        val dir = File(context.applicationContext.filesDir, "weldero_crashes")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        crashDir = dir

        // The handler in place before install is captured so that handleUncaught can pass every
        // crash on to it after writing the report.
        val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            handleUncaught(previousHandler, thread, throwable)
        }


        executor.execute {
            reportSession()
        }


    }

    fun handleUncaught(
        previousHandler: Thread.UncaughtExceptionHandler?,
        thread: Thread,
        throwable: Throwable
    ) {
        try {
            writeCrashReport(thread, throwable)
        } catch (_: Throwable) {
            // Ignored so that the previous handler still runs
        }
        previousHandler?.uncaughtException(thread, throwable)
    }

    fun writeCrashReport(thread: Thread, throwable: Throwable) {
        // If install has not set the folder, nothing is written.
        val dir = crashDir ?: return

        val files = dir.listFiles()
        if (files != null) {
            val sorted = files.sortedWith(FileNameComparator())
            // Deletes all but the last nine files in FileNameComparator order, so that with the
            // new file at most ten remain; for 12 files, the first 3 in that order are deleted.
            val toDrop = sorted.dropLast(MAX_BUFFERED_CRASH_FILES - 1)
            for (file in toDrop) {
                file.delete()
            }
        }

        val stack = StringWriter().use { sw ->
            throwable.printStackTrace(PrintWriter(sw))
            sw.toString()
        }.take(MAX_STACK_CHARS)

        val params = JSONObject().apply {
            put("metric", "app_crash")
            put("appId", WeldeRoAd.key)
            put("appVersion", WeldeRoAd.appVersion)
            put("platform", "Android")
            put("device", WeldeRoAd.device)
            put("country", Utils.GEO)
            put("sdkVersion", PlatformInfo.platformName.value)
            put("crashAt", System.currentTimeMillis())
            put("thread", thread.name)
            put("exception", throwable.javaClass.name)
            put("message", throwable.message.orEmpty())
            put("stackTrace", stack)
            // True when the package prefix appears anywhere in the kept trace text, which includes
            // cause and message lines.
            put(
                "isSdkCrash",
                stack.contains("io.weldero")
            )
            put("recentLogs", JSONArray(LogUtils.recentBreadcrumbs(60)))
        }

        LogUtils.d("crash : $params")
        // The name carries the write time in milliseconds, and the file is written on the crashing
        // thread before the previous handler runs.
        val file = File(dir, "crash_${System.currentTimeMillis()}.json")
        file.writeText(params.toString())
    }

    fun reportSession() {
        val params = JSONObject().apply {
            put("metric", "app_session")
            put("appId", WeldeRoAd.key)
            put("appVersion", WeldeRoAd.appVersion)
            put("platform", "Android")
            put("device", WeldeRoAd.device)
            put("country", Utils.GEO)
            put("sdkVersion", PlatformInfo.platformName.value)
            put("startAt", System.currentTimeMillis())
        }
        LogUtils.d("reportSession : $params")
        // When called from install, this method is already running on the executor thread, so this
        // task and the uploads below run only after it returns.
        executor.execute(ReportTask(data = params.toString(), endpoint = ReportEndpoint.REPORTS))

        crashDir?.listFiles()?.let { files ->
            files.sortedWith(FileNameSortComparator())
                .forEach { file ->
                    val content = runCatching { file.readText() }.getOrNull()
                    // Empty or unreadable files are deleted without being uploaded.
                    if (content.isNullOrBlank()) {
                        file.delete()
                        return@forEach
                    }
                    executor.execute(
                        ReportTask(
                            data = content,
                            callback = CrashUploadCallback(file),
                            endpoint = ReportEndpoint.APP_METRIC
                        )
                    )
                }
        }
    }
}
