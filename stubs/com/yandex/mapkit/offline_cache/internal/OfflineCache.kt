// Stand-in for Yandex MapKit's offline cache, a map engine that is not here: the download job logs its call.
package com.yandex.mapkit.offline_cache.internal

import android.util.Log

class BackgroundDownloadInitializer

class BackgroundDownloadJob {
    companion object { @JvmStatic fun a(initializer: BackgroundDownloadInitializer) { Log.i("BackgroundDownloadJob", "a $initializer") } }
}
