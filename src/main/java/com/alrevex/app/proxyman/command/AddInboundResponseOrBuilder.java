/*
 * Read-only view shared by the empty AddInboundResponse message and its builder, adding no
 * accessors beyond the protobuf base.
 */
package com.alrevex.app.proxyman.command;

import com.google.protobuf.MessageLiteOrBuilder;

public interface AddInboundResponseOrBuilder extends
        MessageLiteOrBuilder {
}
