/*
 * Defines the binder contract between the app and its privileged probe process: Stub turns
 * incoming transactions into calls on the abstract methods, and Proxy turns those same method
 * calls into transactions on a remote binder. Both sides share one wire layout. Each request
 * carries the interface token, then the nonce byte array (not for destroy), then an int for the
 * probeXfrm flag. Each reply carries the exception header, then an int (booleans as 1 or 0) or a
 * string array. Any change to a code or to argument order must be made in Stub and Proxy together.
 */
package com.wellelin.rknhardering.probe.privileged;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder interface of the privileged probe service (root or Shizuku), written by hand in the
 * shape the AIDL compiler gives. Every call but destroy carries the session nonce. destroy has the
 * transaction code that Shizuku's user services are torn down with, so all codes are explicit.
 */
public interface IPrivilegedProbeService extends IInterface {
    String DESCRIPTOR = "com.wellelin.rknhardering.probe.privileged.IPrivilegedProbeService";

    /**
     * The call codes run in one consecutive block from FIRST_CALL_TRANSACTION. onTransact accepts
     * only that block plus destroy, so a new code outside the block falls through to Binder's
     * default handling unless the range check is widened.
     */
    int TRANSACTION_openSession = IBinder.FIRST_CALL_TRANSACTION;
    int TRANSACTION_getProtocolVersion = IBinder.FIRST_CALL_TRANSACTION + 1;
    int TRANSACTION_getProviderUid = IBinder.FIRST_CALL_TRANSACTION + 2;
    int TRANSACTION_probeWireGuard = IBinder.FIRST_CALL_TRANSACTION + 3;
    int TRANSACTION_probeOvpn = IBinder.FIRST_CALL_TRANSACTION + 4;
    int TRANSACTION_probeXfrm = IBinder.FIRST_CALL_TRANSACTION + 5;
    int TRANSACTION_probeBpfNetfilter = IBinder.FIRST_CALL_TRANSACTION + 6;
    int TRANSACTION_closeSession = IBinder.FIRST_CALL_TRANSACTION + 7;
    int TRANSACTION_cancelSession = IBinder.FIRST_CALL_TRANSACTION + 8;
    /** Shizuku's user services receive destroy at this code (16777115, the server's teardown transaction). */
    int TRANSACTION_destroy = IBinder.FIRST_CALL_TRANSACTION + 16777114;

    boolean openSession(byte[] nonce) throws RemoteException;

    int getProtocolVersion(byte[] nonce) throws RemoteException;

    int getProviderUid(byte[] nonce) throws RemoteException;

    String[] probeWireGuard(byte[] nonce) throws RemoteException;

    String[] probeOvpn(byte[] nonce) throws RemoteException;

    /**
     * On the wire imsContext follows the nonce as an int, 1 for true and 0 for false.
     */
    String[] probeXfrm(byte[] nonce, boolean imsContext) throws RemoteException;

    String[] probeBpfNetfilter(byte[] nonce) throws RemoteException;

    void closeSession(byte[] nonce) throws RemoteException;

    void cancelSession(byte[] nonce) throws RemoteException;

    void destroy() throws RemoteException;

    abstract class Stub extends Binder implements IPrivilegedProbeService {
        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
            // return it directly, so in-process callers skip parceling altogether.
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object when the binder lives in this process, else a proxy that transacts with it. */
        public static IPrivilegedProbeService asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPrivilegedProbeService) return (IPrivilegedProbeService) local;
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The interface query is answered with the descriptor before any token check, because
            // this transaction carries no token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes that belong to neither the call block nor destroy go to Binder's own handling,
            // which serves framework codes. destroy needs its own test because its code lies far
            // past cancelSession.
            if (code != TRANSACTION_destroy && (code < TRANSACTION_openSession || code > TRANSACTION_cancelSession)) {
                return super.onTransact(code, data, reply, flags);
            }
            // enforceInterface reads the token Proxy.call writes first and throws
            // SecurityException on a mismatch, so the nonce read below starts at the right
            // position.
            data.enforceInterface(DESCRIPTOR);
            if (code == TRANSACTION_destroy) {
                destroy();
                reply.writeNoException();
                return true;
            }
            // Every code left at this point has the nonce as its first argument, so it is read
            // once before dispatch. For probeXfrm, the flag int comes right after it.
            byte[] nonce = data.createByteArray();
            switch (code) {
                case TRANSACTION_openSession: {
                    boolean opened = openSession(nonce);
                    reply.writeNoException();
                    reply.writeInt(opened ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getProtocolVersion: {
                    int version = getProtocolVersion(nonce);
                    reply.writeNoException();
                    reply.writeInt(version);
                    return true;
                }
                case TRANSACTION_getProviderUid: {
                    int uid = getProviderUid(nonce);
                    reply.writeNoException();
                    reply.writeInt(uid);
                    return true;
                }
                case TRANSACTION_probeWireGuard:
                    return rows(reply, probeWireGuard(nonce));
                case TRANSACTION_probeOvpn:
                    return rows(reply, probeOvpn(nonce));
                case TRANSACTION_probeXfrm:
                    return rows(reply, probeXfrm(nonce, data.readInt() != 0));
                case TRANSACTION_probeBpfNetfilter:
                    return rows(reply, probeBpfNetfilter(nonce));
                case TRANSACTION_closeSession:
                    closeSession(nonce);
                    reply.writeNoException();
                    return true;
                // Only cancelSession can reach here: the range check above admits nothing else
                // that the named cases miss.
                default:
                    cancelSession(nonce);
                    reply.writeNoException();
                    return true;
            }
        }

        /**
         * The exception header is written before the array because Proxy.call consumes it with
         * readException before rowsCall reads the rows.
         */
        private static boolean rows(Parcel reply, String[] rows) {
            reply.writeNoException();
            reply.writeStringArray(rows);
            return true;
        }

        private static final class Proxy implements IPrivilegedProbeService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /** Sends one call and returns the reply positioned after the exception header; the caller recycles it. */
            private Parcel call(int code, byte[] nonce, Boolean flag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (code != TRANSACTION_destroy) data.writeByteArray(nonce);
                    if (flag != null) data.writeInt(flag ? 1 : 0);
                    remote.transact(code, data, reply, 0);
                    // readException rethrows an exception the remote side recorded in the reply
                    // header. Otherwise it leaves the parcel positioned at the first result value.
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException error) {
                    reply.recycle();
                    throw error;
                } finally {
                    data.recycle();
                }
            }

            private int intCall(int code, byte[] nonce) throws RemoteException {
                Parcel reply = call(code, nonce, null);
                try {
                    // openSession and both int getters read exactly one int; openSession maps any
                    // non-zero value to true.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            private String[] rowsCall(int code, byte[] nonce, Boolean flag) throws RemoteException {
                Parcel reply = call(code, nonce, flag);
                try {
                    // createStringArray returns null when the service wrote a null array, so
                    // callers of the probe methods can receive null rather than an empty array.
                    return reply.createStringArray();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean openSession(byte[] nonce) throws RemoteException {
                return intCall(TRANSACTION_openSession, nonce) != 0;
            }

            @Override
            public int getProtocolVersion(byte[] nonce) throws RemoteException {
                return intCall(TRANSACTION_getProtocolVersion, nonce);
            }

            @Override
            public int getProviderUid(byte[] nonce) throws RemoteException {
                return intCall(TRANSACTION_getProviderUid, nonce);
            }

            @Override
            public String[] probeWireGuard(byte[] nonce) throws RemoteException {
                return rowsCall(TRANSACTION_probeWireGuard, nonce, null);
            }

            @Override
            public String[] probeOvpn(byte[] nonce) throws RemoteException {
                return rowsCall(TRANSACTION_probeOvpn, nonce, null);
            }

            @Override
            public String[] probeXfrm(byte[] nonce, boolean imsContext) throws RemoteException {
                return rowsCall(TRANSACTION_probeXfrm, nonce, imsContext);
            }

            @Override
            public String[] probeBpfNetfilter(byte[] nonce) throws RemoteException {
                return rowsCall(TRANSACTION_probeBpfNetfilter, nonce, null);
            }

            @Override
            public void closeSession(byte[] nonce) throws RemoteException {
                // A void call has no result to read; its only check is readException inside call,
                // so the reply is recycled at once.
                call(TRANSACTION_closeSession, nonce, null).recycle();
            }

            @Override
            public void cancelSession(byte[] nonce) throws RemoteException {
                call(TRANSACTION_cancelSession, nonce, null).recycle();
            }

            @Override
            public void destroy() throws RemoteException {
                // The nonce is null here because call skips writing it for this code, which
                // matches the Stub reading nothing after the token for destroy.
                call(TRANSACTION_destroy, null, null).recycle();
            }
        }
    }
}
