/*
 * Read-only access to a repeated inbound handler config field, shared by the message and its
 * builder.
 */
package com.alrevex.app.proxyman.command;

import com.google.protobuf.MessageLiteOrBuilder;
import com.alrevex.core.InboundHandlerConfig;

import java.util.List;

public interface ListInboundsResponseOrBuilder extends
        MessageLiteOrBuilder {
    List<InboundHandlerConfig> getInboundsList();

    InboundHandlerConfig getInbounds(int index);

    int getInboundsCount();
}
