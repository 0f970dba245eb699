/*
 * Holds the server base URL and the relative path of each endpoint. Callers build a request URL by
 * appending a path to HTTPURL.
 */
package com.example.shoubiao.model;

public class Model {

	
	/**
	 * Read once at class load from the system property shoubiao.httpurl, falling back to the
	 * built-in default when it is unset. The trailing slash lets paths be appended directly.
	 */
	public static String HTTPURL=System.getProperty("shoubiao.httpurl", "http://watch-server.example:8080/integration/");
	
	public static String VERIFYDEVICE = "device/validate.htm";

	public static String SENDMESSAGENUM = "account/sendVerificationCode.htm";
	
	public static String REGISTER = "account/register.htm";
	
	public static String POLL = "account/getDeviceState.htm";

	public static String LOGIN = "account/login.htm";
	
	public static String USERDEVICE = "account/updateRelation.htm";
	
	public static String DEVICEBIND = "account/viewRelations.htm";
	
	public static String DEVICEDETAIL = "device/updateInfo.htm";
	
	public static String BABYPLAN = "step/list.htm";
	
	public static String BABYHEART = "heartRate/list.htm";
	
	public static String LASTMAP = "track/loadFinal.htm";
	
	public static String NEWMAP =  "track/locateTrack.htm";
	
	public static String POLLNEWMAP =  "track/callbackLocateTrack.htm";
	
	public static String HISTROYORBIT =  "track/findHistory.htm";
	
	public static String ALLFENCE = "fence/list.htm";
	
	public static String ADDFENCE = "fence/save.htm";
	
	public static String UPDATEFENCE = "fence/update.htm";
	
	public static String SHUTDOWN = "device/poweroff.htm";
	
	public static String POLLSHUTDOWN = "device/viewPoweroffResult.htm";
	
	public static String UNBIND = "device/unbind.htm";
	
	public static String DANXIANG = "device/monitor.htm";
	
	public static String UPDATANAME = "account/updateNickname.htm";
	
	public static String UPDATPHONE = "account/updatePhone.htm";
	
	public static String UPDATPWD = "account/updatePwd.htm";
	
	public static String DEVICEBAT = "device/findFinalBattery.htm";
	
	
	public static String DEVICENEW = "device/findFinalStatus.htm";
	
	public static String FORGETPWD = "account/resetPwd.htm";
	
	public static String ADDFAMILY = "account/addAccountDevice.htm";
	
	/**
	 * TUOLUO and UPDATAHEAD name the same path, and ADDFAMILY matches the suffix of ADDSHOW.
	 */
	public static String TUOLUO = "device/saveConfiguration.htm";
	
	public static String UPDATAHEAD = "device/saveConfiguration.htm";
	
	public static String SHOW = "account/listAccountsByDevice.htm";
	
	/**
	 * Unlike the relative paths, this one already includes HTTPURL, so callers must use it as is.
	 * It captures HTTPURL's value at class load, so reassigning HTTPURL later does not change it.
	 */
	public static String ADDSHOW = Model.HTTPURL+"account/addAccountDevice.htm";
	
	public static String DELETESHOW = "account/deleteAccountDevice.htm";
	
	public static String SYS_MSG = "device/listNotification.htm";

	/**
	 * These two are final and absolute like ADDSHOW, so they also ignore any later change to
	 * HTTPURL.
	 */
	public static final String UPDATE_URL = HTTPURL+"clientversion/checkForUpdate.htm";
	
	public static final String UPDATE_HEAD = HTTPURL+"account/updateAvatar.htm";
	
}
