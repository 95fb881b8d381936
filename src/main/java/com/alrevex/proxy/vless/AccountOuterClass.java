/*
 * Offers a static extension-registration hook and cannot be instantiated; nothing gets registered.
 */
package com.alrevex.proxy.vless;

public final class AccountOuterClass {
    private AccountOuterClass() {}

    /**
     * The body is empty, so the given registry is left unchanged.
     */
    public static void registerAllExtensions(
            com.google.protobuf.ExtensionRegistryLite registry) {
    }
}
