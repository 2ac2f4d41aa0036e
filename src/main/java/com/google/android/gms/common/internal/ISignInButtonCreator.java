/*
 * Binder interface for asking another process to build a sign-in button and return it wrapped as
 * an IObjectWrapper. The caller reaches it through Stub.asInterface. In the same process that
 * returns the local object. Otherwise it returns a Proxy that writes the arguments into a Parcel
 * and sends them under transaction code 1 or 2. On the receiving side, Stub.a reads the arguments
 * back in the same order, calls the real implementation, and writes the result into the reply.
 * Proxy, Stub and asInterface must all use the same descriptor string, or the local lookup and the
 * transactions will not match.
 */
package com.google.android.gms.common.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface ISignInButtonCreator extends IInterface {
    /**
     * The two ints travel in order, i before i2, and the receiver reads them back in that same
     * order.
     */
    IObjectWrapper newSignInButton(IObjectWrapper gmsIObjectWrapper, int i, int i2) throws RemoteException;

    IObjectWrapper newSignInButtonFromConfig(IObjectWrapper gmsIObjectWrapper, SignInButtonConfig signInButtonConfig) throws RemoteException;

    /**
     * Receiving side: a concrete subclass supplies the two creator methods, and a dispatches
     * incoming transactions to them.
     */
    public static abstract class Stub extends com.google.android.gms.internal.stable.zzb implements ISignInButtonCreator {

        public static class Proxy extends com.google.android.gms.internal.stable.zza implements ISignInButtonCreator {
            Proxy(IBinder iBinder) {
                // This descriptor must equal the one in the Stub constructor and in asInterface.
                super(iBinder, "com.google.android.gms.common.internal.ISignInButtonCreator");
            }

            @Override
            public IObjectWrapper newSignInButton(IObjectWrapper gmsIObjectWrapper, int i, int i2) throws RemoteException {
                Parcel data = c();
                // The write order is wrapper, then i, then i2, which is the same order case 1 of a
                // reads them.
                com.google.android.gms.internal.stable.zzc.zza(data, gmsIObjectWrapper);
                data.writeInt(i);
                data.writeInt(i2);
                // Code 1 selects newSignInButton on the receiving side; the reply holds the result
                // as a strong binder.
                Parcel reply = d(1, data);
                IObjectWrapper asInterface = com.google.android.gms.dynamic.IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
                // The reply is recycled only after the binder has been read out of it.
                reply.recycle();
                return asInterface;
            }

            @Override
            public IObjectWrapper newSignInButtonFromConfig(IObjectWrapper gmsIObjectWrapper, SignInButtonConfig signInButtonConfig) throws RemoteException {
                Parcel data = c();
                com.google.android.gms.internal.stable.zzc.zza(data, gmsIObjectWrapper);
                // The config goes after the wrapper, matching the read order in case 2.
                com.google.android.gms.internal.stable.zzc.zza(data, signInButtonConfig);
                // Code 2 selects newSignInButtonFromConfig.
                Parcel reply = d(2, data);
                IObjectWrapper asInterface = com.google.android.gms.dynamic.IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
                reply.recycle();
                return asInterface;
            }
        }

        public Stub() {
            super("com.google.android.gms.common.internal.ISignInButtonCreator");
        }

        public static ISignInButtonCreator asInterface(IBinder iBinder) {
            // A null binder gives a null interface instead of a Proxy.
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.ISignInButtonCreator");
            // A local object found under the descriptor is returned directly and skips parceling;
            // any other binder is wrapped in a Proxy.
            return queryLocalInterface instanceof ISignInButtonCreator ? (ISignInButtonCreator) queryLocalInterface : new Proxy(iBinder);
        }

        @Override
        protected boolean a(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            IObjectWrapper newSignInButton;
            switch (i) {
                case 1:
                    // Java evaluates arguments left to right, so the two readInt calls fill i and
                    // i2 in the order the Proxy wrote them.
                    newSignInButton = newSignInButton(com.google.android.gms.dynamic.IObjectWrapper.Stub.asInterface(parcel.readStrongBinder()), parcel.readInt(), parcel.readInt());
                    break;
                case 2:
                    newSignInButton = newSignInButtonFromConfig(com.google.android.gms.dynamic.IObjectWrapper.Stub.asInterface(parcel.readStrongBinder()), com.google.android.gms.internal.stable.zzc.zza(parcel, SignInButtonConfig.CREATOR));
                    break;
                default:
                    return false;
            }
            // The no-exception header comes before the result, which is the layout the Proxy
            // expects when it reads the reply.
            parcel2.writeNoException();
            com.google.android.gms.internal.stable.zzc.zza(parcel2, newSignInButton);
            return true;
        }
    }
}
