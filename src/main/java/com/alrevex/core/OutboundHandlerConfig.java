package com.alrevex.core;

import com.google.protobuf.GeneratedMessageLite;
import com.alrevex.common.serial.TypedMessage;

import java.nio.ByteBuffer;

public final class OutboundHandlerConfig extends
        GeneratedMessageLite<OutboundHandlerConfig, OutboundHandlerConfig.Builder> implements
        OutboundHandlerConfigOrBuilder {
  private OutboundHandlerConfig() {
  }

  private int bitField0_;
  public static final int TAG_FIELD_NUMBER = 1;
  private String tag_ = "";

  /**
   * @return The tag.
   */
  @java.lang.Override
  public String getTag() {
    return tag_;
  }

  /**
   * @return The bytes for tag.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString
      getTagBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(tag_);
  }

  /**
   * @param value The tag to set.
   */
  private void setTag(
      String value) {
    value.getClass();
    tag_ = value;
  }

  private void clearTag() {
    tag_ = getDefaultInstance().getTag();
  }

  private void setTagBytes(com.google.protobuf.ByteString value) {
    checkByteStringIsUtf8(value);
    tag_ = value.toStringUtf8();
  }

  public static final int SENDER_SETTINGS_FIELD_NUMBER = 2;
  private TypedMessage senderSettings_;

  /**
   * @return Whether the senderSettings field is set.
   */
  @java.lang.Override
  public boolean hasSenderSettings() {
    return ((bitField0_ & 0x00000001) != 0);
  }

  /**
   * @return The senderSettings.
   */
  @java.lang.Override
  public TypedMessage getSenderSettings() {
    return senderSettings_ == null ? TypedMessage.getDefaultInstance() : senderSettings_;
  }

  /**
   * @param value The senderSettings to set.
   */
  private void setSenderSettings(
      TypedMessage value) {
    value.getClass();
    senderSettings_ = value;
    bitField0_ |= 0x00000001;
  }

  private void mergeSenderSettings(TypedMessage value) {
    value.getClass();
    if (senderSettings_ != null &&
            senderSettings_ != TypedMessage.getDefaultInstance()) {
      senderSettings_ =
              TypedMessage.newBuilder(senderSettings_)
                      .mergeFrom(value).buildPartial();
    } else {
      senderSettings_ = value;
    }
    bitField0_ |= 0x00000001;
  }

  private void clearSenderSettings() {
    senderSettings_ = null;
    bitField0_ = (bitField0_ & ~0x00000001);
  }

  public static final int PROXY_SETTINGS_FIELD_NUMBER = 3;
  private TypedMessage proxySettings_;

  /**
   * @return Whether the proxySettings field is set.
   */
  @java.lang.Override
  public boolean hasProxySettings() {
    return ((bitField0_ & 0x00000002) != 0);
  }

  /**
   * @return The proxySettings.
   */
  @java.lang.Override
  public TypedMessage getProxySettings() {
    return proxySettings_ == null ? TypedMessage.getDefaultInstance() : proxySettings_;
  }

  /**
   * @param value The proxySettings to set.
   */
  private void setProxySettings(
      TypedMessage value) {
    value.getClass();
    proxySettings_ = value;
    bitField0_ |= 0x00000002;
  }

  private void mergeProxySettings(TypedMessage value) {
    value.getClass();
    if (proxySettings_ != null &&
            proxySettings_ != TypedMessage.getDefaultInstance()) {
      proxySettings_ =
              TypedMessage.newBuilder(proxySettings_)
                      .mergeFrom(value).buildPartial();
    } else {
      proxySettings_ = value;
    }
    bitField0_ |= 0x00000002;
  }

  private void clearProxySettings() {
    proxySettings_ = null;
    bitField0_ = (bitField0_ & ~0x00000002);
  }

  public static final int EXPIRE_FIELD_NUMBER = 4;
  private long expire_;

  /**
   * @return The expire.
   */
  @java.lang.Override
  public long getExpire() {
    return expire_;
  }

  /**
   * @param value The expire to set.
   */
  private void setExpire(long value) {
    
    expire_ = value;
  }

  private void clearExpire() {
    
    expire_ = 0L;
  }

  public static final int COMMENT_FIELD_NUMBER = 5;
  private String comment_ = "";

  /**
   * @return The comment.
   */
  @java.lang.Override
  public String getComment() {
    return comment_;
  }

  /**
   * @return The bytes for comment.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString
      getCommentBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(comment_);
  }

  /**
   * @param value The comment to set.
   */
  private void setComment(
      String value) {
    value.getClass();
    comment_ = value;
  }

  private void clearComment() {
    comment_ = getDefaultInstance().getComment();
  }

  private void setCommentBytes(com.google.protobuf.ByteString value) {
    checkByteStringIsUtf8(value);
    comment_ = value.toStringUtf8();
  }

  public static OutboundHandlerConfig parseFrom(
          ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static OutboundHandlerConfig parseFrom(
          ByteBuffer data,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static OutboundHandlerConfig parseFrom(
          com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static OutboundHandlerConfig parseFrom(
          com.google.protobuf.ByteString data,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static OutboundHandlerConfig parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static OutboundHandlerConfig parseFrom(
          byte[] data,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static OutboundHandlerConfig parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static OutboundHandlerConfig parseFrom(
          java.io.InputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static OutboundHandlerConfig parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static OutboundHandlerConfig parseDelimitedFrom(
          java.io.InputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static OutboundHandlerConfig parseFrom(
          com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static OutboundHandlerConfig parseFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(OutboundHandlerConfig prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        OutboundHandlerConfig, Builder> implements OutboundHandlerConfigOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    /**
     * @return The tag.
     */
    @java.lang.Override
    public String getTag() {
      return instance.getTag();
    }
    /**
     * @return The bytes for tag.
     */
    @Override
    public com.google.protobuf.ByteString
        getTagBytes() {
      return instance.getTagBytes();
    }
    /**
     * @param value The tag.
     * @return This builder for chaining.
     */
    public Builder setTag(
        String value) {
      copyOnWrite();
      instance.setTag(value);
      return this;
    }

    public Builder clearTag() {
      copyOnWrite();
      instance.clearTag();
      return this;
    }

    /**
     * @param value The bytes for tag to set.
     * @return This builder for chaining.
     */
    public Builder setTagBytes(
        com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setTagBytes(value);
      return this;
    }

    /**
     * @return Whether the senderSettings field is set.
     */
    @java.lang.Override
    public boolean hasSenderSettings() {
      return instance.hasSenderSettings();
    }
    /**
     * @return The senderSettings.
     */
    @java.lang.Override
    public TypedMessage getSenderSettings() {
      return instance.getSenderSettings();
    }
    /**
     * @param value The senderSettings to set.
     * @return This builder for chaining.
     */
    public Builder setSenderSettings(TypedMessage value) {
      copyOnWrite();
      instance.setSenderSettings(value);
      return this;
    }
    /**
     * @param builderForValue The builder instance that should be used to create
     *                        the copy of the message.
     * @return This builder for chaining.
     */
    public Builder setSenderSettings(
        TypedMessage.Builder builderForValue) {
      copyOnWrite();
      instance.setSenderSettings(builderForValue.build());
      return this;
    }
    public Builder mergeSenderSettings(TypedMessage value) {
      copyOnWrite();
      instance.mergeSenderSettings(value);
      return this;
    }
    /**
     * @return This builder for chaining.
     */
    public Builder clearSenderSettings() {
      copyOnWrite();
      instance.clearSenderSettings();
      return this;
    }

    /**
     * @return Whether the proxySettings field is set.
     */
    @java.lang.Override
    public boolean hasProxySettings() {
      return instance.hasProxySettings();
    }
    /**
     * @return The proxySettings.
     */
    @java.lang.Override
    public TypedMessage getProxySettings() {
      return instance.getProxySettings();
    }
    /**
     * @param value The proxySettings to set.
     * @return This builder for chaining.
     */
    public Builder setProxySettings(TypedMessage value) {
      copyOnWrite();
      instance.setProxySettings(value);
      return this;
    }
    /**
     * @param builderForValue The builder instance that should be used to create
     *                        the copy of the message.
     * @return This builder for chaining.
     */
    public Builder setProxySettings(
        TypedMessage.Builder builderForValue) {
      copyOnWrite();
      instance.setProxySettings(builderForValue.build());
      return this;
    }
    public Builder mergeProxySettings(TypedMessage value) {
      copyOnWrite();
      instance.mergeProxySettings(value);
      return this;
    }
    /**
     * @return This builder for chaining.
     */
    public Builder clearProxySettings() {
      copyOnWrite();
      instance.clearProxySettings();
      return this;
    }

    /**
     * @return The expire.
     */
    @java.lang.Override
    public long getExpire() {
      return instance.getExpire();
    }
    /**
     * @param value The expire to set.
     * @return This builder for chaining.
     */
    public Builder setExpire(long value) {
      copyOnWrite();
      instance.setExpire(value);
      return this;
    }
    /**
     * @return This builder for chaining.
     */
    public Builder clearExpire() {
      copyOnWrite();
      instance.clearExpire();
      return this;
    }

    /**
     * @return The comment.
     */
    @java.lang.Override
    public String getComment() {
      return instance.getComment();
    }
    /**
     * @return The bytes for comment.
     */
    @Override
    public com.google.protobuf.ByteString
        getCommentBytes() {
      return instance.getCommentBytes();
    }
    /**
     * @param value The comment.
     * @return This builder for chaining.
     */
    public Builder setComment(
        String value) {
      copyOnWrite();
      instance.setComment(value);
      return this;
    }

    public Builder clearComment() {
      copyOnWrite();
      instance.clearComment();
      return this;
    }

    /**
     * @param value The bytes for comment to set.
     * @return This builder for chaining.
     */
    public Builder setCommentBytes(
        com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setCommentBytes(value);
      return this;
    }
  }
  @java.lang.Override
  protected final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new OutboundHandlerConfig();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "bitField0_",
            "tag_",
            "senderSettings_",
            "proxySettings_",
            "expire_",
            "comment_",
          };
          String info =
              "\u0000\u0005\u0000\u0001\u0001\u0005\u0005\u0000\u0000\u0000\u0001\u0208\u0002\u1009" +
              "\u0000\u0003\u1009\u0001\u0004\u0002\u0005\u0208";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<OutboundHandlerConfig> parser = PARSER;
        if (parser == null) {
          synchronized (OutboundHandlerConfig.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<OutboundHandlerConfig>(
                      DEFAULT_INSTANCE);
              PARSER = parser;
            }
          }
        }
        return parser;
    }
    case GET_MEMOIZED_IS_INITIALIZED: {
      return (byte) 1;
    }
    case SET_MEMOIZED_IS_INITIALIZED: {
      return null;
    }
    }
    throw new UnsupportedOperationException();
  }


  private static final OutboundHandlerConfig DEFAULT_INSTANCE;
  static {
    OutboundHandlerConfig defaultInstance = new OutboundHandlerConfig();
    // New instances are implicitly immutable so no need to make
    // immutable.
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageLite.registerDefaultInstance(
      OutboundHandlerConfig.class, defaultInstance);
  }

  public static OutboundHandlerConfig getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<OutboundHandlerConfig> PARSER;

  public static com.google.protobuf.Parser<OutboundHandlerConfig> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
