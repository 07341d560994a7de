/*
 * Result codes, one constant each, for outcomes such as success, invalid app or user data, login
 * and captcha needs, size limits, and JSON and HTTP errors.
 */
package com.brabenor.baichuansdk.http;

/**
 * UNAUTHORIZED_ACCESS is also matched by StatusHandlerImpl against the response status, where it
 * yields the text no_login instead of a body; the values are not in numeric order, so look codes
 * up by name.
 */
public interface HttpStatusCode {
	
	/**接口调用成功*/
	public static final int SUCCESS = 0;

	/**基础错误-服务器错误*/
	public static final int UNKNOWN_ERROR = 999;
	
	/**服务器返回指定格式错误*/
	public static final int INVALID_SPECIFIED_FORMAT = 103;

	/**应用名称重复*/
	public static final int APP_NAME_HAVE_EXIST = 100;
	
	/**应用无效*/
	public static final int INVALID_APP_ID = 300;

	/**应用类型无效*/
	public static final int INVALID_APP_TYPE = 303;

	/**Entity不存在*/
	public static final int INVALID_ENTITY_ID = 301;

	/**需要验证码*/
	public static final int CAPTCHA_REQUIRED = 2007;

	/**用户名已被占用*/
	public static final int INVALID_USERNAME = 2015;

	/**请检查密码是否正确*/
	public static final int INVALID_PASSWORD = 2016;

	/**服务异常*/
	public static final int POST_SERVICE_FAILED = 2011;

	/**登录失败*/
	public static final int LOGIN_FAILED = 2008;

	/**无激活用户*/
	public static final int NO_ACTIVATION_USER = 2001;

	/**变量值无效*/
	public static final int INVALID_VARIABLES = 2301;

	/**超出内容大小限制*/
	public static final int EXCEED_CONTENT_SIZE = 2017;

	/**没有请求内容*/
	public static final int NO_CONTENT_PROVIDED = 2013;

	/**未找到Filed存在*/
	public static final int UNAUTHORIZED_ACCESS = 2303;

	/**非法的用户标识*/
	public static final int INVALID_USER_KEY = 2370;

	/**应用名称无效*/
	public static final int INVALID_APP_NAME = 2371;
	
	/**Json转换失败*/
	public static final int JSONCODER_FAILURE = 2400;
	
	/**http错误*/
	public static final int HTTP_ERROR = 2009;
}
