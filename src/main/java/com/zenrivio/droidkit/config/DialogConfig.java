/*
 * Holds one public mutable static Boolean, isShow, which starts as false.
 */
package com.zenrivio.droidkit.config;

public class DialogConfig {

    public static Boolean isShow = false; //是否显示 Dialog
}
