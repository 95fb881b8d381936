package com.alrevex.app.proxyman;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;
import com.alrevex.common.serial.TypedMessage;

/**
 * Read-only view shared by the message and its builder, so code can read tag and settings without
 * knowing which it holds. Check hasReceiverSettings or hasProxySettings before trusting a getter,
 * since an unset message field reads as its default.
 */
public interface InboundHandlerConfigOrBuilder extends
        MessageLiteOrBuilder {

    /**
     * @return The tag.
     */
    String getTag();
    /**
     * @return The bytes for tag.
     */
    ByteString
    getTagBytes();

    /**
     * @return Whether the receiverSettings field is set.
     */
    boolean hasReceiverSettings();
    /**
     * @return The receiverSettings.
     */
    TypedMessage getReceiverSettings();

    /**
     * @return Whether the proxySettings field is set.
     */
    boolean hasProxySettings();
    /**
     * @return The proxySettings.
     */
    TypedMessage getProxySettings();
}
