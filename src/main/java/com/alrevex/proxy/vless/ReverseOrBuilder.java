package com.alrevex.proxy.vless;

/**
 * Implemented by Reverse and its Builder; an unset tag reads as "", never null.
 */
public interface ReverseOrBuilder extends
        com.google.protobuf.MessageLiteOrBuilder {

    /**
     * <code>string tag = 1;</code>
     * @return The tag.
     */
    java.lang.String getTag();
    /**
     * <code>string tag = 1;</code>
     * @return The bytes for tag.
     */
    com.google.protobuf.ByteString
    getTagBytes();
}
