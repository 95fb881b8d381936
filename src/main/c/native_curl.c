/*
 * The TUN probe's curl-compatible fetch: one GET with libcurl, its socket bound to a network
 * device by name (SO_BINDTODEVICE), the URL's host dialled at the address the scan's resolver gave,
 * the server checked against the given CA bundle (libcurl's own default when none).
 * Loaded with native_signs.c as the one app library.
 */
#include <jni.h>
#include <curl/curl.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_BODY 4096

typedef struct { char data[MAX_BODY]; size_t len; } Body;

static size_t on_body(char *ptr, size_t size, size_t nmemb, void *userdata) {
    Body *b = userdata;
    size_t n = size * nmemb, room = MAX_BODY - 1 - b->len;
    memcpy(b->data + b->len, ptr, n < room ? n : room);
    b->len += n < room ? n : room;
    return n;
}

static void throw_io(JNIEnv *env, const char *message) {
    jclass cls = (*env)->FindClass(env, "java/io/IOException");
    if (cls) (*env)->ThrowNew(env, cls, message);
}

/* The body of url's answer; an IOException with curl's or the status's message otherwise. */
JNIEXPORT jstring JNICALL Java_com_wellelin_rknhardering_probe_NativeCurlBridge_nativeCurlFetch(
    JNIEnv *env, jobject self, jstring jurl, jstring jinterface, jstring jresolve, jstring jca, jint timeout_ms) {
    const char *url = (*env)->GetStringUTFChars(env, jurl, NULL);
    const char *iface = jinterface ? (*env)->GetStringUTFChars(env, jinterface, NULL) : NULL;
    const char *resolve = jresolve ? (*env)->GetStringUTFChars(env, jresolve, NULL) : NULL;
    const char *ca = jca ? (*env)->GetStringUTFChars(env, jca, NULL) : NULL;
    char device[96], error[CURL_ERROR_SIZE] = "";
    Body body = {{0}, 0};
    struct curl_slist *resolves = resolve ? curl_slist_append(NULL, resolve) : NULL;
    CURL *curl = curl_easy_init();
    CURLcode code = CURLE_FAILED_INIT;
    long status = 0;
    if (curl) {
        curl_easy_setopt(curl, CURLOPT_URL, url);
        curl_easy_setopt(curl, CURLOPT_ERRORBUFFER, error);
        curl_easy_setopt(curl, CURLOPT_TIMEOUT_MS, (long) timeout_ms);
        curl_easy_setopt(curl, CURLOPT_NOSIGNAL, 1L);
        curl_easy_setopt(curl, CURLOPT_WRITEFUNCTION, on_body);
        curl_easy_setopt(curl, CURLOPT_WRITEDATA, &body);
        if (iface) {
            snprintf(device, sizeof device, "if!%s", iface);
            curl_easy_setopt(curl, CURLOPT_INTERFACE, device);
        }
        if (resolves) curl_easy_setopt(curl, CURLOPT_RESOLVE, resolves);
        if (ca) curl_easy_setopt(curl, CURLOPT_CAINFO, ca);
        code = curl_easy_perform(curl);
        curl_easy_getinfo(curl, CURLINFO_RESPONSE_CODE, &status);
        curl_easy_cleanup(curl);
    }
    curl_slist_free_all(resolves);
    (*env)->ReleaseStringUTFChars(env, jurl, url);
    if (iface) (*env)->ReleaseStringUTFChars(env, jinterface, iface);
    if (resolve) (*env)->ReleaseStringUTFChars(env, jresolve, resolve);
    if (ca) (*env)->ReleaseStringUTFChars(env, jca, ca);
    if (code != CURLE_OK) {
        throw_io(env, error[0] ? error : curl_easy_strerror(code));
        return NULL;
    }
    if (status < 200 || status >= 300) {
        snprintf(error, sizeof error, "HTTP %ld", status);
        throw_io(env, error);
        return NULL;
    }
    return (*env)->NewStringUTF(env, body.data);
}
