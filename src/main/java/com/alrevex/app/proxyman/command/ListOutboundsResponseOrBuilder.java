/*
 * Read access to the repeated outbound config field, shared by ListOutboundsResponse and its
 * Builder.
 */
package com.alrevex.app.proxyman.command;

import com.google.protobuf.MessageLiteOrBuilder;
import com.alrevex.core.OutboundHandlerConfig;

import java.util.List;

public interface ListOutboundsResponseOrBuilder extends
        MessageLiteOrBuilder {

    /**
     * The Builder returns this list wrapped as unmodifiable.
     */
    List<OutboundHandlerConfig> getOutboundsList();

    OutboundHandlerConfig getOutbounds(int index);

    int getOutboundsCount();

}
