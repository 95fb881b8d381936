/*
 * Row helpers shared by the app's native library files: an answer is an array of rows, built with add() and handed to
 * the JVM with to_java(). Beta rows are "beta_v1" then U+001F-separated key=value fields (probe/BetaProbeRowParser.kt).
 */
#ifndef NATIVE_ROWS_H
#define NATIVE_ROWS_H
#include <jni.h>
#include <sys/types.h>
#include <linux/netlink.h>

#define FN(name) Java_com_wellelin_rknhardering_probe_NativeSignsBridge_##name
#define MAX_ROWS 512
#define ROW 512
/* The beta rows' field separator, kept a literal of its own so that no field name is read as part of the escape. */
#define US "\x1f"
#define BETA_ROW(check) "beta_v1" US "check=" check US "status="

typedef struct { char *rows[MAX_ROWS]; int count; } Rows;

/* Shared by the library's files, exported to no one else. */
#pragma GCC visibility push(hidden)

void add(Rows *r, const char *fmt, ...) __attribute__((format(printf, 2, 3)));
jobjectArray to_java(JNIEnv *env, Rows *r);
int cancelled(JNIEnv *env, jobject signal);
ssize_t read_file(const char *path, char *buf, size_t max);
int vpn_like(const char *name);
/* A row carrying only its status, for a check that could not run. */
void beta_status(Rows *r, const char *check, const char *status);
/* The status a refused call answers: permission_denied, unsupported or error. */
const char *errno_status(int error);
/* Sends one netlink request and hands each answer message to on_message; 0, or the kernel's or the socket's -errno. */
int netlink_request(int protocol, void *request, size_t length, void (*on_message)(struct nlmsghdr *, void *), void *context);
/* Appends one attribute to a netlink request built in a buffer with room for it. */
void put_attr(struct nlmsghdr *h, int type, const void *data, int length);
#pragma GCC visibility pop
#endif
