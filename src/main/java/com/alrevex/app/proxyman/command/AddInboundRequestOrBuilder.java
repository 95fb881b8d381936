package com.alrevex.app.proxyman.command;

import com.google.protobuf.MessageLiteOrBuilder;
import com.alrevex.core.InboundHandlerConfig;

/**
 * Read-only view shared by the request message and its builder; hasInbound distinguishes an unset
 * inbound from a default one, since getInbound never signals absence.
 */
public interface AddInboundRequestOrBuilder extends
        MessageLiteOrBuilder {

    /**
     * @return Whether the inbound field is set.
     */
    boolean hasInbound();

    /**
     * @return The inbound.
     */
    InboundHandlerConfig getInbound();
}
