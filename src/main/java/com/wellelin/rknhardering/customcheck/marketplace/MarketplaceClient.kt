package com.wellelin.rknhardering.customcheck.marketplace

import android.content.Context
import com.google.gson.Gson
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Reads the catalog of published profiles from the project's marketplace.
 */
object MarketplaceClient {
    const val CATALOG_URL = "https://marketplace.docs.example/catalog.json"

    data class Catalog(val entries: List<MarketplaceEntry>)

    private val client = OkHttpClient()

    /** Fetches off the main thread, so screens call it from their own coroutines; throws when it fails. */
    @Suppress("UNUSED_PARAMETER")
    suspend fun fetchCatalog(context: Context): Catalog = withContext(Dispatchers.IO) {
        client.newCall(Request.Builder().url(CATALOG_URL).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            Gson().fromJson(response.body!!.string(), Catalog::class.java)
        }
    }
}
