/*
 * The privileged probes' natives behind probe/privileged/NativePrivilegedProbeEngine.kt, run by the Shizuku or root
 * service: generic netlink WireGuard and OVPN devices, the XFRM state table, cgroup BPF programs, netd's pinned BPF
 * maps and the nftables tables. Each answers the beta_v1 rows that PrivilegedProbeRows keeps; a kernel without the
 * facility answers unsupported, one that refuses the caller permission_denied.
 */
#define _GNU_SOURCE
#include <errno.h>
#include <fcntl.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/statfs.h>
#include <sys/syscall.h>
#include <unistd.h>
#include <linux/bpf.h>
#include <linux/genetlink.h>
#include <linux/if_link.h>
#include <linux/netfilter/nf_tables.h>
#include <linux/netfilter/nfnetlink.h>
#include <linux/rtnetlink.h>
#include <linux/wireguard.h>
#include <linux/xfrm.h>
#include "native_rows.h"

/* The mainline OVPN family's peer query (include/uapi/linux/ovpn.h, Linux 6.16). */
#define OVPN_CMD_PEER_GET 3
#define OVPN_A_IFINDEX 1
#define OVPN_A_PEER 2
#define CGROUP2_MAGIC 0x63677270

#define ATTRS(h, header) ((struct rtattr *) ((char *) NLMSG_DATA(h) + NLMSG_ALIGN(sizeof(header))))
#define ATTRS_LEN(h, header) ((int) NLMSG_PAYLOAD(h, sizeof(header)))

typedef struct { unsigned long long a, b, c, d; char text[96]; int count; } Tally;

static void on_family(struct nlmsghdr *h, void *context) {
    int len = ATTRS_LEN(h, struct genlmsghdr);
    for (struct rtattr *a = ATTRS(h, struct genlmsghdr); RTA_OK(a, len); a = RTA_NEXT(a, len))
        if (a->rta_type == CTRL_ATTR_FAMILY_ID) *(int *) context = *(uint16_t *) RTA_DATA(a);
}

/* The id of a generic netlink family, or -ENOENT when this kernel has none of that name. */
static int genl_family(const char *name) {
    struct { struct nlmsghdr h; struct genlmsghdr g; char attrs[64]; } req = {
        {NLMSG_LENGTH(GENL_HDRLEN), GENL_ID_CTRL, NLM_F_REQUEST | NLM_F_ACK, 1, 0}, {.cmd = CTRL_CMD_GETFAMILY, .version = 1},
    };
    put_attr(&req.h, CTRL_ATTR_FAMILY_NAME, name, (int) strlen(name) + 1);
    int id = 0, error = netlink_request(NETLINK_GENERIC, &req, req.h.nlmsg_len, on_family, &id);
    return error ? error : id ? id : -ENOENT;
}

/* Links of one kind (IFLA_INFO_KIND): their indexes as a comma list, and their byte counters. */
typedef struct { const char *kinds[3]; Tally t; } Links;

static void on_link(struct nlmsghdr *h, void *context) {
    Links *links = context;
    struct ifinfomsg *ifi = NLMSG_DATA(h);
    int len = IFLA_PAYLOAD(h), match = 0;
    struct rtnl_link_stats64 stats = {0};
    for (struct rtattr *a = IFLA_RTA(ifi); RTA_OK(a, len); a = RTA_NEXT(a, len)) {
        if (a->rta_type == IFLA_STATS64 && RTA_PAYLOAD(a) >= sizeof stats) memcpy(&stats, RTA_DATA(a), sizeof stats);
        if (a->rta_type != IFLA_LINKINFO) continue;
        int inner = (int) RTA_PAYLOAD(a);
        for (struct rtattr *i = RTA_DATA(a); RTA_OK(i, inner); i = RTA_NEXT(i, inner))
            for (int k = 0; i->rta_type == IFLA_INFO_KIND && k < 3 && links->kinds[k]; k++)
                if (strcmp((char *) RTA_DATA(i), links->kinds[k]) == 0) match = 1;
    }
    if (!match) return;
    Tally *t = &links->t;
    size_t used = strlen(t->text);
    snprintf(t->text + used, sizeof t->text - used, "%s%d", used ? "," : "", ifi->ifi_index);
    t->count++, t->a += stats.rx_bytes, t->b += stats.tx_bytes;
}

static int links_of_kind(Links *links) {
    struct { struct nlmsghdr h; struct ifinfomsg m; } req = {{sizeof req, RTM_GETLINK, NLM_F_REQUEST | NLM_F_DUMP, 1, 0}, {0}};
    return netlink_request(NETLINK_ROUTE, &req, sizeof req, on_link, links);
}

/* A dump of one generic netlink command for one interface. */
static int genl_dump(int family, int cmd, int version, int ifindex_attr, int ifindex, void (*on)(struct nlmsghdr *, void *), void *context) {
    struct { struct nlmsghdr h; struct genlmsghdr g; char attrs[16]; } req = {
        {NLMSG_LENGTH(GENL_HDRLEN), (uint16_t) family, NLM_F_REQUEST | NLM_F_DUMP, 1, 0}, {.cmd = (uint8_t) cmd, .version = (uint8_t) version},
    };
    uint32_t index = (uint32_t) ifindex;
    put_attr(&req.h, ifindex_attr, &index, 4);
    return netlink_request(NETLINK_GENERIC, &req, req.h.nlmsg_len, on, context);
}

/* Peers of a WireGuard device: a (peer) count, b those with a handshake or traffic, c and d their byte counters.
 * A peer continued into the next message carries no counters there and is counted once. */
static void on_wireguard(struct nlmsghdr *h, void *context) {
    Tally *t = context;
    int len = ATTRS_LEN(h, struct genlmsghdr);
    for (struct rtattr *a = ATTRS(h, struct genlmsghdr); RTA_OK(a, len); a = RTA_NEXT(a, len)) {
        if ((a->rta_type & NLA_TYPE_MASK) != WGDEVICE_A_PEERS) continue;
        int peers = (int) RTA_PAYLOAD(a);
        for (struct rtattr *p = RTA_DATA(a); RTA_OK(p, peers); p = RTA_NEXT(p, peers)) {
            int fields = (int) RTA_PAYLOAD(p), counted = 0;
            unsigned long long rx = 0, tx = 0, handshake = 0;
            for (struct rtattr *f = RTA_DATA(p); RTA_OK(f, fields); f = RTA_NEXT(f, fields)) {
                int type = f->rta_type & NLA_TYPE_MASK;
                if (type == WGPEER_A_RX_BYTES) rx = *(uint64_t *) RTA_DATA(f), counted = 1;
                else if (type == WGPEER_A_TX_BYTES) tx = *(uint64_t *) RTA_DATA(f);
                else if (type == WGPEER_A_LAST_HANDSHAKE_TIME) handshake = (unsigned long long) ((int64_t *) RTA_DATA(f))[0];
            }
            if (!counted) continue;
            t->a++, t->c += rx, t->d += tx;
            if (handshake || rx || tx) t->b++;
        }
    }
}

/* wireguard_genl: the kernel's WireGuard devices and their peers */
JNIEXPORT jobjectArray JNICALL FN(nativeBetaWireGuardProbe)(JNIEnv *env, jclass cls, jobject signal) {
    Rows r = {0};
    int family = genl_family(WG_GENL_NAME), error = family < 0 ? family : 0;
    Links links = {{"wireguard"}};
    Tally peers = {0};
    if (!error) error = links_of_kind(&links);
    for (char *at = links.t.text; !error && *at && !cancelled(env, signal); at = strchr(at, ',') ? strchr(at, ',') + 1 : at + strlen(at))
        error = genl_dump(family, WG_CMD_GET_DEVICE, WG_GENL_VERSION, WGDEVICE_A_IFINDEX, atoi(at), on_wireguard, &peers);
    if (error) beta_status(&r, "wireguard_genl", errno_status(-error));
    else add(&r, BETA_ROW("wireguard_genl") "available" US "devices=%d" US "peers=%llu" US "peers_with_handshake_or_counters=%llu"
        US "rx_bytes=%llu" US "tx_bytes=%llu%s%s", links.t.count, peers.a, peers.b, peers.c, peers.d,
        links.t.count ? US "interface_indexes=" : "", links.t.text);
    return to_java(env, &r);
}

static void on_ovpn(struct nlmsghdr *h, void *context) {
    int len = ATTRS_LEN(h, struct genlmsghdr);
    for (struct rtattr *a = ATTRS(h, struct genlmsghdr); RTA_OK(a, len); a = RTA_NEXT(a, len))
        if ((a->rta_type & NLA_TYPE_MASK) == OVPN_A_PEER) ((Tally *) context)->a++;
}

/* ovpn_genl: OpenVPN's data-channel offload devices (mainline "ovpn", else the out-of-tree DCO families), their
 * traffic counters, and for mainline their peers */
JNIEXPORT jobjectArray JNICALL FN(nativeBetaOvpnProbe)(JNIEnv *env, jclass cls, jobject signal) {
    Rows r = {0};
    static const char *families[] = {"ovpn", "ovpn-dco-v2", "ovpn-dco"};
    int family = -ENOENT, which = 0;
    for (; which < 3 && family == -ENOENT; which++) family = genl_family(families[which]);
    int error = family < 0 ? family : 0;
    Links links = {{"ovpn", "ovpn-dco"}};
    Tally peers = {0};
    char peer_field[32] = "";
    if (!error) error = links_of_kind(&links);
    if (which == 1) {
        for (char *at = links.t.text; !error && *at && !cancelled(env, signal); at = strchr(at, ',') ? strchr(at, ',') + 1 : at + strlen(at))
            error = genl_dump(family, OVPN_CMD_PEER_GET, 1, OVPN_A_IFINDEX, atoi(at), on_ovpn, &peers);
        snprintf(peer_field, sizeof peer_field, US "peers=%llu", peers.a);
    }
    if (error) beta_status(&r, "ovpn_genl", errno_status(-error));
    else add(&r, BETA_ROW("ovpn_genl") "available" US "family=%s" US "interfaces=%d%s" US "rx_bytes=%llu" US "tx_bytes=%llu%s%s",
        families[which - 1], links.t.count, peer_field, links.t.a, links.t.b, links.t.count ? US "interface_indexes=" : "", links.t.text);
    return to_java(env, &r);
}

/* XFRM states: a count, b tunnel mode, c with traffic, d behind NAT (UDP encapsulation) */
static void on_state(struct nlmsghdr *h, void *context) {
    Tally *t = context;
    if (h->nlmsg_type != XFRM_MSG_NEWSA) return;
    struct xfrm_usersa_info *sa = NLMSG_DATA(h);
    t->a++;
    if (sa->mode == XFRM_MODE_TUNNEL) t->b++;
    if (sa->curlft.bytes || sa->curlft.packets) t->c++;
    int len = ATTRS_LEN(h, struct xfrm_usersa_info);
    for (struct rtattr *a = ATTRS(h, struct xfrm_usersa_info); RTA_OK(a, len); a = RTA_NEXT(a, len))
        if (a->rta_type == XFRMA_ENCAP) { t->d++; break; }
}

/* xfrm: the IPsec state table; with IMS (VoLTE, Wi-Fi calling) active, states are the system's own */
JNIEXPORT jobjectArray JNICALL FN(nativeBetaXfrmProbe)(JNIEnv *env, jclass cls, jboolean ims_context, jobject signal) {
    Rows r = {0};
    Tally states = {0};
    struct { struct nlmsghdr h; struct xfrm_usersa_id id; } req = {{sizeof req, XFRM_MSG_GETSA, NLM_F_REQUEST | NLM_F_DUMP, 1, 0}, {.proto = 0}};
    int error = cancelled(env, signal) ? -ECANCELED : netlink_request(NETLINK_XFRM, &req, sizeof req, on_state, &states);
    if (error) beta_status(&r, "xfrm", errno_status(-error));
    else add(&r, BETA_ROW("xfrm") "available" US "states=%llu" US "tunnel_states=%llu" US "states_with_traffic=%llu" US "nat_t_states=%llu"
        US "classification=%s", states.a, states.b, states.c, states.d,
        states.a == 0 ? "none" : ims_context ? "system_ims" : "unknown_ipsec");
    return to_java(env, &r);
}

/* cgroup_bpf: the BPF programs in force on this process's cgroup (v2), by network attach type */
static void cgroup_bpf(Rows *r) {
    static const int types[] = {BPF_CGROUP_INET_INGRESS, BPF_CGROUP_INET_EGRESS, BPF_CGROUP_INET_SOCK_CREATE, BPF_CGROUP_SOCK_OPS,
        BPF_CGROUP_INET4_BIND, BPF_CGROUP_INET6_BIND, BPF_CGROUP_INET4_CONNECT, BPF_CGROUP_INET6_CONNECT, BPF_CGROUP_UDP4_SENDMSG,
        BPF_CGROUP_UDP6_SENDMSG, BPF_CGROUP_UDP4_RECVMSG, BPF_CGROUP_UDP6_RECVMSG, BPF_CGROUP_GETSOCKOPT, BPF_CGROUP_SETSOCKOPT};
    char own[4096] = "", path[4200] = "";
    read_file("/proc/self/cgroup", own, sizeof own);
    char *line = strstr(own, "0::");
    if (line) line[strcspn(line, "\n")] = 0;
    static const char *mounts[] = {"/sys/fs/cgroup", "/sys/fs/cgroup/unified", NULL};
    struct statfs sf;
    for (int i = 0; line && mounts[i] && !path[0]; i++)
        if (statfs(mounts[i], &sf) == 0 && (unsigned long) sf.f_type == CGROUP2_MAGIC) snprintf(path, sizeof path, "%s%s", mounts[i], line + 3);
    int fd = path[0] ? open(path, O_RDONLY | O_DIRECTORY | O_CLOEXEC) : -1;
    if (fd < 0) { beta_status(r, "cgroup_bpf", path[0] ? errno_status(errno) : "unsupported"); return; }
    int attached = 0, programs = 0, refusal = 0;
    for (size_t i = 0; i < sizeof types / sizeof types[0]; i++) {
        union bpf_attr attr = {0};
        attr.query.target_fd = (uint32_t) fd, attr.query.attach_type = (uint32_t) types[i], attr.query.query_flags = BPF_F_QUERY_EFFECTIVE;
        if (syscall(SYS_bpf, BPF_PROG_QUERY, &attr, sizeof attr) != 0) { if (errno == EPERM || errno == EACCES) refusal = errno; continue; }
        if (attr.query.prog_cnt) attached++, programs += (int) attr.query.prog_cnt;
    }
    close(fd);
    if (refusal) beta_status(r, "cgroup_bpf", errno_status(refusal));
    else add(r, BETA_ROW("cgroup_bpf") "available" US "attach_types=%d" US "programs=%d", attached, programs);
}

/* bpf_netd: Android netd's pinned maps, opened read-only as the traffic controller does */
static void bpf_netd(Rows *r) {
    static const char *maps[] = {"cookie_tag_map", "uid_owner_map", "uid_permission_map", "configuration_map", "iface_stats_map"};
    static const char *dirs[] = {"/sys/fs/bpf/netd_shared/map_netd_", "/sys/fs/bpf/map_netd_"};
    int opened = 0, denied = 0, missing = 0;
    for (int i = 0; i < 5; i++) {
        int result = -ENOENT;
        for (int d = 0; d < 2 && result == -ENOENT; d++) {
            char path[128];
            snprintf(path, sizeof path, "%s%s", dirs[d], maps[i]);
            union bpf_attr attr = {0};
            attr.pathname = (uint64_t) (uintptr_t) path, attr.file_flags = BPF_F_RDONLY;
            int fd = (int) syscall(SYS_bpf, BPF_OBJ_GET, &attr, sizeof attr);
            result = fd >= 0 ? 0 : -errno;
            if (fd >= 0) close(fd);
        }
        if (result == 0) opened++;
        else if (result == -EPERM || result == -EACCES) denied++;
        else missing++;
    }
    if (missing == 5) beta_status(r, "bpf_netd", "unsupported");
    else add(r, BETA_ROW("bpf_netd") "available" US "opened=%d" US "denied=%d" US "missing=%d", opened, denied, missing);
}

static void on_table(struct nlmsghdr *h, void *context) {
    if ((h->nlmsg_type & 0xff) == NFT_MSG_NEWTABLE) ((Tally *) context)->a++;
}

/* netfilter_path: the nftables tables of this network namespace, and whether that is init's namespace */
static void netfilter_path(Rows *r) {
    Tally tables = {0};
    struct { struct nlmsghdr h; struct nfgenmsg g; } req = {
        {sizeof req, (NFNL_SUBSYS_NFTABLES << 8) | NFT_MSG_GETTABLE, NLM_F_REQUEST | NLM_F_DUMP, 1, 0}, {AF_UNSPEC, NFNETLINK_V0, 0},
    };
    int error = netlink_request(NETLINK_NETFILTER, &req, sizeof req, on_table, &tables);
    char own[64] = "", init[64] = "";
    ssize_t a = readlink("/proc/self/ns/net", own, sizeof own - 1), b = readlink("/proc/1/ns/net", init, sizeof init - 1);
    if (error) beta_status(r, "netfilter_path", errno_status(-error));
    else add(r, BETA_ROW("netfilter_path") "available" US "table_messages=%llu" US "scope=%s", tables.a,
        a <= 0 || b <= 0 ? "unknown" : strcmp(own, init) == 0 ? "init_netns" : "separate_netns");
}

/* cgroup_bpf, bpf_netd, netfilter_path; the nftables dump is the aggressive part */
JNIEXPORT jobjectArray JNICALL FN(nativeBetaBpfNetfilterProbe)(JNIEnv *env, jclass cls, jboolean aggressive, jobject signal) {
    Rows r = {0};
    cgroup_bpf(&r);
    bpf_netd(&r);
    if (!aggressive || cancelled(env, signal)) beta_status(&r, "netfilter_path", "skipped");
    else netfilter_path(&r);
    return to_java(env, &r);
}
