package com.branoro.aircondition.obm.beans;

/**
 * Flags shared by the sign-in screens.
 */
public class Constant {

    /**
     * True until the user signs out or is sent back to sign-in on purpose; while true, the sign-in
     * screen logs in again with the stored account when "login_auto" is set.
     */
    public static boolean isRelogIn = true;
}
