package com.brabenor.baichuansdk.phonedata;

/**
 * 
 *各种广告的尺寸定义
 */
public class BaiChuanAdView {
    /**
     * * {@value #AD_SIZE_320X50} *
     */
    public static final int AD_SIZE_320X50 = 28;

    /**
     * * {@value #AD_SIZE_300X250} *
     */
    public static final int AD_SIZE_300X250 = 29;

    /**
     * * {@value #AD_SIZE_468X60} *
     */
    public static final int AD_SIZE_468X60 = 30;

    /**
     * * {@value #AD_SIZE_FILE} *
     */
    public static final int AD_SIZE_FILE = 31;

    /**
     * * {@value #AD_SIZE_640X1136} *
     */
    public static final int AD_SIZE_640X1136 = 32;

    /**
     * * {@value #AD_SIZE_480X700} *
     */
    public static final int AD_SIZE_480X700 = 33;

    /**
     * * {@value #AD_SIZE_768X1024} *
     */
    public static final int AD_SIZE_768X1024 = 34;

    /**
     * * {@value #AD_SIZE_560X750} *
     */
    public static final int AD_SIZE_560X750 = 35;
}
