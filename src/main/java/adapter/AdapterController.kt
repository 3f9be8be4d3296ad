package adapter

import admob.LogMessages
import admodel.AdError
import adloader.InitResultCallback
import adloader.NetworkInitErrorHandler
import android.os.SystemClock
import app.init.InitGate
import app.networks.AdNetwork
import app.networks.NetworkLists
import io.weldero.mobile.core.adapter.WelderoAdapterConfig
import io.weldero.mobile.core.adapter.WelderoAdapterFactory
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.utils.LogUtils
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.locks.ReentrantLock

/**
 * The AdapterController initializes all adapters in one single place.
 *
 * Every adapter is initialized on its own, so a single failing adapter does not stop the others.
 *
 * Note that it doesn't throw an error on failure; errors are collected and handed to the completion handler.
 */
internal object AdapterController {

    // Initialized adapters, mapped by their AdNetwork.
    val adapters = LinkedHashMap<AdNetwork, WelderoAdapterFactory>()


    // Initializes all given networks and informs the caller when every network has been initialized
    fun initialize(
        networks: List<AdNetwork>,
        config: WelderoAdapterConfig,
        initializationCompletionHandler: (List<AdError>) -> Unit,
        initCallback: NetworkInitErrorHandler?
    ) {
        val errors = mutableListOf<AdError>()
        // A lock to make sure the errors array can be appended in a safe way when done from multiple initialization calls
        val lock = ReentrantLock()
        // One count per network. Every path below must count down exactly once, or the waiting
        // thread never finishes. With an empty list the count is zero, so the handler runs at once
        // with no errors.
        val latch = CountDownLatch(networks.size)

        val initControllerStart = SystemClock.elapsedRealtime()
        LogUtils.d("[Perf]", "AdapterController.initialize start for ${networks.size} networks")
        for (adNetworkType in networks) {

            // Build the full class name of the network's adapter factory
            val fullPathOfClass = if (NetworkLists.fallbackNetworks.contains(adNetworkType)) {
                // Fallback networks build the path from adapterName. For example, adapterName
                // "Xyz" gives "io.weldero.xyz.adapter.WeldeRoXyzAdapter".
                val adnetworkName =
                    adNetworkType.adapterName.lowercase(Locale.ROOT)
                val adapterFolder = "io.weldero.$adnetworkName.adapter"

                val className = "WeldeRo${
                    adNetworkType.adapterName.replaceFirstChar {
                        it.uppercase(Locale.ROOT)
                    }
                }Adapter"

                LogUtils.d("generatePathOfAdapterOptional .... ${adNetworkType.adapterName}")
                "$adapterFolder.$className"
            } else {
                // Other networks use the enum name: the folder part is lowercased, but the class
                // part only has its first char uppercased. For example, "abc" gives
                // "io.weldero.mobile.adapter.abc.WeldeRoAbcAdapter", while "ABC" gives folder
                // "abc" and class "WeldeRoABCAdapter".
                val adnetworkName = adNetworkType.name.lowercase(Locale.ROOT)

                val adapterFolder = "io.weldero.mobile.adapter.$adnetworkName"

                val className = "WeldeRo${
                    adNetworkType.name.replaceFirstChar {
                        it.uppercase(Locale.ROOT)
                    }
                }Adapter"
                "$adapterFolder.$className"
            }

            LogMessages.logMessage("fullPathOfClass : ", fullPathOfClass, LogUtils)

            var adapterFactory: WelderoAdapterFactory? = null

            try {
                // A missing class or one that isn't a WelderoAdapterFactory throws here. The catch
                // below turns that into a NO_INIT error instead of stopping the loop.
                val aClass = Class.forName(fullPathOfClass).asSubclass(WelderoAdapterFactory::class.java)

                // The adapter class must declare a constructor taking exactly one
                // WelderoAdapterConfig.
                val constructor = aClass.getDeclaredConstructor(
                    WelderoAdapterConfig::class.java
                )

                adapterFactory = constructor.newInstance(config)

                LogUtils.d("ads $aClass with factory $adapterFactory")


            } catch (e: Exception) {
                e.printStackTrace()
                adapterFactory = null
            }

            if (adapterFactory == null) {
                // The adapter couldn't be found!
                val error =
                    AdError(
                        "${adNetworkType.name.lowercase(Locale.ROOT).replaceFirstChar {
                            it.uppercase(Locale.ROOT)
                        }}'s adapter not found",
                        ErrorCode.NO_INIT
                    )
                // Adapter init callbacks may append from other threads, so every write to errors
                // goes through the lock.
                lock.lock()
                try {
                    errors.add(error)
                } finally {
                    lock.unlock()
                }

                initCallback?.onNetworkError(adNetworkType, error)
                latch.countDown()
                // Counted down before skipping, so a missing adapter still lets the latch reach
                // zero.
                continue
            }
            // Holds every constructed factory, including ones whose initialize later reports
            // failure.
            adapters[adNetworkType] = adapterFactory

            // Actually initialize every adapter
            val adapterInitStart = SystemClock.elapsedRealtime()
            LogUtils.d("[Perf]", "Adapter $adNetworkType initialize() started")
            // The callback may run on any thread. Each adapter must call it exactly once for the
            // latch count to stay correct.
            adapterFactory.initialize { isSuccess ->
                val adapterInitEnd = SystemClock.elapsedRealtime()
                LogUtils.d(
                    "[Perf]",
                    "Adapter $adNetworkType initialize() completed in ${adapterInitEnd - adapterInitStart} ms"
                )
                if (!isSuccess) {
                    val error = AdError(
                        "${
                            adNetworkType.name.lowercase(Locale.ROOT).replaceFirstChar {
                                it.uppercase(Locale.ROOT)
                            }
                        }'s adapter initialization failed",
                        ErrorCode.INIT_ERROR
                    )
                    lock.lock()
                    try {
                        errors.add(error)
                    } finally {
                        lock.unlock()
                    }
                    initCallback?.onNetworkError(adNetworkType, error)
                } else if (initCallback != null) {
                    // Record the network as initialized and register the ready callback
                    InitGate.completedSources.add(adNetworkType)
                    InitGate.whenReady(InitResultCallback(initCallback.ad))
                    LogUtils.d("[Adapter]", "AdapterController.initialize server success $adNetworkType")
                }

                // Counted on both success and failure.
                latch.countDown()
            }
        }
        // Call the completionHandler when all adapters have been initialized
        // Wait on a dedicated thread so the calling thread is not blocked
        Thread {
            // Blocks this thread until every adapter has reported back.
            latch.await()
            val initControllerEnd = SystemClock.elapsedRealtime()
            LogUtils.d(
                "[Perf]",
                "AdapterController.initialize completed in ${initControllerEnd - initControllerStart} ms for ${networks.size} networks"
            )
            // Runs on this background thread, not the caller's. The list mixes NO_INIT and
            // INIT_ERROR entries.
            initializationCompletionHandler(errors)
        }.start()
    }

    // Initializes the networks again with the server's config; the completion gets the networks
    // that have an adapter
    fun initializeWithServerConfig(
        networks: List<AdNetwork>,
        config: WelderoAdapterConfig,
        onCompleted: (List<AdNetwork>) -> Unit,
        initCallback: NetworkInitErrorHandler?
    ) {
        initialize(networks, config, { onCompleted(networks.filter { adapters.containsKey(it) }) }, initCallback)
    }
}
