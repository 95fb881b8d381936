/*
 * Turns a LocalProxyOwner into one localized line, picking a template by how many package names
 * and labels it holds; packageName returns a package only when exactly one is known.
 */
package com.wellelin.rknhardering

import android.content.Context

import com.wellelin.rknhardering.model.LocalProxyOwner

object LocalProxyOwnerFormatter {

    fun format(context: Context, owner: LocalProxyOwner): String {
        // singleOrNull gives null for both zero and several packages, so only a lone package
        // enters this branch.
        val packageName = owner.packageNames.singleOrNull()
        if (packageName != null) {
            // A label equal to the package name adds nothing, so the shorter named-uid form is
            // used.
            val appLabel = owner.appLabels.firstOrNull()?.takeIf { it != packageName }
            return if (appLabel != null) {
                context.getString(R.string.checker_proxy_owner_single, appLabel, packageName, owner.uid)
            } else {
                context.getString(R.string.checker_proxy_owner_named_uid, packageName, owner.uid)
            }
        }

        // Only two or more packages reach here, e.g. [a, b] renders as "a, b".
        if (owner.packageNames.isNotEmpty()) {
            return context.getString(
                R.string.checker_proxy_owner_shared,
                owner.uid,
                owner.packageNames.joinToString(", "),
            )
        }

        // No packages at all: use the first label, else the bare uid.
        owner.appLabels.firstOrNull()?.let { label ->
            return context.getString(R.string.checker_proxy_owner_named_uid, label, owner.uid)
        }

        return context.getString(R.string.checker_proxy_owner_uid_only, owner.uid)
    }

    fun packageName(owner: LocalProxyOwner?): String? = owner?.packageNames?.singleOrNull()
}
