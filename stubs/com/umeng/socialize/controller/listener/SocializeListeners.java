package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.f;
import com.umeng.socialize.exception.SocializeException;

/**
 * Stand-in for the Umeng Social SDK's listener interfaces (not served), with the member names the
 * app and the sso files use.
 */
public class SocializeListeners {

    /** Told when a share starts, a(), and when it ends, a(code, entity); 200 means shared. */
    public interface SnsPostListener {
        void a();

        void a(int code, SocializeEntity entity);
    }

    /** Told when a sign-in fails. */
    public interface UMAuthListener {
        void onError(SocializeException e, f platform);
    }
}
