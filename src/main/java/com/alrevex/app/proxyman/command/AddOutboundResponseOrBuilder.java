/*
 * Shared read view for the empty response message and its builder.
 */
package com.alrevex.app.proxyman.command;

import com.google.protobuf.MessageLiteOrBuilder;

public interface AddOutboundResponseOrBuilder extends
    MessageLiteOrBuilder {

}
