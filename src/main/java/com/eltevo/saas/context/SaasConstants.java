/*
 * Request codes with distinct values from 10001 to 10004, so that each returning result can be
 * matched to the camera, location, voice or save-permission flow that asked for it.
 */
package com.eltevo.saas.context;

public class SaasConstants {
	/**
	 * 调用系统相机，用于正常的拍摄返回
	 */
	public static final int REQUEST_CAMERA_CODE = 10001;

	/**
	 * 用于baidu定位的请求，返回。
	 */
	public static final int REQUEST_LOCATION_CODE = 10002;

	/**
	 * 调用语音，用于正常的语音返回
	 */
	public static final int REQUEST_AUDIO_CODE = 10003;

	/**
	 * 用于H5证件上传，统一使用的拍照权限获取
	 */
	public static final int REQUEST_SAVE = 10004;
}
