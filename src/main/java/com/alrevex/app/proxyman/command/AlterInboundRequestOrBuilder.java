package com.alrevex.app.proxyman.command;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;
import com.alrevex.common.serial.TypedMessage;

/**
 * Only operation has presence through hasOperation; an unset tag reads as the empty string, never
 * null.
 */
public interface AlterInboundRequestOrBuilder extends
    MessageLiteOrBuilder {

  /**
   * <code>string tag = 1;</code>
   */
  String getTag();
  /**
   * <code>string tag = 1;</code>
   */
  ByteString
      getTagBytes();

  /**
   * <code>.xray.common.serial.TypedMessage operation = 2;</code>
   */
  boolean hasOperation();
  /**
   * <code>.xray.common.serial.TypedMessage operation = 2;</code>
   */
  TypedMessage getOperation();
}
