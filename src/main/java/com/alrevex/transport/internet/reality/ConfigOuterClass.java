/*
 * Carries no extensions: registerAllExtensions leaves the given registry unchanged, and the class
 * cannot be instantiated.
 */
package com.alrevex.transport.internet.reality;

import com.google.protobuf.ExtensionRegistryLite;

public final class ConfigOuterClass {
    private ConfigOuterClass() {
    }

    public static void registerAllExtensions(ExtensionRegistryLite extensionRegistry) {
    }
}
