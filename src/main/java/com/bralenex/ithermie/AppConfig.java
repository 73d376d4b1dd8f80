/*
 * Compile-time constants: the test-mode switch with its simulated temperature, random adjustment
 * and probe time, plus the splash and vibration durations in milliseconds.
 */
package com.bralenex.ithermie;

/**
 * 应用系统配置
 */
public class AppConfig {
    public static final boolean  TESTMODE = false;

    //模拟的初始随机温度
    public static final double TESTMODE_TEMPERATURE = 46.0;

    //模拟的对体温的随机调整
    public static final boolean TESTMODE_RANDOM = true;

    //测试模式下，模拟测温探针在体内的测量时间(毫秒)
    public static final int TESTMODE_PROBETIME = 2000;

    //启动画面显示时间(毫秒)
    public static final int SPLASH_TIME = 1000;

    //当测量结束时，振动时间(毫秒)
    public static final int VIBRATE_TIME = 200;
}
