/*
 * The app's native library behind probe/NativeSignsBridge.kt. Each function reads the kernel's own view (getifaddrs,
 * rtnetlink, sock_diag, /proc, /sys, dladdr) and answers an array of tab-separated rows that NativeInterfaceProbe and
 * the checkers parse. What only Android has (system properties, netd) answers no rows. The beta* natives are in
 * native_beta.c and native_privileged.c.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <dirent.h>
#include <dlfcn.h>
#include <errno.h>
#include <fcntl.h>
#include <ifaddrs.h>
#include <net/if.h>
#include <netinet/in.h>
#include <arpa/inet.h>
#include <linux/netlink.h>
#include <linux/rtnetlink.h>
#include <linux/sock_diag.h>
#include <linux/inet_diag.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/stat.h>
#include <sys/syscall.h>
#include <unistd.h>
#include "native_rows.h"

void add(Rows *r, const char *fmt, ...) {
    if (r->count >= MAX_ROWS) return;
    char *row = malloc(ROW);
    va_list args;
    va_start(args, fmt);
    vsnprintf(row, ROW, fmt, args);
    va_end(args);
    r->rows[r->count++] = row;
}

jobjectArray to_java(JNIEnv *env, Rows *r) {
    jobjectArray out = (*env)->NewObjectArray(env, r->count, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (int i = 0; i < r->count; i++) {
        jstring s = (*env)->NewStringUTF(env, r->rows[i]);
        (*env)->SetObjectArrayElement(env, out, i, s);
        (*env)->DeleteLocalRef(env, s);
        free(r->rows[i]);
    }
    return out;
}

/* The polling member of ScanCancellationSignal: long loops stop when the scan is stopped. */
int cancelled(JNIEnv *env, jobject signal) {
    if (signal == NULL) return 0;
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, signal), "isCancelled", "()Z");
    return m != NULL && (*env)->CallBooleanMethod(env, signal, m);
}

int vpn_like(const char *name) {
    static const char *prefixes[] = {"tun", "tap", "wg", "ppp", "ipsec", "utun", "xfrm", "vpn", NULL};
    for (int i = 0; prefixes[i]; i++) if (strncmp(name, prefixes[i], strlen(prefixes[i])) == 0) return 1;
    return 0;
}

/* Reads a file with raw syscalls, so a hooked libc read does not change what is seen. */
ssize_t read_file(const char *path, char *buf, size_t max) {
    int fd = (int) syscall(SYS_openat, AT_FDCWD, path, O_RDONLY | O_CLOEXEC);
    if (fd < 0) return -1;
    size_t total = 0;
    ssize_t n;
    while (total < max && (n = syscall(SYS_read, fd, buf + total, max - total)) > 0) total += (size_t) n;
    syscall(SYS_close, fd);
    buf[total < max ? total : max - 1] = 0;
    return (ssize_t) total;
}

static int exists(const char *path) { struct stat st; return stat(path, &st) == 0; }

/* name, family (4 or 6), address, interface flags */
JNIEXPORT jobjectArray JNICALL FN(nativeGetIfAddrs)(JNIEnv *env, jclass cls) {
    Rows r = {0};
    struct ifaddrs *list, *it;
    if (getifaddrs(&list) == 0) {
        for (it = list; it; it = it->ifa_next) {
            if (!it->ifa_addr || (it->ifa_addr->sa_family != AF_INET && it->ifa_addr->sa_family != AF_INET6)) continue;
            char addr[INET6_ADDRSTRLEN] = "";
            const void *src = it->ifa_addr->sa_family == AF_INET
                ? (const void *) &((struct sockaddr_in *) it->ifa_addr)->sin_addr
                : (const void *) &((struct sockaddr_in6 *) it->ifa_addr)->sin6_addr;
            inet_ntop(it->ifa_addr->sa_family, src, addr, sizeof addr);
            add(&r, "%s\t%d\t%s\t%u", it->ifa_name, it->ifa_addr->sa_family == AF_INET ? 4 : 6, addr, it->ifa_flags);
        }
        freeifaddrs(list);
    }
    return to_java(env, &r);
}

/* name, index, mtu, ARPHRD type (65534 is a tun device), from if_nameindex and /sys/class/net */
JNIEXPORT jobjectArray JNICALL FN(nativeInterfaceDump)(JNIEnv *env, jclass cls) {
    Rows r = {0};
    struct if_nameindex *names = if_nameindex();
    for (struct if_nameindex *it = names; it && it->if_index; it++) {
        char path[256], mtu[32] = "", type[32] = "";
        snprintf(path, sizeof path, "/sys/class/net/%s/mtu", it->if_name);
        read_file(path, mtu, sizeof mtu);
        snprintf(path, sizeof path, "/sys/class/net/%s/type", it->if_name);
        read_file(path, type, sizeof type);
        add(&r, "%s\t%u\t%d\t%d", it->if_name, it->if_index, atoi(mtu), atoi(type));
    }
    if (names) if_freenameindex(names);
    return to_java(env, &r);
}

int netlink_request(int protocol, void *request, size_t length, void (*on_message)(struct nlmsghdr *, void *), void *context) {
    int fd = socket(AF_NETLINK, SOCK_RAW | SOCK_CLOEXEC, protocol);
    if (fd < 0) return -errno;
    struct timeval timeout = {2, 0};
    setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &timeout, sizeof timeout);
    if (send(fd, request, length, 0) < 0) { int e = errno; close(fd); return -e; }
    char buf[32768];
    int done = 0, error = 0;
    while (!done) {
        ssize_t n = recv(fd, buf, sizeof buf, 0);
        if (n < 0) error = -errno;
        if (n <= 0) break;
        for (struct nlmsghdr *h = (struct nlmsghdr *) buf; NLMSG_OK(h, (size_t) n); h = NLMSG_NEXT(h, n)) {
            /* A dump that fails part-way says why in its closing message. */
            if (h->nlmsg_type == NLMSG_DONE) { if (NLMSG_PAYLOAD(h, 0) >= sizeof(int)) error = *(int *) NLMSG_DATA(h); done = 1; break; }
            if (h->nlmsg_type == NLMSG_ERROR) { error = ((struct nlmsgerr *) NLMSG_DATA(h))->error; done = 1; break; }
            on_message(h, context);
        }
    }
    close(fd);
    return error;
}

static void on_route(struct nlmsghdr *h, void *r) {
    struct rtmsg *rt = NLMSG_DATA(h);
    /* The local table's own-address, broadcast and multicast entries route nothing out of the device. */
    if (rt->rtm_type != RTN_UNICAST) return;
    int len = RTM_PAYLOAD(h), oif = 0;
    unsigned table = rt->rtm_table;
    char dst[64] = "";
    for (struct rtattr *a = RTM_RTA(rt); RTA_OK(a, len); a = RTA_NEXT(a, len)) {
        if (a->rta_type == RTA_OIF) oif = *(int *) RTA_DATA(a);
        else if (a->rta_type == RTA_TABLE) table = *(unsigned *) RTA_DATA(a);
        else if (a->rta_type == RTA_DST)
            for (int i = 0; i < (int) RTA_PAYLOAD(a) && i < 16; i++) sprintf(dst + i * 2, "%02x", ((unsigned char *) RTA_DATA(a))[i]);
    }
    char name[IF_NAMESIZE] = "";
    if (oif == 0 || !if_indextoname(oif, name)) return;
    add(r, "%s\t%d\t%s\t%d\t%u", name, rt->rtm_family, dst, rt->rtm_dst_len, table);
}

/* interface, family (2 or 10), destination hex (empty for default), prefix length, table: unicast routes of every table */
JNIEXPORT jobjectArray JNICALL FN(nativeNetlinkRouteDump)(JNIEnv *env, jclass cls, jint family) {
    Rows r = {0};
    struct { struct nlmsghdr h; struct rtmsg m; } req = {
        {NLMSG_LENGTH(sizeof(struct rtmsg)), RTM_GETROUTE, NLM_F_REQUEST | NLM_F_DUMP, 1, 0},
        {.rtm_family = (unsigned char) family},
    };
    netlink_request(NETLINK_ROUTE, &req, sizeof req, on_route, &r);
    return to_java(env, &r);
}

static void on_socket(struct nlmsghdr *h, void *r) {
    struct inet_diag_msg *m = NLMSG_DATA(h);
    char src[INET6_ADDRSTRLEN] = "", dst[INET6_ADDRSTRLEN] = "";
    inet_ntop(m->idiag_family, m->id.idiag_src, src, sizeof src);
    inet_ntop(m->idiag_family, m->id.idiag_dst, dst, sizeof dst);
    add(r, "%u\t%s:%u\t%s:%u\t%u\t%u", m->idiag_state, src, ntohs(m->id.idiag_sport), dst, ntohs(m->id.idiag_dport),
        m->idiag_uid, m->idiag_inode);
}

/* state, local address:port, remote address:port, uid, inode; "error\t<errno>" when the kernel refuses */
JNIEXPORT jobjectArray JNICALL FN(nativeNetlinkSockDiag)(JNIEnv *env, jclass cls, jint family, jint protocol) {
    Rows r = {0};
    struct { struct nlmsghdr h; struct inet_diag_req_v2 m; } req = {
        {NLMSG_LENGTH(sizeof(struct inet_diag_req_v2)), SOCK_DIAG_BY_FAMILY, NLM_F_REQUEST | NLM_F_DUMP, 1, 0},
        {.sdiag_family = (unsigned char) family, .sdiag_protocol = (unsigned char) protocol, .idiag_states = ~0U},
    };
    int error = netlink_request(NETLINK_SOCK_DIAG, &req, sizeof req, on_socket, &r);
    if (error < 0) add(&r, "error\t%d", -error);
    return to_java(env, &r);
}

JNIEXPORT jstring JNICALL FN(nativeReadProcFile)(JNIEnv *env, jclass cls, jstring path, jint max_bytes) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    size_t max = max_bytes > 0 ? (size_t) max_bytes : 65536;
    char *buf = malloc(max + 1);
    ssize_t n = read_file(p, buf, max + 1);
    (*env)->ReleaseStringUTFChars(env, path, p);
    jstring out = n < 0 ? NULL : (*env)->NewStringUTF(env, buf);
    free(buf);
    return out;
}

JNIEXPORT jint JNICALL FN(nativeIfNameToIndex)(JNIEnv *env, jclass cls, jstring name) {
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    unsigned index = if_nametoindex(n);
    (*env)->ReleaseStringUTFChars(env, name, n);
    return (jint) index;
}

/* "rwx\t<count>" and "hook\t<path>" for each mapped file of a known hooking framework */
JNIEXPORT jobjectArray JNICALL FN(nativeReadSelfMapsSummary)(JNIEnv *env, jclass cls) {
    Rows r = {0};
    static const char *markers[] = {"frida", "xposed", "lsposed", "substrate", "zygisk", NULL};
    FILE *maps = fopen("/proc/self/maps", "re");
    int rwx = 0;
    char line[1024];
    while (maps && fgets(line, sizeof line, maps)) {
        char perms[8] = "", path[768] = "";
        sscanf(line, "%*s %7s %*s %*s %*s %767[^\n]", perms, path);
        if (strncmp(perms, "rwx", 3) == 0) rwx++;
        for (int i = 0; markers[i]; i++) if (strcasestr(path, markers[i])) { add(&r, "hook\t%s", path); break; }
    }
    if (maps) fclose(maps);
    add(&r, "rwx\t%d", rwx);
    return to_java(env, &r);
}

/* "name\t0|1" for each kernel facility the probes use */
JNIEXPORT jobjectArray JNICALL FN(nativeProbeFeatureFlags)(JNIEnv *env, jclass cls) {
    Rows r = {0};
    int protocols[] = {NETLINK_ROUTE, NETLINK_SOCK_DIAG};
    const char *names[] = {"netlink_route", "sock_diag"};
    for (int i = 0; i < 2; i++) {
        int fd = socket(AF_NETLINK, SOCK_RAW | SOCK_CLOEXEC, protocols[i]);
        add(&r, "%s\t%d", names[i], fd >= 0);
        if (fd >= 0) close(fd);
    }
    add(&r, "proc_net_route\t%d", access("/proc/net/route", R_OK) == 0);
    return to_java(env, &r);
}

/* symbol, address, the library that holds it; "missing" for a symbol the linker cannot find */
JNIEXPORT jobjectArray JNICALL FN(nativeLibraryIntegrity)(JNIEnv *env, jclass cls) {
    Rows r = {0};
    static const char *symbols[] = {"getifaddrs", "if_nametoindex", "socket", "connect", "open", "read", NULL};
    for (int i = 0; symbols[i]; i++) {
        void *address = dlsym(RTLD_DEFAULT, symbols[i]);
        Dl_info info;
        if (address && dladdr(address, &info) && info.dli_fname) add(&r, "%s\t%p\t%s", symbols[i], address, info.dli_fname);
        else add(&r, "%s\t\t\tmissing", symbols[i]);
    }
    return to_java(env, &r);
}

/* kind, detail: the root kinds of NativeSignalCatalog */
JNIEXPORT jobjectArray JNICALL FN(nativeDetectRoot)(JNIEnv *env, jclass cls) {
    Rows r = {0};
    static const char *su[] = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su", "/data/local/bin/su", NULL};
    for (int i = 0; su[i]; i++) if (exists(su[i])) add(&r, "su_binary\t%s", su[i]);
    static const char *mgmt[] = {"/data/adb/magisk", "/data/adb/ksu", "/data/adb/ap", NULL};
    for (int i = 0; mgmt[i]; i++) if (exists(mgmt[i])) add(&r, "root_mgmt\t%s", mgmt[i]);
    char mounts[65536];
    if (read_file("/proc/self/mounts", mounts, sizeof mounts) > 0) {
        for (char *line = strtok(mounts, "\n"); line; line = strtok(NULL, "\n")) {
            char dev[256], dir[256], type[64], opts[512];
            if (sscanf(line, "%255s %255s %63s %511s", dev, dir, type, opts) != 4) continue;
            if (strcmp(dir, "/system") == 0 && strncmp(opts, "rw", 2) == 0) add(&r, "system_rw\t%s", dir);
            if (strstr(dev, "magisk")) add(&r, "suspicious_mount\t%s", dir);
            if (strcmp(type, "overlay") == 0 && strncmp(dir, "/system", 7) == 0) add(&r, "overlay_mount\t%s", dir);
        }
    }
    char enforce[8] = "";
    if (read_file("/sys/fs/selinux/enforce", enforce, sizeof enforce) < 0) add(&r, "selinux\tabsent");
    else if (enforce[0] == '0') add(&r, "selinux\tpermissive");
    if (getuid() == 0) add(&r, "root_uid\t0");
    return to_java(env, &r);
}

/* kind, detail: the emulator kinds of NativeSignalCatalog */
JNIEXPORT jobjectArray JNICALL FN(nativeDetectEmulator)(JNIEnv *env, jclass cls) {
    Rows r = {0};
    static const char *pipes[] = {"/dev/qemu_pipe", "/dev/goldfish_pipe", NULL};
    for (int i = 0; pipes[i]; i++) if (exists(pipes[i])) add(&r, "qemu_pipe\t%s", pipes[i]);
    if (exists("/dev/goldfish_events") || exists("/sys/devices/virtual/misc/goldfish_pipe")) add(&r, "goldfish\tdevice");
    char drivers[16384];
    if (read_file("/proc/tty/drivers", drivers, sizeof drivers) > 0 && strstr(drivers, "goldfish")) add(&r, "qemu_driver\tgoldfish");
    if (exists("/data/.bluestacks.prop")) add(&r, "bluestacks\t/data/.bluestacks.prop");
    return to_java(env, &r);
}

/* kind, property, value: Android's system properties; a Linux JVM has none */
JNIEXPORT jobjectArray JNICALL FN(nativeDetectVpnProperties)(JNIEnv *env, jclass cls) {
    Rows r = {0};
    return to_java(env, &r);
}

/* kind, detail, count: VPN interfaces seen in /proc/net tables, and IP forwarding */
JNIEXPORT jobjectArray JNICALL FN(nativeDetectVpnLeaks)(JNIEnv *env, jclass cls) {
    Rows r = {0};
    char buf[65536];
    if (read_file("/proc/net/if_inet6", buf, sizeof buf) > 0)
        for (char *line = strtok(buf, "\n"); line; line = strtok(NULL, "\n")) {
            char name[IF_NAMESIZE + 1] = "";
            if (sscanf(line, "%*s %*s %*s %*s %*s %16s", name) == 1 && vpn_like(name)) add(&r, "inet6_vpn_iface\t%s\t1", name);
        }
    if (read_file("/proc/net/route", buf, sizeof buf) > 0)
        for (char *line = strtok(buf, "\n"); line; line = strtok(NULL, "\n")) {
            char name[IF_NAMESIZE + 1] = "";
            if (sscanf(line, "%16s", name) == 1 && vpn_like(name)) add(&r, "route_vpn_iface\t%s\t1", name);
        }
    if (read_file("/proc/sys/net/ipv4/ip_forward", buf, 8) > 0 && buf[0] == '1') add(&r, "sysctl_forwarding\tip_forward\t1");
    return to_java(env, &r);
}

/* kind, detail, count: VPN interfaces in getifaddrs, /sys/class/net and /proc/net/dev, and the route count */
JNIEXPORT jobjectArray JNICALL FN(nativeDetectVpnAdvanced)(JNIEnv *env, jclass cls) {
    Rows r = {0};
    struct ifaddrs *list, *it;
    if (getifaddrs(&list) == 0) {
        for (it = list; it; it = it->ifa_next)
            if (it->ifa_addr && it->ifa_addr->sa_family == AF_INET && vpn_like(it->ifa_name)) add(&r, "getifaddrs_vpn\t%s\t1", it->ifa_name);
        freeifaddrs(list);
    }
    DIR *dir = opendir("/sys/class/net");
    for (struct dirent *e; dir && (e = readdir(dir));) if (vpn_like(e->d_name)) add(&r, "sysclassnet_vpn\t%s\t1", e->d_name);
    if (dir) closedir(dir);
    char buf[65536];
    if (read_file("/proc/net/dev", buf, sizeof buf) > 0)
        for (char *line = strtok(buf, "\n"); line; line = strtok(NULL, "\n")) {
            char name[IF_NAMESIZE + 1] = "";
            if (sscanf(line, " %16[^:]:", name) == 1 && vpn_like(name)) add(&r, "proc_net_dev_vpn\t%s\t1", name);
        }
    return to_java(env, &r);
}

/* kind, detail: a socket that binds to a VPN interface by name (SO_BINDTODEVICE) */
JNIEXPORT jobjectArray JNICALL FN(nativeDetectVpnSyscalls)(JNIEnv *env, jclass cls) {
    Rows r = {0};
    struct if_nameindex *names = if_nameindex();
    for (struct if_nameindex *it = names; it && it->if_index; it++) {
        if (!vpn_like(it->if_name)) continue;
        int fd = socket(AF_INET, SOCK_DGRAM | SOCK_CLOEXEC, 0);
        if (fd >= 0 && setsockopt(fd, SOL_SOCKET, SO_BINDTODEVICE, it->if_name, strlen(it->if_name)) == 0)
            add(&r, "so_bindtodevice\t%s", it->if_name);
        if (fd >= 0) close(fd);
    }
    if (names) if_freenameindex(names);
    return to_java(env, &r);
}

/* kind, detail: interface indexes whose names look like a VPN's, asked one by one as a detector app would */
JNIEXPORT jobjectArray JNICALL FN(nativeDetectVpnDetector)(JNIEnv *env, jclass cls, jobject signal) {
    Rows r = {0};
    for (unsigned index = 1; index <= 256 && !cancelled(env, signal); index++) {
        char name[IF_NAMESIZE] = "";
        if (if_indextoname(index, name) && vpn_like(name)) add(&r, "ifindexname_vpn\t%s", name);
    }
    return to_java(env, &r);
}
