/*
 * Holds string keys for the air-conditioner feature menu entries, with the Chinese comments naming
 * each feature. Every key is a plain lowercase literal, and most are single words. WIND_D and
 * WIND_FOUR use underscores instead. Since keys are matched as exact strings, editing a value
 * changes which entry it refers to.
 */
package com.branoro.aircondition.obm.newversion.beans;

public class ConsMenu {
    /**
     * A prefix string rather than a feature key. Nothing in this class joins it to the keys below,
     * so any caller that builds names from it depends on its exact text.
     */
    public static final String MENU = "ac_menu_";
    /**
     * 防直吹
     */
    public static final String WIND_OFF_ME = "windoffme";
    /**
     * 微风
     */
    public static final String BREEZE_LESS = "bleezeless";
    /**
     * 一键防直吹
     */
    public static final String ONE_KEY_BREEZE_AWAY = "bleezeawayonekey";
    /**
     * 智慧眼
     */
    public static final String EYE = "eye";
    /**
     * 风吹人
     */
    public static final String WIND_ON_ME = "windonme";
    /**
     * 8度电加热
     */
    public static final String EIGHT_HEAT = "8heat";
    /**
     * 关定时
     */
    public static final String SCHEDULE = "schedule";
    /**
     * 强劲
     */
    public static final String TURBO = "turbo";
    /**
     * 节能
     */
    public static final String ECO = "eco";
    /**
     * 睡眠
     */
    public static final String SLEEP = "sleep";
    /**
     * 清新
     */
    public static final String CLEAN = "clean";
    /**
     * 丝质柔风
     */
    public static final String SILKY = "silky";
    /**
     * 右左摆动
     */
    public static final String H_SWING = "hswing";
    /**
     * 上下摆动
     */
    public static final String V_SWING = "vswing";
    /**
     * 干燥
     */
    public static final String DRY = "dry";
    /**
     * 快速极鲜
     */
    public static final String EXPRESS = "express";
    /**
     * 音响
     */
    public static final String BEEP = "beep";
    /**
     * 灯光
     */
    public static final String LIGHT = "light";
    /**
     * 轮询风量
     */
    public static final String FAN = "fan";
    /**
     * 风向
     */
    public static final String WIND_D = "wind_direction";
    /**
     * 四向风
     */
    public static final String WIND_FOUR = "wind_four_direction";
}
