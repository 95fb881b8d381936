/*
 * The beta checks' natives behind probe/NativeSignsBridge.kt: socket and routing oracles on the probe's own socket,
 * the process's descriptors, sandbox identity, and the hook-timing probe. Each answers beta_v1 rows (native_rows.h) with
 * the fields that AdvancedNetlinkProbe, KernelBetaChecker, SandboxIntegrityChecker and VpnHideHookTimingBetaChecker
 * read; a facility that only Android has answers unsupported, one the kernel refuses permission_denied.
 */
#define _GNU_SOURCE
#include <arpa/inet.h>
#include <dirent.h>
#include <dlfcn.h>
#include <errno.h>
#include <fcntl.h>
#include <ifaddrs.h>
#include <link.h>
#include <net/if.h>
#include <netinet/in.h>
#include <poll.h>
#include <sched.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/ioctl.h>
#include <sys/socket.h>
#include <sys/stat.h>
#include <sys/statfs.h>
#include <sys/sysmacros.h>
#include <sys/syscall.h>
#include <time.h>
#include <unistd.h>
#include <linux/fib_rules.h>
#include <linux/fscrypt.h>
#include <linux/inet_diag.h>
#include <linux/kcmp.h>
#include <linux/rtnetlink.h>
#include <linux/sock_diag.h>
#include <linux/unix_diag.h>
#include "native_rows.h"

#ifndef SO_NETNS_COOKIE
#define SO_NETNS_COOKIE 71
#endif
#define SO_ORIGINAL_DST 80
#define B(x) ((x) ? "true" : "false")

void beta_status(Rows *r, const char *check, const char *status) {
    add(r, "beta_v1" US "check=%s" US "status=%s", check, status);
}

const char *errno_status(int error) {
    if (error == EPERM || error == EACCES) return "permission_denied";
    if (error == ENOENT || error == EOPNOTSUPP || error == EPROTONOSUPPORT || error == EAFNOSUPPORT || error == ENOSYS
        || error == ENOPROTOOPT || error == EINVAL) return "unsupported";
    return "error";
}

/* Not inlined: the compiler would bound the write by the request header alone, not the buffer around it. */
__attribute__((noinline)) void put_attr(struct nlmsghdr *h, int type, const void *data, int length) {
    struct rtattr *a = (struct rtattr *) ((char *) h + NLMSG_ALIGN(h->nlmsg_len));
    a->rta_type = (unsigned short) type;
    a->rta_len = (unsigned short) RTA_LENGTH(length);
    memcpy(RTA_DATA(a), data, (size_t) length);
    h->nlmsg_len = NLMSG_ALIGN(h->nlmsg_len) + RTA_ALIGN(a->rta_len);
}

/* A socket end as the kernel keys it: an IPv4-mapped IPv6 address counts as IPv4, as the routing tables see it. */
typedef struct { int family; unsigned char addr[16]; int length; int port; } End;

static int socket_end(int fd, int peer, End *end) {
    struct sockaddr_storage ss;
    socklen_t n = sizeof ss;
    if ((peer ? getpeername(fd, (struct sockaddr *) &ss, &n) : getsockname(fd, (struct sockaddr *) &ss, &n)) != 0) return -errno;
    memset(end, 0, sizeof *end);
    if (ss.ss_family == AF_INET) {
        struct sockaddr_in *in = (struct sockaddr_in *) &ss;
        end->family = AF_INET, end->length = 4, end->port = ntohs(in->sin_port);
        memcpy(end->addr, &in->sin_addr, 4);
    } else if (ss.ss_family == AF_INET6) {
        struct sockaddr_in6 *in6 = (struct sockaddr_in6 *) &ss;
        end->port = ntohs(in6->sin6_port);
        if (IN6_IS_ADDR_V4MAPPED(&in6->sin6_addr)) end->family = AF_INET, end->length = 4, memcpy(end->addr, in6->sin6_addr.s6_addr + 12, 4);
        else end->family = AF_INET6, end->length = 16, memcpy(end->addr, &in6->sin6_addr, 16);
    } else return -EAFNOSUPPORT;
    return 0;
}

static const char *end_text(const End *end, char *out) {
    return inet_ntop(end->family, end->addr, out, INET6_ADDRSTRLEN);
}

static int int_option(int fd, int level, int name, long long *value) {
    unsigned long long v = 0;
    socklen_t n = sizeof v;
    if (getsockopt(fd, level, name, &v, &n) != 0) return -errno;
    *value = n == 4 ? (long long) (uint32_t) v : (long long) v;
    return 0;
}

/* socket_identity: the kernel's view of the probe's socket, compared with Java's in AdvancedNetlinkProbe */
JNIEXPORT jobjectArray JNICALL FN(nativeBetaSocketIdentity)(JNIEnv *env, jclass cls, jint fd) {
    Rows r = {0};
    End local, remote;
    char l[INET6_ADDRSTRLEN], p[INET6_ADDRSTRLEN], extra[160] = "";
    int error = socket_end(fd, 0, &local);
    if (error == 0) error = socket_end(fd, 1, &remote);
    if (error) { beta_status(&r, "socket_identity", error == -ENOTCONN ? "unavailable" : errno_status(-error)); return to_java(env, &r); }
    long long v;
    static const int names[] = {SO_COOKIE, SO_MARK, SO_NETNS_COOKIE, SO_BINDTOIFINDEX};
    static const char *keys[] = {"cookie", "mark", "netns_cookie", "bound_ifindex"};
    for (int i = 0; i < 4; i++)
        if (int_option(fd, SOL_SOCKET, names[i], &v) == 0)
            snprintf(extra + strlen(extra), sizeof extra - strlen(extra), US "%s=%lld", keys[i], v);
    add(&r, BETA_ROW("socket_identity") "available" US "local_address=%s" US "remote_address=%s" US "local_port=%d"
        US "remote_port=%d" US "identity_complete=%s%s", end_text(&local, l), end_text(&remote, p), local.port, remote.port,
        B(extra[0] && remote.port != 0), extra);
    return to_java(env, &r);
}

typedef struct { unsigned long long cookie; int found, cookie_match, same_ports; uint32_t uid; End local, remote; } DiagMatch;

static void on_diag(struct nlmsghdr *h, void *context) {
    DiagMatch *m = context;
    struct inet_diag_msg *d = NLMSG_DATA(h);
    unsigned long long cookie = (unsigned long long) d->id.idiag_cookie[1] << 32 | d->id.idiag_cookie[0];
    m->found = 1;
    m->cookie_match = cookie == m->cookie;
    m->same_ports = ntohs(d->id.idiag_sport) == m->local.port && ntohs(d->id.idiag_dport) == m->remote.port;
    m->uid = d->idiag_uid;
}

/* inet_diag_cookie: one exact sock_diag lookup of the probe's socket, keyed by its cookie */
JNIEXPORT jobjectArray JNICALL FN(nativeBetaInetDiagByCookie)(JNIEnv *env, jclass cls, jint fd, jobject signal) {
    Rows r = {0};
    DiagMatch m = {0};
    long long cookie, family, protocol, bound = 0;
    int error = int_option(fd, SOL_SOCKET, SO_COOKIE, &cookie);
    if (!error) error = int_option(fd, SOL_SOCKET, SO_DOMAIN, &family);
    if (!error) error = int_option(fd, SOL_SOCKET, SO_PROTOCOL, &protocol);
    if (!error) error = socket_end(fd, 0, &m.local);
    if (!error) error = socket_end(fd, 1, &m.remote);
    if (error) { beta_status(&r, "inet_diag_cookie", errno_status(-error)); return to_java(env, &r); }
    int_option(fd, SOL_SOCKET, SO_BINDTOIFINDEX, &bound);
    m.cookie = (unsigned long long) cookie;
    /* UDP's exact lookup reads the request's source as the packet's, that is the peer: both orders are asked. */
    for (int swap = 0; swap < 2 && !m.found && !cancelled(env, signal); swap++) {
        struct { struct nlmsghdr h; struct inet_diag_req_v2 q; } req = {
            {sizeof req, SOCK_DIAG_BY_FAMILY, NLM_F_REQUEST | NLM_F_ACK, 1, 0},
            {.sdiag_family = (unsigned char) family, .sdiag_protocol = (unsigned char) protocol, .idiag_states = ~0U},
        };
        const End *src = swap ? &m.remote : &m.local, *dst = swap ? &m.local : &m.remote;
        req.q.id.idiag_sport = htons((uint16_t) src->port), req.q.id.idiag_dport = htons((uint16_t) dst->port);
        req.q.id.idiag_if = (uint32_t) bound;
        req.q.id.idiag_cookie[0] = (uint32_t) m.cookie, req.q.id.idiag_cookie[1] = (uint32_t) (m.cookie >> 32);
        /* A dual-stack socket keys IPv4 peers as mapped IPv6 addresses. */
        for (int i = 0; i < 2; i++) {
            const End *e = i ? dst : src;
            unsigned char *out = (unsigned char *) (i ? req.q.id.idiag_dst : req.q.id.idiag_src);
            if (family == AF_INET6 && e->family == AF_INET) { out[10] = out[11] = 0xff; memcpy(out + 12, e->addr, 4); }
            else memcpy(out, e->addr, (size_t) e->length);
        }
        error = netlink_request(NETLINK_SOCK_DIAG, &req, sizeof req, on_diag, &m);
        /* ESTALE: a socket holds those ends under another cookie, so not this one. */
        if (error == -ESTALE) error = -ENOENT;
        if (error && error != -ENOENT) break;
    }
    if (error && !m.found && error != -ENOENT) beta_status(&r, "inet_diag_cookie", errno_status(-error));
    else add(&r, BETA_ROW("inet_diag_cookie") "available" US "matched=%s" US "cookie_match=%s" US "critical_mismatch=%s",
        B(m.found), B(m.found && m.cookie_match), B(m.found && (!m.same_ports || m.uid != getuid())));
    return to_java(env, &r);
}

/* netd_netid: netd's network of the socket (its mark's low 16 bits) against the process's default network */
JNIEXPORT jobjectArray JNICALL FN(nativeBetaNetdIdentity)(JNIEnv *env, jclass cls, jint fd) {
    Rows r = {0};
    void *android = dlopen("libandroid.so", RTLD_NOW);
    int (*process_network)(uint64_t *) = android ? (int (*)(uint64_t *)) dlsym(android, "android_getprocnetwork") : NULL;
    long long mark;
    uint64_t handle = 0;
    if (!process_network) beta_status(&r, "netd_netid", "unsupported");
    else if (int_option(fd, SOL_SOCKET, SO_MARK, &mark) != 0 || process_network(&handle) != 0) beta_status(&r, "netd_netid", errno_status(errno));
    else {
        /* A network handle carries the netId in its high 32 bits above a fixed magic. */
        long long socket_netid = mark & 0xffff, process_netid = (long long) (handle >> 32);
        add(&r, BETA_ROW("netd_netid") "available" US "socket_netid=%lld" US "process_netid=%lld" US "path_mismatch_confirmed=%s",
            socket_netid, process_netid, B(socket_netid != 0 && process_netid != 0 && socket_netid != process_netid));
    }
    if (android) dlclose(android);
    return to_java(env, &r);
}

typedef struct { int found, table, oif, type, dst_len, protocol, scope, priority, gateway; } Route;

static void on_route_reply(struct nlmsghdr *h, void *context) {
    Route *route = context;
    if (h->nlmsg_type != RTM_NEWROUTE) return;
    struct rtmsg *rt = NLMSG_DATA(h);
    int len = RTM_PAYLOAD(h);
    route->found = 1, route->table = rt->rtm_table, route->type = rt->rtm_type, route->dst_len = rt->rtm_dst_len;
    route->protocol = rt->rtm_protocol, route->scope = rt->rtm_scope;
    for (struct rtattr *a = RTM_RTA(rt); RTA_OK(a, len); a = RTA_NEXT(a, len)) {
        if (a->rta_type == RTA_TABLE) route->table = *(int *) RTA_DATA(a);
        else if (a->rta_type == RTA_OIF) route->oif = *(int *) RTA_DATA(a);
        else if (a->rta_type == RTA_PRIORITY) route->priority = *(int *) RTA_DATA(a);
        else if (a->rta_type == RTA_GATEWAY) route->gateway = 1;
    }
}

/* The kernel's route for the socket's peer as this uid and the socket's mark would take it. */
static int route_of(int fd, int uid, unsigned flags, End *remote, Route *route) {
    int error = socket_end(fd, 1, remote);
    if (error) return error;
    long long mark = 0;
    int_option(fd, SOL_SOCKET, SO_MARK, &mark);
    struct { struct nlmsghdr h; struct rtmsg m; char attrs[64]; } req = {
        {NLMSG_LENGTH(sizeof(struct rtmsg)), RTM_GETROUTE, NLM_F_REQUEST | NLM_F_ACK, 1, 0},
        {.rtm_family = (unsigned char) remote->family, .rtm_dst_len = (unsigned char) (remote->length * 8), .rtm_flags = flags},
    };
    uint32_t u = (uint32_t) uid, m = (uint32_t) mark;
    put_attr(&req.h, RTA_DST, remote->addr, remote->length);
    put_attr(&req.h, RTA_UID, &u, 4);
    put_attr(&req.h, RTA_MARK, &m, 4);
    memset(route, 0, sizeof *route);
    return netlink_request(NETLINK_ROUTE, &req, req.h.nlmsg_len, on_route_reply, route);
}

typedef struct { int uid, table, matching, selects_table, family; } Rules;

static void on_rule(struct nlmsghdr *h, void *context) {
    Rules *rules = context;
    struct fib_rule_hdr *frh = NLMSG_DATA(h);
    int len = (int) NLMSG_PAYLOAD(h, sizeof *frh), table = frh->table, in_range = 0;
    for (struct rtattr *a = (struct rtattr *) (frh + 1); RTA_OK(a, len); a = RTA_NEXT(a, len)) {
        if (a->rta_type == FRA_TABLE) table = *(int *) RTA_DATA(a);
        else if (a->rta_type == FRA_UID_RANGE) {
            struct fib_rule_uid_range *range = RTA_DATA(a);
            in_range = (uint32_t) rules->uid >= range->start && (uint32_t) rules->uid <= range->end;
        }
    }
    if (!in_range) return;
    rules->matching++;
    if (table == rules->table) rules->selects_table = 1;
}

typedef struct { int oif, count, hidden, has_local; End local; char name[IF_NAMESIZE]; struct ifaddrs *libc; } Addresses;

static void on_address(struct nlmsghdr *h, void *context) {
    Addresses *a = context;
    struct ifaddrmsg *ifa = NLMSG_DATA(h);
    if ((int) ifa->ifa_index != a->oif) return;
    int len = IFA_PAYLOAD(h), length = ifa->ifa_family == AF_INET ? 4 : 16;
    for (struct rtattr *at = IFA_RTA(ifa); RTA_OK(at, len); at = RTA_NEXT(at, len)) {
        if (at->rta_type != IFA_ADDRESS && at->rta_type != IFA_LOCAL) continue;
        if (at->rta_type == IFA_ADDRESS && ifa->ifa_family == AF_INET) continue; /* IPv4's own address is IFA_LOCAL */
        a->count++;
        if (a->local.family == ifa->ifa_family && memcmp(a->local.addr, RTA_DATA(at), (size_t) length) == 0) a->has_local = 1;
        /* The address as libc's getifaddrs lists it on the same interface: one that the kernel holds and libc
         * hides is an address hidden from the framework's view, which reads it through libc. */
        int seen = 0;
        for (struct ifaddrs *it = a->libc; it && !seen; it = it->ifa_next) {
            if (!it->ifa_addr || it->ifa_addr->sa_family != ifa->ifa_family || strcmp(it->ifa_name, a->name) != 0) continue;
            const void *addr = ifa->ifa_family == AF_INET ? (void *) &((struct sockaddr_in *) it->ifa_addr)->sin_addr
                : (void *) &((struct sockaddr_in6 *) it->ifa_addr)->sin6_addr;
            seen = memcmp(addr, RTA_DATA(at), (size_t) length) == 0;
        }
        if (!seen) a->hidden = 1;
    }
}

/* route_lookup, policy_rules, rtnl_address: the path the kernel picks for the socket's peer, the uid rules that
 * steer it, and the addresses of the interface it leaves by */
JNIEXPORT jobjectArray JNICALL FN(nativeBetaRoutingSnapshot)(JNIEnv *env, jclass cls, jint fd, jint uid, jobject signal) {
    Rows r = {0};
    End remote;
    Route route;
    int error = route_of(fd, uid, 0, &remote, &route);
    if (error || !route.found) {
        const char *status = error ? errno_status(-error) : "unavailable";
        beta_status(&r, "route_lookup", status), beta_status(&r, "policy_rules", status), beta_status(&r, "rtnl_address", status);
        return to_java(env, &r);
    }
    Addresses a = {.oif = route.oif};
    int addresses_read = 0;
    if (socket_end(fd, 0, &a.local) == 0 && a.local.port != 0) {
        static const unsigned char any[16];
        if (memcmp(a.local.addr, any, (size_t) a.local.length) == 0) a.local.family = 0;
    }
    if (!cancelled(env, signal) && route.oif && if_indextoname((unsigned) route.oif, a.name) && getifaddrs(&a.libc) == 0) {
        struct { struct nlmsghdr h; struct ifaddrmsg m; } req = {
            {sizeof req, RTM_GETADDR, NLM_F_REQUEST | NLM_F_DUMP, 1, 0}, {.ifa_family = AF_UNSPEC},
        };
        error = netlink_request(NETLINK_ROUTE, &req, sizeof req, on_address, &a);
        freeifaddrs(a.libc);
        addresses_read = !error;
        if (error) beta_status(&r, "rtnl_address", errno_status(-error));
        else add(&r, BETA_ROW("rtnl_address") "available" US "address_count=%d" US "framework_hidden_route_address=%s", a.count, B(a.hidden));
    } else beta_status(&r, "rtnl_address", "unavailable");
    /* A local destination leaves by the loopback device, whatever address the socket holds. */
    int mismatch = route.type == RTN_UNICAST && a.local.family != 0 && addresses_read && !a.has_local;
    add(&r, BETA_ROW("route_lookup") "available" US "table=%d" US "oif=%d" US "path_mismatch_confirmed=%s", route.table, route.oif, B(mismatch));
    Rules rules = {.uid = uid, .table = route.table};
    struct { struct nlmsghdr h; struct fib_rule_hdr m; } req = {
        {sizeof req, RTM_GETRULE, NLM_F_REQUEST | NLM_F_DUMP, 1, 0}, {.family = (unsigned char) remote.family},
    };
    error = cancelled(env, signal) ? -ECANCELED : netlink_request(NETLINK_ROUTE, &req, sizeof req, on_rule, &rules);
    if (error) beta_status(&r, "policy_rules", errno_status(-error));
    /* A uid rule that sends this app to the table its route came from, outside the main, default and local tables. */
    else add(&r, BETA_ROW("policy_rules") "available" US "matching_uid_rules=%d" US "alternate_path_selected=%s", rules.matching,
        B(rules.selects_table && route.table != RT_TABLE_MAIN && route.table != RT_TABLE_DEFAULT && route.table != RT_TABLE_LOCAL));
    return to_java(env, &r);
}

/* extended_rtnetlink: the routing entry that matched (RTM_F_FIB_MATCH), with its prefix and attributes */
JNIEXPORT jobjectArray JNICALL FN(nativeBetaExtendedRouteProbe)(JNIEnv *env, jclass cls, jint fd, jint uid, jobject signal) {
    Rows r = {0};
    End remote;
    Route route;
    int error = cancelled(env, signal) ? -ECANCELED : route_of(fd, uid, RTM_F_FIB_MATCH, &remote, &route);
    if (error || !route.found) beta_status(&r, "extended_rtnetlink", error ? errno_status(-error) : "unavailable");
    else add(&r, BETA_ROW("extended_rtnetlink") "available" US "table=%d" US "oif=%d" US "prefix_length=%d" US "route_type=%d"
        US "protocol=%d" US "scope=%d" US "priority=%d" US "gateway=%s", route.table, route.oif, route.dst_len, route.type,
        route.protocol, route.scope, route.priority, B(route.gateway));
    return to_java(env, &r);
}

/* netlink_transitions: joins rtnetlink's link, address, route and rule groups and counts what comes in the window */
JNIEXPORT jobjectArray JNICALL FN(nativeBetaTransitionMonitor)(JNIEnv *env, jclass cls, jint duration_ms, jobject signal) {
    Rows r = {0};
    int fd = socket(AF_NETLINK, SOCK_RAW | SOCK_CLOEXEC | SOCK_NONBLOCK, NETLINK_ROUTE);
    struct sockaddr_nl self = {.nl_family = AF_NETLINK};
    if (fd < 0 || bind(fd, (struct sockaddr *) &self, sizeof self) != 0) {
        beta_status(&r, "netlink_transitions", errno_status(errno));
        if (fd >= 0) close(fd);
        return to_java(env, &r);
    }
    static const int groups[] = {RTNLGRP_LINK, RTNLGRP_IPV4_IFADDR, RTNLGRP_IPV6_IFADDR, RTNLGRP_IPV4_ROUTE, RTNLGRP_IPV6_ROUTE,
        RTNLGRP_IPV4_RULE, RTNLGRP_IPV6_RULE};
    int joined = 0, refusal = 0, links = 0, addresses = 0, routes = 0, rules = 0;
    for (int i = 0; i < 7; i++)
        if (setsockopt(fd, SOL_NETLINK, NETLINK_ADD_MEMBERSHIP, &groups[i], sizeof groups[i]) == 0) joined++;
        else refusal = errno;
    struct timespec start, now;
    clock_gettime(CLOCK_MONOTONIC, &start);
    for (long elapsed = 0; joined && elapsed < duration_ms && !cancelled(env, signal);) {
        struct pollfd p = {fd, POLLIN, 0};
        if (poll(&p, 1, (int) (duration_ms - elapsed < 50 ? duration_ms - elapsed : 50)) > 0) {
            char buf[16384];
            ssize_t n = recv(fd, buf, sizeof buf, 0);
            for (struct nlmsghdr *h = (struct nlmsghdr *) buf; n > 0 && NLMSG_OK(h, (size_t) n); h = NLMSG_NEXT(h, n)) {
                int t = h->nlmsg_type;
                if (t == RTM_NEWLINK || t == RTM_DELLINK) links++;
                else if (t == RTM_NEWADDR || t == RTM_DELADDR) addresses++;
                else if (t == RTM_NEWROUTE || t == RTM_DELROUTE) routes++;
                else if (t == RTM_NEWRULE || t == RTM_DELRULE) rules++;
            }
        }
        clock_gettime(CLOCK_MONOTONIC, &now);
        elapsed = (now.tv_sec - start.tv_sec) * 1000 + (now.tv_nsec - start.tv_nsec) / 1000000;
    }
    close(fd);
    if (!joined) beta_status(&r, "netlink_transitions", errno_status(refusal));
    else add(&r, BETA_ROW("netlink_transitions") "available" US "joined_groups=%d" US "link_events=%d" US "address_events=%d"
        US "route_events=%d" US "rule_events=%d", joined, links, addresses, routes, rules);
    return to_java(env, &r);
}

typedef struct { int inspected, matched; } UnixSockets;

static void on_unix(struct nlmsghdr *h, void *context) {
    /* Control sockets that proxy and VPN cores open under their own names. */
    static const char *markers[] = {"clash", "mihomo", "v2ray", "xray", "sing-box", "tun2socks", "hysteria", "openvpn",
        "wireguard", "shadowsocks", "ss-local", "nekobox", "hiddify", "outline", NULL};
    UnixSockets *u = context;
    struct unix_diag_msg *m = NLMSG_DATA(h);
    int len = (int) NLMSG_PAYLOAD(h, sizeof *m);
    u->inspected++;
    for (struct rtattr *a = (struct rtattr *) (m + 1); RTA_OK(a, len); a = RTA_NEXT(a, len)) {
        if (a->rta_type != UNIX_DIAG_NAME || RTA_PAYLOAD(a) < 2) continue;
        char name[128];
        size_t n = RTA_PAYLOAD(a) < sizeof name ? RTA_PAYLOAD(a) : sizeof name - 1;
        memcpy(name, RTA_DATA(a), n);
        name[n] = 0;
        const char *text = name[0] ? name : name + 1; /* an abstract name starts with a zero byte */
        for (int i = 0; markers[i]; i++) if (strcasestr(text, markers[i])) { u->matched++; break; }
    }
}

/* unix_diag: the machine's Unix sockets, counting those named like a proxy or VPN core's control socket */
JNIEXPORT jobjectArray JNICALL FN(nativeBetaUnixDiagProbe)(JNIEnv *env, jclass cls, jobject signal) {
    Rows r = {0};
    UnixSockets u = {0};
    struct { struct nlmsghdr h; struct unix_diag_req q; } req = {
        {sizeof req, SOCK_DIAG_BY_FAMILY, NLM_F_REQUEST | NLM_F_DUMP, 1, 0},
        {.sdiag_family = AF_UNIX, .udiag_states = ~0U, .udiag_show = UDIAG_SHOW_NAME},
    };
    int error = cancelled(env, signal) ? -ECANCELED : netlink_request(NETLINK_SOCK_DIAG, &req, sizeof req, on_unix, &u);
    if (error) beta_status(&r, "unix_diag", errno_status(-error));
    else add(&r, BETA_ROW("unix_diag") "available" US "matched=%d" US "inspected=%d", u.matched, u.inspected);
    return to_java(env, &r);
}

/* original_destination: where conntrack says the socket's flow was first addressed, against its peer */
JNIEXPORT jobjectArray JNICALL FN(nativeBetaOriginalDestinationProbe)(JNIEnv *env, jclass cls, jint fd) {
    Rows r = {0};
    End remote;
    struct sockaddr_in6 original = {0};
    socklen_t n = sizeof original;
    int error = socket_end(fd, 1, &remote);
    long long family = AF_INET;
    int_option(fd, SOL_SOCKET, SO_DOMAIN, &family);
    if (!error && getsockopt(fd, family == AF_INET6 ? SOL_IPV6 : SOL_IP, SO_ORIGINAL_DST, &original, &n) != 0) error = -errno;
    if (error == -ENOENT || error == -ENOTCONN) {
        /* No translated flow: nothing redirected the socket so far, which says nothing of its next packet. */
        add(&r, BETA_ROW("original_destination") "available" US "conntrack_entry=false");
    } else if (error) beta_status(&r, "original_destination", errno_status(-error));
    else {
        int v4 = original.sin6_family == AF_INET;
        const unsigned char *addr = v4 ? (const unsigned char *) &((struct sockaddr_in *) &original)->sin_addr : original.sin6_addr.s6_addr;
        int port = ntohs(v4 ? ((struct sockaddr_in *) &original)->sin_port : original.sin6_port);
        int loopback = v4 ? addr[0] == 127 : IN6_IS_ADDR_LOOPBACK(&original.sin6_addr);
        int matches = port == remote.port && memcmp(addr, remote.addr, (size_t) remote.length) == 0;
        add(&r, BETA_ROW("original_destination") "available" US "conntrack_entry=true" US "matches_peer=%s" US "original_loopback=%s",
            B(matches), B(loopback));
    }
    return to_java(env, &r);
}

/* pktinfo: a datagram sent over loopback in the socket's family comes back with its packet-info control message */
JNIEXPORT jobjectArray JNICALL FN(nativeBetaPktInfoProbe)(JNIEnv *env, jclass cls, jint fd) {
    Rows r = {0};
    long long family = AF_INET;
    if (int_option(fd, SOL_SOCKET, SO_DOMAIN, &family) != 0) { beta_status(&r, "pktinfo", errno_status(errno)); return to_java(env, &r); }
    int v6 = family == AF_INET6, one = 1, observed = 0, ifindex = 0;
    int rx = socket((int) family, SOCK_DGRAM | SOCK_CLOEXEC, 0), tx = socket((int) family, SOCK_DGRAM | SOCK_CLOEXEC, 0);
    struct sockaddr_in6 to6 = {.sin6_family = AF_INET6, .sin6_addr = IN6ADDR_LOOPBACK_INIT};
    struct sockaddr_in to4 = {.sin_family = AF_INET, .sin_addr.s_addr = htonl(INADDR_LOOPBACK)};
    struct sockaddr *to = v6 ? (struct sockaddr *) &to6 : (struct sockaddr *) &to4;
    socklen_t n = v6 ? sizeof to6 : sizeof to4;
    int error = rx < 0 || tx < 0 ? errno
        : setsockopt(rx, v6 ? SOL_IPV6 : SOL_IP, v6 ? IPV6_RECVPKTINFO : IP_PKTINFO, &one, sizeof one) != 0
            || bind(rx, to, n) != 0 || getsockname(rx, to, &n) != 0 || sendto(tx, "p", 1, 0, to, n) != 1 ? errno : 0;
    if (!error) {
        char data[8], control[256];
        struct iovec iov = {data, sizeof data};
        struct msghdr msg = {.msg_iov = &iov, .msg_iovlen = 1, .msg_control = control, .msg_controllen = sizeof control};
        struct pollfd p = {rx, POLLIN, 0};
        if (poll(&p, 1, 200) > 0 && recvmsg(rx, &msg, 0) > 0)
            for (struct cmsghdr *c = CMSG_FIRSTHDR(&msg); c; c = CMSG_NXTHDR(&msg, c)) {
                if (!v6 && c->cmsg_level == SOL_IP && c->cmsg_type == IP_PKTINFO) observed = 1, ifindex = ((struct in_pktinfo *) CMSG_DATA(c))->ipi_ifindex;
                if (v6 && c->cmsg_level == SOL_IPV6 && c->cmsg_type == IPV6_PKTINFO) observed = 1, ifindex = (int) ((struct in6_pktinfo *) CMSG_DATA(c))->ipi6_ifindex;
            }
    }
    if (rx >= 0) close(rx);
    if (tx >= 0) close(tx);
    if (error) beta_status(&r, "pktinfo", errno_status(error));
    else add(&r, BETA_ROW("pktinfo") "available" US "ancillary_observed=%s" US "loopback_ifindex=%s", B(observed),
        B(observed && ifindex == (int) if_nametoindex("lo")));
    return to_java(env, &r);
}

/* unix_peer_identity: who holds the other end of a Unix socket (SO_PEERCRED, SO_PEERSEC) */
JNIEXPORT jobjectArray JNICALL FN(nativeBetaUnixPeerIdentityProbe)(JNIEnv *env, jclass cls, jint fd) {
    Rows r = {0};
    long long family = 0;
    struct ucred cred;
    socklen_t n = sizeof cred;
    char label[128] = "";
    if (int_option(fd, SOL_SOCKET, SO_DOMAIN, &family) != 0) beta_status(&r, "unix_peer_identity", errno_status(errno));
    else if (family != AF_UNIX) beta_status(&r, "unix_peer_identity", "unsupported");
    else if (getsockopt(fd, SOL_SOCKET, SO_PEERCRED, &cred, &n) != 0) beta_status(&r, "unix_peer_identity", errno_status(errno));
    else {
        socklen_t length = sizeof label - 1;
        if (getsockopt(fd, SOL_SOCKET, SO_PEERSEC, label, &length) != 0 || !label[0]) strcpy(label, "none");
        label[strcspn(label, "\x1f\n")] = 0;
        add(&r, BETA_ROW("unix_peer_identity") "available" US "peer_pid=%d" US "peer_uid=%u" US "peer_gid=%u" US "same_uid=%s"
            US "peer_label=%s", cred.pid, cred.uid, cred.gid, B(cred.uid == getuid()), label[0] ? label : "none");
    }
    return to_java(env, &r);
}

/* tun_fd: the process's descriptors that are open on the TUN device */
JNIEXPORT jobjectArray JNICALL FN(nativeBetaTunFdProbe)(JNIEnv *env, jclass cls, jobject signal) {
    Rows r = {0};
    DIR *dir = opendir("/proc/self/fd");
    if (!dir) { beta_status(&r, "tun_fd", errno_status(errno)); return to_java(env, &r); }
    int inspected = 0, tun = 0;
    for (struct dirent *e; (e = readdir(dir)) && !(inspected % 256 == 255 && cancelled(env, signal));) {
        if (e->d_name[0] == '.') continue;
        char path[64], target[256];
        snprintf(path, sizeof path, "/proc/self/fd/%.40s", e->d_name);
        ssize_t n = readlink(path, target, sizeof target - 1);
        if (n < 0) continue;
        target[n] = 0;
        inspected++;
        if (strcmp(target, "/dev/net/tun") == 0 || strcmp(target, "/dev/tun") == 0) tun++;
    }
    closedir(dir);
    add(&r, BETA_ROW("tun_fd") "available" US "tun_fds=%d" US "inspected=%d", tun, inspected);
    return to_java(env, &r);
}

/* ---- sandbox snapshot ---- */

static long raw_statx(const char *path, struct statx *out) {
    return syscall(SYS_statx, AT_FDCWD, path, 0, STATX_INO | STATX_MODE, out);
}

/* Loader segments and the owner of a libc symbol, from the dynamic linker's own list of loaded objects. */
typedef struct { uintptr_t symbol; const char *owner; int loader_segments, in_owner; } LinkerView;

static int on_object(struct dl_phdr_info *info, size_t size, void *context) {
    LinkerView *v = context;
    const char *name = info->dlpi_name ? info->dlpi_name : "";
    int loader = strstr(name, "/ld-") != NULL || strstr(name, "linker") != NULL;
    int owner = v->owner && name[0] && strcmp(name, v->owner) == 0;
    for (int i = 0; i < info->dlpi_phnum; i++) {
        const ElfW(Phdr) *ph = &info->dlpi_phdr[i];
        if (ph->p_type != PT_LOAD || !(ph->p_flags & PF_X)) continue;
        uintptr_t start = info->dlpi_addr + ph->p_vaddr;
        if (loader) v->loader_segments++;
        if (owner && v->symbol >= start && v->symbol < start + ph->p_memsz) v->in_owner = 1;
    }
    return 0;
}

static int type_is(const char *entry, const char *type) {
    size_t n = strlen(type);
    return strncmp(entry, type, n) == 0 && entry[n] == '=';
}

/* sandbox_identity.process/.filesystem/.namespace and direct_syscall_consistency; aggressive adds fscrypt_identity,
 * fd_identity and linker_integrity. paths are "type=path" (ce, de, files, cache, no_backup, source, native_lib). */
JNIEXPORT jobjectArray JNICALL FN(nativeBetaSandboxSnapshot)(JNIEnv *env, jclass cls, jobjectArray paths, jboolean aggressive) {
    Rows r = {0};
    add(&r, BETA_ROW("sandbox_identity.process") "available" US "uid=%ld" US "pid=%ld", syscall(SYS_getuid), syscall(SYS_getpid));

    int count = paths ? (*env)->GetArrayLength(env, paths) : 0, existing = 0, statx_count = 0, statfs_count = 0;
    int compared = 0, mismatched = 0, fscrypt_known = 0;
    struct stat ce = {0}, files = {0};
    int have_ce = 0, have_files = 0, ce_policy = -1, files_policy = -1;
    for (int i = 0; i < count && i < 16; i++) {
        jstring item = (*env)->GetObjectArrayElement(env, paths, i);
        const char *entry = (*env)->GetStringUTFChars(env, item, NULL);
        const char *path = strchr(entry, '=');
        struct stat st;
        if (path && stat(++path, &st) == 0) {
            existing++;
            /* The same file through libc's stat and the raw statx syscall: a redirected path shows two identities. */
            struct statx sx;
            if (raw_statx(path, &sx) == 0) {
                statx_count++, compared++;
                if (sx.stx_ino != st.st_ino || makedev(sx.stx_dev_major, sx.stx_dev_minor) != st.st_dev) mismatched++;
            }
            struct statfs sf;
            if (statfs(path, &sf) == 0) statfs_count++;
            if (type_is(entry, "ce")) ce = st, have_ce = 1;
            if (type_is(entry, "files")) files = st, have_files = 1;
            if (aggressive && S_ISDIR(st.st_mode)) {
                int fd = open(path, O_RDONLY | O_DIRECTORY | O_CLOEXEC);
                struct fscrypt_get_policy_ex_arg policy = {.policy_size = sizeof policy.policy};
                int answer = fd < 0 ? -1 : ioctl(fd, FS_IOC_GET_ENCRYPTION_POLICY_EX, &policy) == 0 ? 1 : errno == ENODATA ? 0 : -1;
                if (fd >= 0) close(fd);
                if (answer >= 0) fscrypt_known++;
                if (type_is(entry, "ce")) ce_policy = answer;
                if (type_is(entry, "files")) files_policy = answer;
            }
        }
        (*env)->ReleaseStringUTFChars(env, item, entry);
        (*env)->DeleteLocalRef(env, item);
    }
    /* files lives on the credential-encrypted data directory's filesystem; elsewhere the sandbox moved it. */
    int moved = have_ce && have_files && ce.st_dev != files.st_dev;
    if (existing == 0) beta_status(&r, "sandbox_identity.filesystem", "unavailable");
    else add(&r, BETA_ROW("sandbox_identity.filesystem") "available" US "existing_count=%d" US "statx_count=%d" US "statfs_count=%d"
        US "compared_count=%d" US "mismatch_count=%d" US "critical_mismatch=%s", existing, statx_count, statfs_count, compared,
        mismatched, B(mismatched > 0 || moved));

    /* Namespaces: how many the process can name, and whether libc and the raw syscall read the same mount namespace. */
    int namespaces = 0;
    DIR *ns = opendir("/proc/self/ns");
    for (struct dirent *e; ns && (e = readdir(ns));) if (e->d_name[0] != '.') namespaces++;
    if (ns) closedir(ns);
    char via_libc[64] = "", via_syscall[64] = "";
    ssize_t a = readlink("/proc/self/ns/mnt", via_libc, sizeof via_libc - 1);
    ssize_t b = syscall(SYS_readlinkat, AT_FDCWD, "/proc/self/ns/mnt", via_syscall, sizeof via_syscall - 1);
    if (!namespaces) beta_status(&r, "sandbox_identity.namespace", errno_status(errno));
    else add(&r, BETA_ROW("sandbox_identity.namespace") "available" US "namespace_count=%d" US "mountinfo_readable=%s"
        US "critical_mismatch=%s", namespaces, B(access("/proc/self/mountinfo", R_OK) == 0), B(a != b || strcmp(via_libc, via_syscall) != 0));

    /* The process's identity through libc and through raw syscalls. */
    long pairs[][2] = {{getpid(), syscall(SYS_getpid)}, {getppid(), syscall(SYS_getppid)}, {getuid(), syscall(SYS_getuid)},
        {geteuid(), syscall(SYS_geteuid)}, {getgid(), syscall(SYS_getgid)}, {getegid(), syscall(SYS_getegid)}};
    int syscall_mismatches = 0;
    for (int i = 0; i < 6; i++) if (pairs[i][0] != pairs[i][1]) syscall_mismatches++;
    add(&r, BETA_ROW("direct_syscall_consistency") "available" US "compared_count=6" US "mismatch_count=%d" US "critical_mismatch=%s",
        syscall_mismatches, B(syscall_mismatches > 0));
    if (!aggressive) return to_java(env, &r);

    if (existing == 0) beta_status(&r, "fscrypt_identity", "unavailable");
    else add(&r, BETA_ROW("fscrypt_identity") "available" US "existing_count=%d" US "statx_count=%d" US "statfs_count=%d"
        US "fscrypt_known_count=%d" US "critical_mismatch=%s", existing, statx_count, statfs_count, fscrypt_known,
        B(ce_policy >= 0 && files_policy >= 0 && ce_policy != files_policy));

    /* One descriptor seen through libc's fstat, the raw syscall, kcmp against a duplicate, and a pidfd's copy. */
    int fd = open("/proc/self/stat", O_RDONLY | O_CLOEXEC), copy = fd < 0 ? -1 : dup(fd);
    struct stat via_fstat, via_raw, via_pidfd;
    int fstat_match = fd >= 0 && fstat(fd, &via_fstat) == 0 && syscall(SYS_fstat, fd, &via_raw) == 0
        && via_fstat.st_ino == via_raw.st_ino && via_fstat.st_dev == via_raw.st_dev;
    char kcmp_result[24] = "unsupported";
    long k = fd < 0 ? -1 : syscall(SYS_kcmp, getpid(), getpid(), KCMP_FILE, fd, copy);
    if (k >= 0) snprintf(kcmp_result, sizeof kcmp_result, "%ld", k);
    int pidfd_compared = 0, pidfd = (int) syscall(SYS_pidfd_open, getpid(), 0);
    if (pidfd >= 0 && fd >= 0) {
        int theirs = (int) syscall(SYS_pidfd_getfd, pidfd, fd, 0);
        pidfd_compared = theirs >= 0 && fstat(theirs, &via_pidfd) == 0 && via_pidfd.st_ino == via_fstat.st_ino;
        if (theirs >= 0) close(theirs);
    }
    if (pidfd >= 0) close(pidfd);
    if (copy >= 0) close(copy);
    if (fd < 0) beta_status(&r, "fd_identity", errno_status(errno));
    else add(&r, BETA_ROW("fd_identity") "available" US "fstat_match=%s" US "kcmp_result=%s" US "pidfd_compared=%s"
        US "critical_mismatch=%s", B(fstat_match), kcmp_result, B(pidfd_compared), B(!fstat_match || k > 0));
    if (fd >= 0) close(fd);

    /* The loader's executable segments, and whether libc's getpid lies in the object that dladdr names for it. */
    LinkerView view = {.symbol = (uintptr_t) dlsym(RTLD_DEFAULT, "getpid")};
    Dl_info info;
    if (view.symbol && dladdr((void *) view.symbol, &info) && info.dli_fname) view.owner = info.dli_fname;
    dl_iterate_phdr(on_object, &view);
    add(&r, BETA_ROW("linker_integrity") "available" US "loader_exec_segments=%d" US "symbol_owner_known=%s" US "symbol_in_owner=%s"
        US "critical_mismatch=%s", view.loader_segments, B(view.owner != NULL), B(view.in_owner), B(view.owner && !view.in_owner));
    return to_java(env, &r);
}

/* ---- hook timing ---- */

#define BATCHES 4
#define PAIRS 128

static long long now_ns(void) {
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec * 1000000000LL + t.tv_nsec;
}

static int by_value(const void *a, const void *b) {
    long long x = *(const long long *) a, y = *(const long long *) b;
    return x < y ? -1 : x > y;
}

static long long median(long long *values, int n) {
    qsort(values, (size_t) n, sizeof *values, by_value);
    return n ? values[n / 2] : 0;
}

/* The interface index through raw syscalls alone, past any hook in libc. */
static int raw_index(const char *name) {
    struct ifreq ifr = {0};
    strncpy(ifr.ifr_name, name, IF_NAMESIZE - 1);
    int fd = (int) syscall(SYS_socket, AF_INET, SOCK_DGRAM | SOCK_CLOEXEC, 0);
    if (fd < 0) return 0;
    int index = syscall(SYS_ioctl, fd, SIOCGIFINDEX, &ifr) == 0 ? ifr.ifr_ifindex : 0;
    syscall(SYS_close, fd);
    return index;
}

/* One row: pairs of a probed call and its reference, timed in alternating order over BATCHES batches; the probed
 * call's median and spread, the ratio of the medians, and whether the two ways of asking disagreed. */
static void timing_row(JNIEnv *env, jobject signal, Rows *r, const char *check, int kernel, const char *name, int threshold_milli) {
    long long probed[BATCHES * PAIRS], reference[BATCHES * PAIRS];
    int valid = 0, full = 0, migrations = 0, semantic = 0, sock = socket(AF_INET, SOCK_DGRAM | SOCK_CLOEXEC, 0);
    char sysfs[96], text[32] = "";
    snprintf(sysfs, sizeof sysfs, "/sys/class/net/%s/ifindex", name);
    int sysfs_index = read_file(sysfs, text, sizeof text) > 0 ? atoi(text) : 0;
    for (int batch = 0; batch < BATCHES && sock >= 0 && !cancelled(env, signal); batch++) {
        int cpu = sched_getcpu();
        for (int i = 0; i < PAIRS; i++) {
            long long t[2];
            for (int k = 0; k < 2; k++) {
                int which = (i + k) & 1; /* alternate which call goes first */
                long long start = now_ns();
                int index;
                if (kernel) {
                    struct ifreq ifr = {0};
                    strncpy(ifr.ifr_name, name, IF_NAMESIZE - 1);
                    index = which == 0 ? (syscall(SYS_ioctl, sock, SIOCGIFINDEX, &ifr) == 0 ? ifr.ifr_ifindex : 0) : (int) syscall(SYS_getppid);
                    if (which == 0 && sysfs_index > 0 && index != sysfs_index) semantic = 1; /* sysfs may be closed to apps */
                } else {
                    index = which == 0 ? (int) if_nametoindex(name) : raw_index(name);
                }
                t[which] = now_ns() - start;
                if (!kernel && which == 0 && index != raw_index(name)) semantic = 1;
            }
            /* A pair that a preemption stretched past a millisecond says nothing of either call. */
            if (t[0] > 0 && t[1] > 0 && t[0] < 1000000 && t[1] < 1000000) probed[valid] = t[0], reference[valid] = t[1], valid++;
        }
        if (sched_getcpu() != cpu) migrations++;
        full++;
    }
    if (sock >= 0) close(sock);
    if (sock < 0) { add(r, "beta_v1" US "check=%s" US "status=%s" US "reason=socket_refused", check, errno_status(errno)); return; }
    if (full < BATCHES) { add(r, "beta_v1" US "check=%s" US "status=skipped" US "reason=cancelled", check); return; }
    if (valid < 384) { add(r, "beta_v1" US "check=%s" US "status=unavailable" US "reason=too_few_quiet_pairs", check); return; }
    long long med = median(probed, valid), ref = median(reference, valid), deviations[BATCHES * PAIRS];
    for (int i = 0; i < valid; i++) deviations[i] = llabs(probed[i] - med);
    long long mad = median(deviations, valid), ratio = ref > 0 ? med * 1000 / ref : 0;
    int anomaly = ratio > threshold_milli;
    add(r, "beta_v1" US "check=%s" US "status=available" US "reason=%s" US "counter_hz=1000000000" US "valid_pairs=%d"
        US "full_batches=%d" US "cpu_migrations=%d" US "median_ticks=%lld" US "mad_ticks=%lld" US "ratio_milli=%lld"
        US "timing_anomaly=%s" US "semantic_mismatch=%s" US "corroborated=%s", check, strcmp(name, "lo") ? "vpn_interface" : "loopback",
        valid, full, migrations, med, mad, ratio, B(anomaly), B(semantic), B(anomaly && semantic));
}

/* vpnhide_hook_timing.libc: libc's if_nametoindex against the same question asked by raw syscalls (a hook that hides
 * a VPN interface in libc costs time and changes the answer); .kernel: the ioctl against a bare syscall, and its
 * answer against sysfs. The interface asked is the first VPN-like one, else loopback. */
JNIEXPORT jobjectArray JNICALL FN(nativeBetaHookTimingProbe)(JNIEnv *env, jclass cls, jobject signal) {
    Rows r = {0};
    char name[IF_NAMESIZE + 1] = "lo";
    DIR *dir = opendir("/sys/class/net");
    for (struct dirent *e; dir && (e = readdir(dir));)
        if (vpn_like(e->d_name) && strlen(e->d_name) < IF_NAMESIZE) { strcpy(name, e->d_name); break; }
    if (dir) closedir(dir);
    timing_row(env, signal, &r, "vpnhide_hook_timing.libc", 0, name, 3000);
    timing_row(env, signal, &r, "vpnhide_hook_timing.kernel", 1, name, 50000);
    return to_java(env, &r);
}
