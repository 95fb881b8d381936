/*
 * Holds a fixed catalogue of beta check metadata keyed by check ID, built once when the object is
 * first accessed and exposed only as a read-only Map. Each entry is assembled by definition(),
 * which takes the ID, evidence source, detection domain, independence-group string and any hard
 * authorities from the list. It then derives the display group and expected authority from the ID
 * through two when tables. Callers read the catalogue through definitions, get() or
 * displayGroup(). Adding a check means a list entry plus, where needed, a branch in each when
 * table, because an ID with no branch silently gets the default.
 */
package com.wellelin.rknhardering.checker

import com.wellelin.rknhardering.model.DetectionDomain
import com.wellelin.rknhardering.model.EvidenceSource
import com.wellelin.rknhardering.model.ObservationAuthority

object BetaCheckRegistry {
    /**
     * associateBy keeps list order, and if two entries ever share a checkId the later one replaces
     * the earlier without error. Several entries share an EvidenceSource, such as
     * BETA_BPF_NETFILTER for the four packet_policy checks, or a group string, such as
     * kernel_route for route_lookup and policy_rules. The group is a free string, so a typo
     * creates a separate group. This initializer runs while the object is being constructed, so
     * the helpers it calls must not read properties declared below it, which would still be unset.
     */
    val definitions: Map<String, BetaCheckDefinition> = listOf(
        definition(
            "beta.vpn_binder",
            EvidenceSource.BETA_VPN_BINDER,
            DetectionDomain.VPN_OR_PROXY,
            "android_vpn_service",
            ObservationAuthority.BINDER_SERVICE
        ),
        definition("beta.user_profile", EvidenceSource.BETA_USER_PROFILE, DetectionDomain.ISOLATED_PROFILE, "android_user_manager"),
        definition("beta.foreground_user", EvidenceSource.BETA_USER_PROFILE, DetectionDomain.ISOLATED_PROFILE, "android_user_manager"),
        definition("beta.connectivity_binder", EvidenceSource.BETA_CONNECTIVITY_BINDER, DetectionDomain.NETWORK_PATH_DIVERGENCE, "android_connectivity"),
        definition("beta.netd_netid", EvidenceSource.BETA_NETD_NETID, DetectionDomain.NETWORK_PATH_DIVERGENCE, "netd"),
        definition("beta.socket_identity", EvidenceSource.BETA_SOCKET_MARK, DetectionDomain.NETWORK_PATH_DIVERGENCE, "kernel_socket"),
        definition("beta.inet_diag_cookie", EvidenceSource.BETA_SOCKET_DIAG, DetectionDomain.NETWORK_PATH_DIVERGENCE, "socket_diag"),
        definition("beta.route_lookup", EvidenceSource.BETA_ROUTE_LOOKUP, DetectionDomain.NETWORK_PATH_DIVERGENCE, "kernel_route"),
        definition("beta.policy_rules", EvidenceSource.BETA_POLICY_RULE, DetectionDomain.NETWORK_PATH_DIVERGENCE, "kernel_route"),
        definition("beta.rtnl_address", EvidenceSource.BETA_RTNL_ADDRESS, DetectionDomain.NETWORK_PATH_DIVERGENCE, "kernel_link"),
        definition("beta.extended_rtnetlink", EvidenceSource.BETA_NETD_NETID, DetectionDomain.NETWORK_PATH_DIVERGENCE, "kernel_routing"),
        definition("beta.interface_driver", EvidenceSource.BETA_LINK_DRIVER, DetectionDomain.VPN_OR_PROXY, "kernel_link"),
        definition("beta.interface_traffic", EvidenceSource.BETA_INTERFACE_TRAFFIC, DetectionDomain.NETWORK_PATH_DIVERGENCE, "active_egress"),
        definition("beta.wireguard_genl", EvidenceSource.BETA_WIREGUARD_GENL, DetectionDomain.VPN_OR_PROXY, "kernel_vpn"),
        definition("beta.ovpn_genl", EvidenceSource.BETA_OVPN_GENL, DetectionDomain.VPN_OR_PROXY, "kernel_vpn"),
        definition("beta.xfrm", EvidenceSource.BETA_XFRM, DetectionDomain.VPN_OR_PROXY, "kernel_ipsec"),
        definition("beta.unix_diag", EvidenceSource.BETA_UNIX_DIAG, DetectionDomain.VPN_OR_PROXY, "local_control_plane"),
        definition("beta.unix_peer_identity", EvidenceSource.BETA_UNIX_DIAG, DetectionDomain.VPN_OR_PROXY, "local_control_plane"),
        definition("beta.tun_fd", EvidenceSource.BETA_TUN_FD, DetectionDomain.VPN_OR_PROXY, "process_fd", ObservationAuthority.KERNEL_QUERY),
        definition("beta.bpf_netd", EvidenceSource.BETA_BPF_NETFILTER, DetectionDomain.NETWORK_PATH_DIVERGENCE, "packet_policy"),
        definition("beta.cgroup_bpf", EvidenceSource.BETA_BPF_NETFILTER, DetectionDomain.NETWORK_PATH_DIVERGENCE, "packet_policy"),
        definition("beta.netfilter_path", EvidenceSource.BETA_BPF_NETFILTER, DetectionDomain.NETWORK_PATH_DIVERGENCE, "packet_policy"),
        definition("beta.original_destination", EvidenceSource.BETA_BPF_NETFILTER, DetectionDomain.NETWORK_PATH_DIVERGENCE, "packet_policy"),
        definition("beta.direct_syscall_consistency", EvidenceSource.BETA_HOOK_CONSISTENCY, DetectionDomain.HOOK_OR_TAMPERING, "hook_consistency"),
        definition(
            "beta.io_uring_consistency",
            EvidenceSource.BETA_HOOK_CONSISTENCY,
            DetectionDomain.HOOK_OR_TAMPERING,
            "alternate_syscall_path"
        ),
        definition("beta.fd_identity", EvidenceSource.BETA_HOOK_CONSISTENCY, DetectionDomain.HOOK_OR_TAMPERING, "process_fd"),
        definition(
            "beta.sandbox_identity.process",
            EvidenceSource.BETA_SANDBOX_IDENTITY,
            DetectionDomain.APP_VIRTUALIZATION,
            "process_identity"
        ),
        definition(
            "beta.sandbox_identity.filesystem",
            EvidenceSource.BETA_SANDBOX_IDENTITY,
            DetectionDomain.APP_VIRTUALIZATION,
            "filesystem_identity"
        ),
        definition(
            "beta.sandbox_identity.namespace",
            EvidenceSource.BETA_NAMESPACE,
            DetectionDomain.APP_VIRTUALIZATION,
            "namespace_identity"
        ),
        definition(
            "beta.fscrypt_identity",
            EvidenceSource.BETA_SANDBOX_IDENTITY,
            DetectionDomain.APP_VIRTUALIZATION,
            "filesystem_identity"
        ),
        definition(
            "beta.linker_integrity",
            EvidenceSource.BETA_HOOK_CONSISTENCY,
            DetectionDomain.HOOK_OR_TAMPERING,
            "loader_integrity"
        ),
        definition("beta.dns_netid", EvidenceSource.BETA_DNS_NETID, DetectionDomain.NETWORK_PATH_DIVERGENCE, "dns_path"),
        definition("beta.native_dns_resolver", EvidenceSource.BETA_DNS_NETID, DetectionDomain.NETWORK_PATH_DIVERGENCE, "dns_path"),
        definition("beta.proxy_selector", EvidenceSource.BETA_PROXY_SELECTOR, DetectionDomain.VPN_OR_PROXY, "android_proxy"),
        definition("beta.transport_matrix", EvidenceSource.BETA_TRANSPORT_MATRIX, DetectionDomain.NETWORK_PATH_DIVERGENCE, "active_egress"),
        definition("beta.tls_interception", EvidenceSource.BETA_TLS_INTERCEPTION, DetectionDomain.VPN_OR_PROXY, "tls_path"),
        definition("beta.pktinfo", EvidenceSource.BETA_PKTINFO, DetectionDomain.NETWORK_PATH_DIVERGENCE, "kernel_socket"),
        definition("beta.netlink_transitions", EvidenceSource.BETA_NETWORK_TRANSITION, DetectionDomain.NETWORK_PATH_DIVERGENCE, "network_timeline"),
        definition("beta.traceroute", EvidenceSource.BETA_TRACEROUTE, DetectionDomain.SYSTEM_NETWORK_CONTEXT, "path_observation"),
        definition("beta.server_fingerprint", EvidenceSource.BETA_SERVER_FINGERPRINT, DetectionDomain.SYSTEM_NETWORK_CONTEXT, "server_observation"),
        definition("beta.root_emulator", EvidenceSource.NATIVE_ROOT_DETECTION, DetectionDomain.DEVICE_INTEGRITY, "device_integrity"),
        definition("beta.vpnhide_hook_timing.libc", EvidenceSource.BETA_HOOK_TIMING, DetectionDomain.HOOK_OR_TAMPERING, "hook_consistency"),
        definition("beta.vpnhide_hook_timing.kernel", EvidenceSource.BETA_HOOK_TIMING, DetectionDomain.HOOK_OR_TAMPERING, "hook_consistency")
    ).associateBy { it.checkId }

    /**
     * Only beta.vpn_binder (BINDER_SERVICE) and beta.tun_fd (KERNEL_QUERY) pass trailing
     * authorities, so every other entry gets an empty hardAuthorities set. The vararg goes through
     * toSet, so a repeated authority collapses to one element.
     */
    private fun definition(
        checkId: String,
        source: EvidenceSource,
        domain: DetectionDomain,
        group: String,
        vararg hardAuthorities: ObservationAuthority
    ): BetaCheckDefinition {
        // displayGroup and expectedAuthority are looked up from checkId rather than passed in, so
        // the list entry and both when tables must use exactly the same string. For example,
        // beta.tun_fd yields VPN_KERNEL_POLICY, a null expectedAuthority and hardAuthorities
        // {KERNEL_QUERY}.
        return BetaCheckDefinition(
            checkId = checkId,
            source = source,
            detectionDomain = domain,
            independenceGroup = group,
            displayGroup = displayGroupFor(checkId),
            expectedAuthority = expectedAuthorityFor(checkId),
            hardAuthorities = hardAuthorities.toSet()
        )
    }

    /**
     * Plain map lookup that returns null for any ID not in the list.
     */
    fun get(checkId: String): BetaCheckDefinition? = definitions[checkId]

    fun displayGroup(checkId: String?): BetaDisplayGroup {
        // A null checkId skips the lookup, and an unregistered ID makes the map return null; the
        // elvis maps both to OVERVIEW. For example, "beta.xfrm" gives VPN_KERNEL_POLICY, while
        // null or "beta.unknown" gives OVERVIEW.
        return checkId?.let { definitions[it]?.displayGroup } ?: BetaDisplayGroup.OVERVIEW
    }

    /**
     * Grouping follows the ID, not the DetectionDomain: beta.traceroute has SYSTEM_NETWORK_CONTEXT
     * yet lands in SOCKETS_ROUTING, and beta.proxy_selector has VPN_OR_PROXY yet lands in
     * ANDROID_PROFILE. Branch order does not matter because each string appears once, which is why
     * beta.netlink_transitions can sit apart from the other SOCKETS_ROUTING IDs. A new ID with no
     * branch falls to OVERVIEW, the same value displayGroup returns for unknown IDs, so the
     * omission is not visible as an error.
     */
    private fun displayGroupFor(checkId: String): BetaDisplayGroup {
        return when (checkId) {
            "beta.vpn_binder",
            "beta.user_profile",
            "beta.foreground_user",
            "beta.connectivity_binder",
            "beta.proxy_selector" -> BetaDisplayGroup.ANDROID_PROFILE
            "beta.netd_netid",
            "beta.socket_identity",
            "beta.inet_diag_cookie",
            "beta.route_lookup",
            "beta.policy_rules",
            "beta.rtnl_address",
            "beta.extended_rtnetlink",
            "beta.interface_driver",
            "beta.interface_traffic",
            "beta.pktinfo",
            "beta.traceroute" -> BetaDisplayGroup.SOCKETS_ROUTING
            "beta.wireguard_genl",
            "beta.ovpn_genl",
            "beta.xfrm",
            "beta.unix_diag",
            "beta.unix_peer_identity",
            "beta.tun_fd",
            "beta.bpf_netd",
            "beta.cgroup_bpf",
            "beta.netfilter_path",
            "beta.original_destination" -> BetaDisplayGroup.VPN_KERNEL_POLICY
            "beta.dns_netid",
            "beta.native_dns_resolver",
            "beta.transport_matrix",
            "beta.tls_interception",
            "beta.server_fingerprint" -> BetaDisplayGroup.ACTIVE_NETWORK
            "beta.netlink_transitions" -> BetaDisplayGroup.SOCKETS_ROUTING
            "beta.root_emulator",
            "beta.sandbox_identity.process",
            "beta.sandbox_identity.filesystem",
            "beta.sandbox_identity.namespace",
            "beta.fscrypt_identity",
            "beta.direct_syscall_consistency",
            "beta.io_uring_consistency",
            "beta.fd_identity",
            "beta.linker_integrity" -> BetaDisplayGroup.INTEGRITY_ISOLATION
            "beta.vpnhide_hook_timing.kernel",
            "beta.vpnhide_hook_timing.libc" -> BetaDisplayGroup.HOOK_TIMING
            else -> BetaDisplayGroup.OVERVIEW
        }
    }

    /**
     * Only the two hook-timing IDs get a value: beta.vpnhide_hook_timing.kernel maps to
     * KERNEL_QUERY and beta.vpnhide_hook_timing.libc maps to LIBC_OR_PRIVATE_LIBRARY. Every other
     * ID gets null, the same as the data class default. This field is filled independently of
     * hardAuthorities, which come only from the vararg in the list entries.
     */
    private fun expectedAuthorityFor(checkId: String): ObservationAuthority? = when (checkId) {
        "beta.vpnhide_hook_timing.kernel" -> ObservationAuthority.KERNEL_QUERY
        "beta.vpnhide_hook_timing.libc" -> ObservationAuthority.LIBC_OR_PRIVATE_LIBRARY
        else -> null
    }
}
