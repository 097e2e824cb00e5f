package com.umeng.socialize.exception;

/**
 * Stand-in for the Umeng Social SDK's SocializeException (not served): a share or sign-in failure.
 */
public class SocializeException extends Exception {

    public SocializeException(String message) {
        super(message);
    }
}
