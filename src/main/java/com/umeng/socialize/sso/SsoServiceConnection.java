/*
 * Service connection that links a bound remote SSO service to AuthHandler. On connect it copies
 * the remote package and activity names into AuthHandler's static fields, then calls access$2800
 * with the handler's activity and request code. It reports an error to the auth listener when the
 * service disconnects or when that call returns false. The listener may be null, and then errors
 * are not reported.
 */
package com.umeng.socialize.sso;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.sina.sso.RemoteSSO;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

final class SsoServiceConnection implements ServiceConnection {
    final AuthHandler handler;

    private final SocializeListeners.UMAuthListener authListener;

    SsoServiceConnection(AuthHandler handler, SocializeListeners.UMAuthListener listener) {
        this.handler = handler;
        this.authListener = listener;
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // With a null listener a disconnect goes unreported.
        if (this.authListener != null) {
            this.authListener.onError(new SocializeException("无法连接新浪客户端"),
                    this.handler.platform);
        }
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        RemoteSSO obj = RemoteSSO.Stub.asInterface(service);
        try {
            // The names are stored in static fields before access$2800 runs, because the call
            // receives only an empty string array, not the names.
            AuthHandler.ssoPackageName = obj
                    .getPackageName();
            AuthHandler.ssoActivityName = obj
                    .getActivityName();
            boolean suc = AuthHandler.access$2800(handler,
                    this.handler.activity,
                    this.handler.requestCode, new String[0]);
            if (!suc && this.authListener != null)
                this.authListener.onError(new SocializeException(
                        "can`t start singel sign on. "),
                        this.handler.platform);
        } catch (RemoteException e) {
            // A RemoteException is only printed here, and the listener is not notified.
            e.printStackTrace();
        }
    }
}
