/*
 * Read access to the user field, common to the operation message and its builder.
 */
package com.alrevex.app.proxyman.command;

import com.google.protobuf.MessageLiteOrBuilder;
import com.alrevex.common.protocol.User;

/**
 * When hasUser is false, getUser gives the default User, not null.
 */
public interface AddUserOperationOrBuilder extends
    MessageLiteOrBuilder {

  /**
   * <code>.xray.common.protocol.User user = 1;</code>
   */
  boolean hasUser();
  /**
   * <code>.xray.common.protocol.User user = 1;</code>
   */
  User getUser();
}
