package app.fetch

import app.config.FetchResult
import app.network.ApiClient
import kotlinx.coroutines.yield

object MirrorFetcher {
    // Asks each mirror (a backend address, with path appended) for the config and gives the first answer.
    suspend fun fetchFromMirrors(path: String, mirrors: List<String>?): FetchResult? {
        // Java callers drop the return value and wait for resumeWith, so the work always runs after a suspension
        // on the caller's dispatcher.
        yield()
        // A null or empty list gives null, and only after the yield.
        if (mirrors.isNullOrEmpty()) return null
        // Mirror plus path forms each route, and fetchConfig then adds /config. The result is not
        // cached, and the start address is not asked.
        return ApiClient.getInstance().fetchConfig(mirrors.map { it + path }.toTypedArray(), false, false)
    }
}
