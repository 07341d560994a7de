package com.brabenor.baichuansdk.listener;

/**
 * 
 *开屏页启动动画监听 
 */
public  interface SplashAdListener {

    /**
     * 广告展示
     */
    void onSplashPresent();

    /**
     * 广告消失
     */
    void onSplashDismiss();
    
    /**
     *广告加载失败
     */
    void onSplashLoadFailed();
}
