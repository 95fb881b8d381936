/*
 * Lists the privileged probe kinds with the check ids that validation expects in each kind's rows.
 */
package com.wellelin.rknhardering.probe.privileged

enum class PrivilegedProbeKind(val expectedCheckIds: Set<String>) {
  WIREGUARD(setOf("wireguard_genl")),
  OVPN(setOf("ovpn_genl")),
  XFRM(setOf("xfrm")),
  BPF_NETFILTER(setOf("cgroup_bpf", "bpf_netd", "netfilter_path")),
}
