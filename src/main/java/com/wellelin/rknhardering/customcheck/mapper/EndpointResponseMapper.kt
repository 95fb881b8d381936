package com.wellelin.rknhardering.customcheck.mapper

import com.wellelin.rknhardering.ScanExecutionContext
import com.wellelin.rknhardering.customcheck.ResponseMapping
import com.wellelin.rknhardering.customcheck.ResponseType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import java.util.concurrent.TimeUnit

/**
 * Reads the user's own endpoints: fetches a body and picks fields out of it by the endpoint's
 * mapping. The fetch uses the system resolver, as the editor's test of the URL did.
 */
object EndpointResponseMapper {

    data class TestResult(
        val success: Boolean,
        val rawBody: String?,
        val error: String?,
    )

    /** A GET of url; a non-2xx answer fails but keeps its body, for the editor to show. */
    suspend fun testEndpoint(url: String, timeoutMs: Int): TestResult = withContext(Dispatchers.IO) {
        try {
            val client = OkHttpClient.Builder().callTimeout(timeoutMs.toLong(), TimeUnit.MILLISECONDS).build()
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                val body = response.body?.string()
                TestResult(response.isSuccessful, body, if (response.isSuccessful) null else "HTTP ${response.code}")
            }
        } catch (e: Exception) {
            ScanExecutionContext.currentOrDefault().throwIfCancelled(e)
            TestResult(false, null, e.message ?: e.javaClass.simpleName)
        }
    }

    /**
     * A plain-text body is the IP itself (its first line). A JSON body is read at the field's
     * mapped dotted path ("data.0.ip" indexes arrays), or else under the field's usual keys at any
     * depth. Null when the value is missing or blank.
     */
    fun extractField(body: String, mapping: ResponseMapping, field: MappingField): String? {
        if (mapping.responseType == ResponseType.PLAIN_TEXT) {
            return if (field == MappingField.IP) body.trim().lineSequence().firstOrNull()?.trim()?.ifEmpty { null } else null
        }
        val root = runCatching { JSONTokener(body).nextValue() }.getOrNull() ?: return null
        val value = mapping.fieldPaths[field]?.let { path -> valueAt(root, path.split('.')) }
            ?: field.defaultKeys.firstNotNullOfOrNull { key -> find(root, key) }
        return value?.takeUnless { it == JSONObject.NULL }?.toString()?.trim()?.ifEmpty { null }
    }

    private fun valueAt(node: Any?, path: List<String>): Any? = path.fold(node) { current, key ->
        when (current) {
            is JSONObject -> current.opt(key)
            is JSONArray -> key.toIntOrNull()?.let(current::opt)
            else -> null
        }
    }

    /** Depth-first; an object's own key wins over the same key in its children. */
    private fun find(node: Any?, key: String): Any? = when (node) {
        is JSONObject -> node.opt(key)?.takeUnless { it is JSONObject || it is JSONArray }
            ?: node.keys().asSequence().firstNotNullOfOrNull { find(node.opt(it), key) }
        is JSONArray -> (0 until node.length()).firstNotNullOfOrNull { find(node.opt(it), key) }
        else -> null
    }
}
