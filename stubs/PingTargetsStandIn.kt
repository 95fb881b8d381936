/*
 * Stand-in for the hosts that the RTT triangulation and ICMP spoofing checks ping, not app code. Their names map to
 * StubNetwork's loopback address, where this machine's own kernel answers the echo requests of the system's ping
 * program; nothing else serves them.
 */
package stubs

import com.wellelin.rknhardering.checker.IcmpSpoofingChecker
import com.wellelin.rknhardering.checker.RttTriangulationChecker

object PingTargetsStandIn {
    fun start() = StubNetwork.map(
        RttTriangulationChecker.RU_TARGETS + RttTriangulationChecker.FOREIGN_TARGETS +
            IcmpSpoofingChecker.BLOCKED_TARGETS + IcmpSpoofingChecker.CONTROL_TARGETS,
    )
}
