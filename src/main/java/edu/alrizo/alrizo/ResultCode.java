/*
 * Integer result codes that screens report for login failures and a finished action.
 */
package edu.alrizo.alrizo;

public class ResultCode {
    /**
     * Values 29 to 33 are each different and sit in one consecutive block.
     */
    public static final int SIGN_UP_LOGIN_FAILURE = 29;
    public static final int REQUEST_PROXY_LOGIN_FAILURE = 30;

    public static final int USERNAME_LOGIN_FAILURE = 31;
    public static final int PASSWORD_LOGIN_FAILURE = 32;

    public static final int FINISH_ACTION_RESULT = 33;

}
