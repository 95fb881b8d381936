package com.alrevex.transport.internet;

import com.google.protobuf.Internal;

public enum AddressPortStrategy
        implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>None = 0;</code>
     */
    None(0),
    /**
     * <code>SrvPortOnly = 1;</code>
     */
    SrvPortOnly(1),
    /**
     * <code>SrvAddressOnly = 2;</code>
     */
    SrvAddressOnly(2),
    /**
     * <code>SrvPortAndAddress = 3;</code>
     */
    SrvPortAndAddress(3),
    /**
     * <code>TxtPortOnly = 4;</code>
     */
    TxtPortOnly(4),
    /**
     * <code>TxtAddressOnly = 5;</code>
     */
    TxtAddressOnly(5),
    /**
     * <code>TxtPortAndAddress = 6;</code>
     */
    TxtPortAndAddress(6),
    UNRECOGNIZED(-1),
    ;

    /**
     * <code>None = 0;</code>
     */
    public static final int None_VALUE = 0;
    /**
     * <code>SrvPortOnly = 1;</code>
     */
    public static final int SrvPortOnly_VALUE = 1;
    /**
     * <code>SrvAddressOnly = 2;</code>
     */
    public static final int SrvAddressOnly_VALUE = 2;
    /**
     * <code>SrvPortAndAddress = 3;</code>
     */
    public static final int SrvPortAndAddress_VALUE = 3;
    /**
     * <code>TxtPortOnly = 4;</code>
     */
    public static final int TxtPortOnly_VALUE = 4;
    /**
     * <code>TxtAddressOnly = 5;</code>
     */
    public static final int TxtAddressOnly_VALUE = 5;
    /**
     * <code>TxtPortAndAddress = 6;</code>
     */
    public static final int TxtPortAndAddress_VALUE = 6;


    @Override
    public final int getNumber() {
        // UNRECOGNIZED stands for wire numbers outside 0..6, so it has no number of its own to
        // return.
        if (this == UNRECOGNIZED) {
            throw new IllegalArgumentException(
                    "Can't get the number of an unknown enum value.");
        }
        return value;
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static AddressPortStrategy valueOf(int value) {
        return forNumber(value);
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     */
    public static AddressPortStrategy forNumber(int value) {
        // Only 0 through 6 map to a constant; any other number gives null rather than
        // UNRECOGNIZED.
        switch (value) {
            case 0:
                return None;
            case 1:
                return SrvPortOnly;
            case 2:
                return SrvAddressOnly;
            case 3:
                return SrvPortAndAddress;
            case 4:
                return TxtPortOnly;
            case 5:
                return TxtAddressOnly;
            case 6:
                return TxtPortAndAddress;
            default:
                // Callers get null here, so a parsed unknown value must be handled by the caller
                // or verifier.
                return null;
        }
    }

    /**
     * Lookup table the protobuf runtime uses to turn wire numbers into constants during parsing.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<AddressPortStrategy>
    internalGetValueMap() {
        return internalValueMap;
    }

    private static final com.google.protobuf.Internal.EnumLiteMap<
            AddressPortStrategy> internalValueMap =
            new com.google.protobuf.Internal.EnumLiteMap<AddressPortStrategy>() {
                @Override
                public AddressPortStrategy findValueByNumber(int number) {
                    return AddressPortStrategy.forNumber(number);
                }
            };

    /**
     * Lets the runtime reject numbers outside 0..6 while parsing.
     */
    public static com.google.protobuf.Internal.EnumVerifier
    internalGetVerifier() {
        return AddressPortStrategyVerifier.INSTANCE;
    }

    private static final class AddressPortStrategyVerifier implements
            com.google.protobuf.Internal.EnumVerifier {
        static final com.google.protobuf.Internal.EnumVerifier INSTANCE =
                new AddressPortStrategyVerifier();

        @Override
        public boolean isInRange(int number) {
            // In range exactly when forNumber knows the number, so 6 passes and 7 or -1 fail.
            return AddressPortStrategy.forNumber(number) != null;
        }
    }

    private final int value;

    /**
     * Each constant stores its wire number; UNRECOGNIZED stores -1, which getNumber never returns.
     */
    private AddressPortStrategy(int value) {
        this.value = value;
    }
}
