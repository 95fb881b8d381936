/*
 * Static holder that cannot be instantiated; its extension registration leaves the given registry
 * unchanged.
 */
package com.alrevex.common.serial;

import com.google.protobuf.ExtensionRegistryLite;

public final class TypedMessageOuterClass {
    private TypedMessageOuterClass() {
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

}
