// Stand-in for the ReYun tracking SDK's settings (com.reyun.tracking.common.ReYunConst).
package com.reyun.tracking.common;

public class ReYunConst {
    /** Logs each recorded event when true. */
    public static boolean DebugMode = false;
}
