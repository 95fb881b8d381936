package com.alrevex.app.proxyman.command;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.alrevex.common.serial.TypedMessage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Protobuf type {@code com.alrevex.app.proxyman.command.AlterInboundRequest}
 */
public final class AlterInboundRequest extends
    GeneratedMessageLite<
        AlterInboundRequest, AlterInboundRequest.Builder> implements
    AlterInboundRequestOrBuilder {
  private AlterInboundRequest() {
    tag_ = "";
  }
  private int bitField0_;
  public static final int TAG_FIELD_NUMBER = 1;
  private String tag_;
  /**
   * <code>string tag = 1;</code>
   */
  @Override
  public String getTag() {
    return tag_;
  }
  /**
   * <code>string tag = 1;</code>
   */
  @Override
  public ByteString
      getTagBytes() {
    return ByteString.copyFromUtf8(tag_);
  }
  /**
   * <code>string tag = 1;</code>
   */
  private void setTag(
      String value) {
    value.getClass();
  tag_ = value;
  }
  /**
   * <code>string tag = 1;</code>
   */
  private void clearTag() {

    tag_ = getDefaultInstance().getTag();
  }
  /**
   * <code>string tag = 1;</code>
   */
  private void setTagBytes(
      ByteString value) {
    checkByteStringIsUtf8(value);
    tag_ = value.toStringUtf8();

  }

  public static final int OPERATION_FIELD_NUMBER = 2;
  private TypedMessage operation_;
  /**
   * <code>.xray.common.serial.TypedMessage operation = 2;</code>
   */
  @Override
  public boolean hasOperation() {
    return ((bitField0_ & 1) != 0);
  }
  /**
   * <code>.xray.common.serial.TypedMessage operation = 2;</code>
   */
  @Override
  public TypedMessage getOperation() {
    return operation_ == null ? TypedMessage.getDefaultInstance() : operation_;
  }
  /**
   * <code>.xray.common.serial.TypedMessage operation = 2;</code>
   */
  private void setOperation(TypedMessage value) {
    value.getClass();
  operation_ = value;
      bitField0_ |= 0x00000001;
  }
  /**
   * <code>.xray.common.serial.TypedMessage operation = 2;</code>
   */
  @SuppressWarnings("ReferenceEquality")
  private void mergeOperation(TypedMessage value) {
    value.getClass();
  if (operation_ != null &&
        operation_ != TypedMessage.getDefaultInstance()) {
      operation_ =
        TypedMessage.newBuilder(operation_).mergeFrom(value).buildPartial();
    } else {
      operation_ = value;
    }
    bitField0_ |= 0x00000001;
  }
  /**
   * <code>.xray.common.serial.TypedMessage operation = 2;</code>
   */
  private void clearOperation() {  operation_ = null;
    bitField0_ = (bitField0_ & ~0x00000001);
  }

  public static AlterInboundRequest parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data);
  }
  public static AlterInboundRequest parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static AlterInboundRequest parseFrom(ByteString data)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data);
  }
  public static AlterInboundRequest parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static AlterInboundRequest parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data);
  }
  public static AlterInboundRequest parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static AlterInboundRequest parseFrom(InputStream input)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input);
  }
  public static AlterInboundRequest parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static AlterInboundRequest parseDelimitedFrom(InputStream input)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static AlterInboundRequest parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static AlterInboundRequest parseFrom(
      CodedInputStream input)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input);
  }
  public static AlterInboundRequest parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(AlterInboundRequest prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  /**
   * Protobuf type {@code com.alrevex.app.proxyman.command.AlterInboundRequest}
   */
  public static final class Builder extends
      GeneratedMessageLite.Builder<
        AlterInboundRequest, Builder> implements
      AlterInboundRequestOrBuilder {
    // Construct using com.alrevex.app.proxyman.command.AlterInboundRequest.newBuilder()
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    /**
     * <code>string tag = 1;</code>
     */
    @Override
    public String getTag() {
      return instance.getTag();
    }
    /**
     * <code>string tag = 1;</code>
     */
    @Override
    public ByteString
        getTagBytes() {
      return instance.getTagBytes();
    }
    /**
     * <code>string tag = 1;</code>
     */
    public Builder setTag(
        String value) {
      copyOnWrite();
      instance.setTag(value);
      return this;
    }
    /**
     * <code>string tag = 1;</code>
     */
    public Builder clearTag() {
      copyOnWrite();
      instance.clearTag();
      return this;
    }
    /**
     * <code>string tag = 1;</code>
     */
    public Builder setTagBytes(
        ByteString value) {
      copyOnWrite();
      instance.setTagBytes(value);
      return this;
    }

    /**
     * <code>.xray.common.serial.TypedMessage operation = 2;</code>
     */
    @Override
    public boolean hasOperation() {
      return instance.hasOperation();
    }
    /**
     * <code>.xray.common.serial.TypedMessage operation = 2;</code>
     */
    @Override
    public TypedMessage getOperation() {
      return instance.getOperation();
    }
    /**
     * <code>.xray.common.serial.TypedMessage operation = 2;</code>
     */
    public Builder setOperation(TypedMessage value) {
      copyOnWrite();
      instance.setOperation(value);
      return this;
      }
    /**
     * <code>.xray.common.serial.TypedMessage operation = 2;</code>
     */
    public Builder setOperation(
        TypedMessage.Builder builderForValue) {
      copyOnWrite();
      instance.setOperation(builderForValue.build());
      return this;
    }
    /**
     * <code>.xray.common.serial.TypedMessage operation = 2;</code>
     */
    public Builder mergeOperation(TypedMessage value) {
      copyOnWrite();
      instance.mergeOperation(value);
      return this;
    }
    /**
     * <code>.xray.common.serial.TypedMessage operation = 2;</code>
     */
    public Builder clearOperation() {  copyOnWrite();
      instance.clearOperation();
      return this;
    }

  }
  @Override
  @SuppressWarnings("unchecked")
  protected final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new AlterInboundRequest();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "bitField0_",
            "tag_",
            "operation_",
          };
          String info =
              "\u0000\u0002\u0000\u0001\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0208\u0002" +
              "\u1009\u0000";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        Parser<AlterInboundRequest> parser = PARSER;
        if (parser == null) {
          synchronized (AlterInboundRequest.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<AlterInboundRequest>(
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


  private static final AlterInboundRequest DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new AlterInboundRequest();
    GeneratedMessageLite.registerDefaultInstance(
      AlterInboundRequest.class, DEFAULT_INSTANCE);
  }

  public static AlterInboundRequest getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile Parser<AlterInboundRequest> PARSER;

  public static Parser<AlterInboundRequest> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
