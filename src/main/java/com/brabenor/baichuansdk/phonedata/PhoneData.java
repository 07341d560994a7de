/*
 * Process-wide static state shared by the SDK. It holds device identity filled by getPhone, and
 * the server base URL, publisher id and key that are appended to every GetAd request. It also
 * holds the message codes the views' handlers switch on, the statistics type codes, the image
 * loaders and the ad lists. Nothing here is synchronized. Fields start empty or null and must be
 * assigned before the views that read them are built; for example, bannerImageLoad and
 * gifImageLoad must be set before a banner receives image or GIF items.
 */
package com.brabenor.baichuansdk.phonedata;

import android.content.Context;

import com.brabenor.baichuansdk.http.BannerImageLoad;
import com.brabenor.baichuansdk.http.GifImageLoad;
import com.brabenor.baichuansdk.http.ImageLoad;
import com.brabenor.baichuansdk.util.BaiChuanUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 *获取手机Android相关数据
 */
public class PhoneData {
	/**
	 * 手机屏幕宽高
	 */
	public static int WIDTH = 0,HEIGHT = 0;
	
	/**
	 * 手机端某些值的定义 start
	 */
	public static int INDEX=0,INDEX_FullScreen=0,INDEX_BANNER=0;
	
	//Handler的返回
	public static final int START_HTTP_MESSAGE = 0x01;
	/**
	 * Sent when the ad fetch throws; BaiChuanSplashView also sends it when an image download
	 * returns null.
	 */
	public static final int FINISH_HTTP_MESSAGE = 0x02;
	public static final int ERROR_HTTP_MESSAGE = 0x03;
	public static final int IMAGEVIEW_VISIBILITY_HANDLER = 0x04;
	public static final int WEBVIEW_VISIBILITY_HANDLER = 0x05;
	public static final int GIFVIEW_VISIBILITY_HANDLER = 0x06;
	//Handler的返回
	
	//手机端某些值的定义end
	
	
	/**
	 * 手机端某些值的定义的参数
	 */
	public static String macString="";//MAC地址
	public static String ipString="";//Ip地址
	public static String versionString="";//Android版本号
	public static String deviceName="";//型号
	public static String deviceId="";//设备的唯一标识
	
	
	
	/**
	 * 百川通讯URL，可由系统属性baichuan.url设置
	 */
	public static String URLDEMO = System.getProperty("baichuan.url", "http://203.0.113.10");//测试URL 
	/**
	 * 统计类型
	 */
	public static final String SHOW = "1";
	/**
	 * Sent by the banner click handler together with the ad id and ad size.
	 */
	public static final String CLICK = "2";
	public static final String DOWNLOAD = "3";
	public static final String INSTALL = "4";
	public static final String ACTIVATE = "5";
	
	
	
	/**
	 * 图片加载
	 */
	public static ImageLoad imageLoad = null;
	public static BannerImageLoad bannerImageLoad = null;
	public static GifImageLoad gifImageLoad = null;
	public static String currentUrl="";
	
	/**
	 * publish模块相关
	 */
	public static String publishID="";//发布商ID
	public static String KEY="";//key
	
	/**
	 * 异步加载完数据
	 */
	public static Map<String, Boolean> isLoad = new HashMap<String, Boolean>();
	
	/**
	 * 屏幕广告数据
	 */
	public static volatile List<Map<String, Object>> screenListContents = new ArrayList<Map<String, Object>>();
	public static List<Map<String, Object>> fullScreenListContents = new ArrayList<Map<String, Object>>();
	
	 /**
	  * Must run before banners or splash views are constructed, because their request URLs append
	  * deviceId at construction time.
	  */
	 public static void  getPhone(Context context){
		 macString=BaiChuanUtils.getBaiChuanUtils(context).getLocalMacAddress();
		 ipString=BaiChuanUtils.getBaiChuanUtils(context).getLocalIpAddress();
		 versionString=BaiChuanUtils.getBaiChuanUtils(context).getDeviceVersion();
		 deviceName=BaiChuanUtils.getBaiChuanUtils(context).getDeviceName();
		 deviceId=BaiChuanUtils.getBaiChuanUtils(context).getDeviceId(context);
	 }
}
