/*
 * Read-only accessors for a message or its builder, holding one optional server endpoint.
 */
package com.alrevex.proxy.vless.outbound;

import com.google.protobuf.MessageLiteOrBuilder;
import com.alrevex.common.protocol.ServerEndpoint;

public interface ConfigOrBuilder extends
        MessageLiteOrBuilder {

    boolean hasVnext();

    /**
     * Call hasVnext first to tell an unset endpoint from a set one.
     */
    ServerEndpoint getVnext();
}
