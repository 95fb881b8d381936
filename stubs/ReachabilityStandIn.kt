/*
 * Stand-in for the sites the domain reachability check and the operator whitelist probe connect to, not app code.
 * A served name gets through DNS, TCP and TLS: the hosts file maps it to StubNetwork's address, whose HTTPS server
 * holds the build-time certificate (pom.xml's stubs.hosts lists the names it covers). What the checks see as blocked
 * is made the way a network blocks it: a name the hosts file does not know fails at DNS, a name StubNetwork.refuse
 * maps fails at TCP, and a served name the certificate does not cover fails at TLS.
 */
package stubs

import stubs.StubNetwork.reply

object ReachabilityStandIn {
    fun serve(hosts: Collection<String>) = hosts.forEach { host -> StubNetwork.serve(host) { it.reply(200, "", "text/plain") } }

    fun stop(hosts: Collection<String>) = hosts.forEach(StubNetwork::stop)
}
