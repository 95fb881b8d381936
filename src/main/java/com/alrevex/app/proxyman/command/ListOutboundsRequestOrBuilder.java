/*
 * Marker type for the field-less outbound list request and its builder.
 */
package com.alrevex.app.proxyman.command;

import com.google.protobuf.MessageLiteOrBuilder;

public interface ListOutboundsRequestOrBuilder extends
        MessageLiteOrBuilder {
}
