package com.alrevex.app.proxyman;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

import java.util.List;

/**
 * Read-only view shared by the message and its builder, so code can take either without copying.
 * Repeated string fields expose both decoded strings and raw UTF-8 bytes; the count bounds valid
 * indexes, and an out-of-range index fails rather than returning null. Unset booleans read as
 * false and unset lists as empty, never null.
 */
public interface SniffingConfigOrBuilder
        extends MessageLiteOrBuilder {

    /**
     * @return The enabled.
     */
    boolean getEnabled();

    /**
     * @return A list containing the destinationOverride.
     */
    List<String> getDestinationOverrideList();

    /**
     * @return The count of destinationOverride.
     */
    int getDestinationOverrideCount();

    /**
     * @param index The index of the element to return.
     * @return The destinationOverride at the given index.
     */
    String getDestinationOverride(int index);

    /**
     * @param index The index of the value to return.
     * @return The bytes of the destinationOverride at the given index.
     */
    ByteString getDestinationOverrideBytes(int index);

    /**
     * @return A list containing the domainsExcluded.
     */
    List<String> getDomainsExcludedList();

    /**
     * @return The count of domainsExcluded.
     */
    int getDomainsExcludedCount();

    /**
     * @param index The index of the element to return.
     * @return The domainsExcluded at the given index.
     */
    String getDomainsExcluded(int index);

    /**
     * @param index The index of the value to return.
     * @return The bytes of the domainsExcluded at the given index.
     */
    ByteString getDomainsExcludedBytes(int index);

    /**
     * @return The metadataOnly.
     */
    boolean getMetadataOnly();

    /**
     * @return The routeOnly.
     */
    boolean getRouteOnly();
}
