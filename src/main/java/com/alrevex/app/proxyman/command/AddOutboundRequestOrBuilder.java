package com.alrevex.app.proxyman.command;

import com.google.protobuf.MessageLiteOrBuilder;
import com.alrevex.core.OutboundHandlerConfig;

/**
 * Read-only view shared by the request and its builder; check hasOutbound first, because
 * getOutbound cannot show whether outbound was set.
 */
public interface AddOutboundRequestOrBuilder extends
        MessageLiteOrBuilder {

    /**
     * @return Whether the outbound field is set.
     */
    boolean hasOutbound();

    /**
     * @return The outbound.
     */
    OutboundHandlerConfig getOutbound();
}
