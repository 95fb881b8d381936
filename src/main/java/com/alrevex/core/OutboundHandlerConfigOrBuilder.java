package com.alrevex.core;

import com.alrevex.common.serial.TypedMessage;

/**
 * Read-only view shared by the message and its Builder; singular message fields report presence
 * through has-methods, while getters return the TypedMessage default instance when unset, never
 * null.
 */
public interface OutboundHandlerConfigOrBuilder extends
    com.google.protobuf.MessageLiteOrBuilder {

  /**
   * @return The tag.
   */
  String getTag();
  /**
   * @return The bytes for tag.
   */
  com.google.protobuf.ByteString
      getTagBytes();

  /**
   * @return Whether the senderSettings field is set.
   */
  boolean hasSenderSettings();
  /**
   * @return The senderSettings.
   */
  TypedMessage getSenderSettings();

  /**
   * @return Whether the proxySettings field is set.
   */
  boolean hasProxySettings();
  /**
   * @return The proxySettings.
   */
  TypedMessage getProxySettings();

  /**
   * @return The expire.
   */
  long getExpire();

  /**
   * @return The comment.
   */
  String getComment();
  /**
   * @return The bytes for comment.
   */
  com.google.protobuf.ByteString
      getCommentBytes();
}
