/*
 * Mutable public fields with no logic. Two int constants, ON_ME_TYPE and OFF_ME_TYPE, sit beside
 * windMeType.
 */
package com.branoro.aircondition.obm;

public class WindOnOffMeResult {
    public static final int ON_ME_TYPE = 11;
    public static final int OFF_ME_TYPE = 22;
    // 当前是开启还是关闭
    public boolean openState;
    // 开启/关闭是否成功
    public boolean executeSuc;
    public boolean combineBreeze;
    public boolean selfclean;
    public int windMeType;
}
