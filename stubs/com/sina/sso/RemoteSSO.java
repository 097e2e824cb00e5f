package com.sina.sso;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the Sina Weibo client's SSO service interface (an AIDL interface; not served): it
 * names the package and activity that sign in. Plain Java: {@link Stub#asInterface(IBinder)} answers
 * a service in this process; there is no Sina client here to answer from another.
 */
public interface RemoteSSO extends IInterface {

    String getPackageName() throws RemoteException;

    String getActivityName() throws RemoteException;

    abstract class Stub extends Binder implements RemoteSSO {
        private static final String DESCRIPTOR = "com.sina.sso.RemoteSSO";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service behind this binder, or null when it is not one in this process. */
        public static RemoteSSO asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof RemoteSSO ? (RemoteSSO) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
