/*
 * Calls non-public Android APIs through reflection and reports outcomes as HiddenCallResult values
 * instead of letting errors escape. A system service is reached in a fixed chain: a ServiceManager
 * lookup, then a check of the binder's interface descriptor, then the stub's asInterface. The
 * resulting session goes to a caller block through withBinderService. Calls on that session go
 * through invokeExact and invokeOnClass, which require exact name, parameter types and return type
 * before invoking. Caught errors pass through classifyThrowable, except that a dead binder is
 * rethrown as a private exception so withBinderService can reopen the service once.
 */
package com.wellelin.rknhardering.probe

import android.os.DeadObjectException
import android.os.IBinder
import android.os.Process
import android.os.RemoteException
import android.os.UserManager
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Modifier

object HiddenAndroidApiBridge {

    /**
     * Tries UserManager's own method first. It falls back to the binder probe only when the result
     * is neither success nor a permission denial, so a denial is reported as it is rather than
     * tried another way.
     */
    fun currentProfileType(userManager: UserManager): HiddenCallResult<String?> {
        val exact = invokeOnClass(
            target = userManager,
            ownerClass = UserManager::class.java,
            spec = HiddenMethodSpec(name = "getProfileType", parameterTypes = emptyList(), returnType = String::class.java),
            arguments = emptyArray(),
        )
        // The cast only narrows the type parameter; the spec already required a String return, so
        // a success holds a String or null.
        return when (exact) {
            is HiddenCallResult.Success, is HiddenCallResult.PermissionDenied -> exact as HiddenCallResult<String?>
            // The user id is the uid divided by the per-user uid range.
            else -> UserManagerBinderProbe.profileType(Process.myUid() / PER_USER_RANGE)
        }
    }

    internal fun <T> withBinderService(
        spec: BinderServiceSpec,
        block: (HiddenBinderSession) -> HiddenCallResult<T>,
    ): HiddenCallResult<T> {
        // A dead binder gets the service looked up once more before giving up.
        repeat(2) { attempt ->
            try {
                val session = openBinderService(spec)
                // A failed lookup is passed through unchanged, with only its type parameter
                // recast.
                if (session !is HiddenCallResult.Success) return session as HiddenCallResult<T>
                return block(session.value)
            } catch (error: DeadBinderCallException) {
                if (attempt == 1) {
                    return HiddenCallResult.Unavailable("DeadObjectException after service retry")
                }
            }
        }
        return HiddenCallResult.Unavailable("Binder service unavailable after retry")
    }

    /**
     * The method is looked up on the session's interface class, not on the runtime class of the
     * service object.
     */
    internal fun invokeExact(
        session: HiddenBinderSession,
        spec: HiddenMethodSpec,
        arguments: Array<Any?>,
    ): HiddenCallResult<Any?> = invokeOnClass(session.service, session.interfaceClass, spec, arguments)

    internal fun invokeOnClass(
        target: Any?,
        ownerClass: Class<*>,
        spec: HiddenMethodSpec,
        arguments: Array<Any?>,
    ): HiddenCallResult<Any?> {
        if (target == null) {
            return HiddenCallResult.Unavailable("${ownerClass.name}.${spec.name}: null target")
        }
        // A count mismatch is a caller error, so it is reported as Failure rather than
        // Unavailable.
        if (arguments.size != spec.parameterTypes.size) {
            return HiddenCallResult.Failure("${spec.name}: argument count mismatch")
        }
        // getDeclaredMethod sees only methods declared on ownerClass itself, not inherited ones; a
        // missing method is classified as Unavailable.
        val method = try {
            ownerClass.getDeclaredMethod(spec.name, *spec.parameterTypes.toTypedArray())
        } catch (error: Throwable) {
            return classifyThrowable(error, "${ownerClass.name}.${spec.name}")
        }
        // The return type must match exactly: a method returning Object is rejected for a String
        // spec, and an int return needs the primitive class in the spec.
        if (method.returnType != spec.returnType) {
            return HiddenCallResult.Unavailable(
                "${ownerClass.name}.${spec.name}: return ${method.returnType.name}, expected ${spec.returnType.name}",
            )
        }
        return invokeMethod(
            method = method,
            target = target,
            arguments = arguments,
            operation = "${ownerClass.name}.${spec.name}",
        )
    }

    internal fun validateBinderDescriptor(binder: IBinder, expected: String): HiddenCallResult<Unit> {
        return try {
            // Reading the descriptor is a remote call and can throw, including
            // DeadObjectException, which classifyThrowable rethrows rather than returning.
            val descriptor = binder.interfaceDescriptor
            if (descriptor == expected) {
                HiddenCallResult.Success(Unit)
            } else {
                HiddenCallResult.Unavailable("Binder descriptor $descriptor, expected $expected")
            }
        } catch (error: Throwable) {
            when (val failure = classifyThrowable(error, "IBinder.getInterfaceDescriptor")) {
                is HiddenCallResult.Success -> HiddenCallResult.Failure("Unexpected descriptor result")
                else -> failure
            }
        }
    }

    /**
     * Maps a caught throwable to a non-success result after stripping reflection wrappers; a dead
     * binder is the one case where it throws instead.
     */
    internal fun classifyThrowable(
        error: Throwable,
        operation: String? = null,
    ): HiddenCallResult<Nothing> {
        val cause = error.unwrap()
        if (cause is DeadObjectException) throw DeadBinderCallException(cause)
        // Example label: "ServiceManager.checkService(x): SecurityException: msg". The message is
        // cut to 240 characters and left out when blank.
        val label = buildString {
            if (operation != null) append(operation).append(": ")
            append(cause.javaClass.simpleName)
            cause.message?.takeIf(String::isNotBlank)?.let { append(": ").append(it.take(240)) }
        }
        // SecurityException becomes PermissionDenied, which currentProfileType treats as final.
        // LinkageError covers errors such as NoSuchMethodError.
        return when (cause) {
            is SecurityException -> HiddenCallResult.PermissionDenied(label)
            is UnsupportedOperationException -> HiddenCallResult.Unsupported(label)
            is ClassNotFoundException,
            is NoSuchMethodException,
            is NoSuchFieldException,
            is IllegalAccessException,
            is LinkageError -> HiddenCallResult.Unavailable(label)
            is RemoteException -> HiddenCallResult.Failure(label)
            else -> HiddenCallResult.Failure(label)
        }
    }

    /**
     * Each step's non-success ends the chain and is returned as the session result.
     */
    private fun openBinderService(spec: BinderServiceSpec): HiddenCallResult<HiddenBinderSession> {
        val binder = when (val lookup = serviceBinder(spec.serviceName)) {
            is HiddenCallResult.Success -> lookup.value
            else -> return lookup as HiddenCallResult<HiddenBinderSession>
        }
        val descriptor = validateBinderDescriptor(binder, spec.descriptor)
        if (descriptor !is HiddenCallResult.Success) {
            return descriptor as HiddenCallResult<HiddenBinderSession>
        }
        return try {
            val interfaceClass = Class.forName(spec.interfaceClassName)
            val stubClass = Class.forName(spec.stubClassName)
            val asInterface = stubClass.getDeclaredMethod("asInterface", IBinder::class.java)
            // Both checks guard the invoke below: a non-static method would need a receiver, and a
            // different return type would not yield the interface.
            if (!Modifier.isStatic(asInterface.modifiers) || asInterface.returnType != interfaceClass) {
                return HiddenCallResult.Unavailable("${spec.stubClassName}.asInterface signature mismatch")
            }
            // The receiver is null because asInterface is static.
            val service = asInterface.invoke(null, binder) ?: return HiddenCallResult.Unavailable(
                "${spec.stubClassName}.asInterface returned null",
            )
            if (!interfaceClass.isInstance(service)) {
                return HiddenCallResult.Unavailable("${spec.stubClassName}.asInterface returned wrong type")
            }
            // The session keeps the raw binder, the interface class used for later method lookups,
            // and the proxy that calls are invoked on.
            HiddenCallResult.Success(HiddenBinderSession(binder, interfaceClass, service))
        } catch (error: Throwable) {
            classifyThrowable(error, "${spec.stubClassName}.asInterface")
                as HiddenCallResult<HiddenBinderSession>
        }
    }

    private fun serviceBinder(name: String): HiddenCallResult<IBinder> {
        return try {
            // ServiceManager is reached by name, and its checkService signature is verified before
            // it is invoked.
            val serviceManager = Class.forName("android.os.ServiceManager")
            val check = serviceManager.getDeclaredMethod("checkService", String::class.java)
            if (!Modifier.isStatic(check.modifiers) || check.returnType != IBinder::class.java) {
                return HiddenCallResult.Unavailable("ServiceManager.checkService signature mismatch")
            }
            // A null from checkService is reported as the service not being published under that
            // name.
            val binder = check.invoke(null, name) as? IBinder
            if (binder == null) {
                HiddenCallResult.Unavailable("Service $name not published")
            } else {
                HiddenCallResult.Success(binder)
            }
        } catch (error: Throwable) {
            classifyThrowable(error, "ServiceManager.checkService($name)") as HiddenCallResult<IBinder>
        }
    }

    private fun invokeMethod(
        method: Method,
        target: Any?,
        arguments: Array<Any?>,
        operation: String,
    ): HiddenCallResult<Any?> {
        return try {
            // The spread passes each array element as a separate parameter. Exceptions thrown by
            // the method itself arrive wrapped in InvocationTargetException.
            HiddenCallResult.Success(method.invoke(target, *arguments))
        } catch (error: Throwable) {
            classifyThrowable(error, operation)
        }
    }

    /**
     * Peels off nested InvocationTargetExceptions, so ITE(ITE(SecurityException)) yields the
     * SecurityException. A wrapper with no target is returned as it is.
     */
    private fun Throwable.unwrap(): Throwable {
        var current: Throwable = this
        while (current is InvocationTargetException) {
            current = current.targetException ?: return current
        }
        return current
    }

    /**
     * Carries the DeadObjectException out of classifyThrowable; withBinderService is the only
     * place that catches it.
     */
    private class DeadBinderCallException(cause: Throwable) : RuntimeException(cause)

    /**
     * Example: with integer division, uid 1010123 / 100000 gives user id 10, and any uid below
     * 100000 gives 0.
     */
    private const val PER_USER_RANGE = 100_000
}
