/*
 * Holds app-wide constants and mutable static settings: file names for avatar, recording and
 * upgrade files, album and head-image limits, default profile values, and per-id timer
 * bookkeeping. Some fields are computed during static initialisation: pipeiStr1 and pipeiStr3 are
 * read through StringUtils.getResourcesString, and the *_FILE paths are built by
 * FileManager.getInitModelFullDir, so the first access to any AppConfig field runs all of these
 * calls.
 */
package com.gartavan.aiyou.init;

import android.os.CountDownTimer;

import com.gartavan.aiyou.R;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.file.FileManager;

import java.util.HashMap;

/**
 * 核心参数
 * 
 * 
 */
public class AppConfig {

	public final static String Assets_Male_Name = "male";
	public final static String Assets_Female_Name = "female";

	/**
	 * 加密密码
	 */
	public static final String Encryption_Key = "ENCRYPTION_KEY_PLACEHOLDER";
	
	/**
	 * 验证码长度
	 */
	public final static int codeSize = 5;
	
	/**
	 * 性别男
	 */
	public static final int SEX_MALE = 0;
	/**
	 * 性别女
	 */
	public static final int SEX_FEMALE = 1;
	
	public static final long XIAO_MISHU_ID = 10000;
	
	/**
	 * 全局配置
	 */
	public static class Config {
		/**
		 * 开发者模式
		 */
		public static final boolean DEVELOPER_MODE = false;
	}
	
	/**
	 * 图片轮播参数
	 */
	public static class Extra {
		/** 轮播图数据 */
		public static final String IMAGES = "com.nostra13.example.universalimageloader.IMAGES";
		/** 开始播放条目 */
		public static final String IMAGE_POSITION = "com.nostra13.example.universalimageloader.IMAGE_POSITION";
	}
	
	
	/**
	 * Not final, so other code can change these limits at runtime; the vip value is 50 against 16
	 * for the normal album count.
	 */
	public static int albumCount = 16;
	public static int vip_albumCount = 50;
	
	public static int maleHeadSize = 10;
	public static int femaleHeadSize = 10;
	public static int minHeadSize = 10;
	
	/**
	 * 用户默认出生日期
	 */
	public static String defaultBirthday = "1995-01-01";
	public static String defaultFreeTime = "01:00-12:00";

	public static int defaultAge = 20;
	
	/**
	 * 判断客户端是否第一次安装并启动
	 */
	public static boolean isFirstRelease = true;
	
	/**
	 * Evaluated once when AppConfig is initialised, so a later change to the resource value does
	 * not reach this field.
	 */
	public static String pipeiStr1 = StringUtils.getResourcesString(R.string.app_name);
	public static String pipeiStr2 = "验证码";
	public static String pipeiStr3 = StringUtils.getResourcesString(R.string.app_used_name);
	
	/**
	 * 通过相机编辑完图片，把图片摄入到红色矩形框区域
	 */
	public final static String Avatar_Rect = "avatar_rect.jpg";
	/**
	 * 在拍照的时候，先把照片存放到Temp目录下。
	 */
	public final static String Avatar_TEMP = "avatar_temp.jpg";
	
	public static final String Avatar_Auth="avatar_take_certification.jpg";
	
	public static final String REPORT_SELECT_PHOTO="report_select.jpg";
	
	/**
	 * Resolved once at class load from the file names above, so these full paths stay fixed for
	 * the life of the process.
	 */
	public final static String AVATAR_RECT_FILE = FileManager.getInitModelFullDir(FileManager.FileType.Image, Avatar_Rect);
	public final static String AVATAR_TEMP_FILE = FileManager.getInitModelFullDir(FileManager.FileType.Image, Avatar_TEMP);
	
	public final static String AVATAR_Auth_FILE=FileManager.getInitModelFullDir(FileManager.FileType.Image, Avatar_Auth);
	
	/**
	 * 图片处理过程中 矩形框 大小
	 */
	public static final int IMAGE_ROUND = 20;
	public static final int AVATAR_SIZE = 1500;
	
	/**
	 * 聊天室tag资源文件
	 */
	public final static String roomTagsJson = "room_tags_json.txt";
	
	
	/**
	 * App升级包
	 */
	public final static String AppUpgrade = "_voicegame.apk";
	
	
	/**
	 * 录音文件命名
	 */
	public static final String BBsReplyRecordTemp = "recorder_reply_temp.g729";
	
	/**
	 * 录音文件命名
	 */
	public static final String RecorderSave = "recorder_sign_result";
	
	/**
	 * 录音文件命名
	 */
	public static final String signRecorderTemp = "recorder_sign_temp.g729";
	
	
	public static final boolean availableVoiceSignature = false;
	
	/**
	 * 特殊标识未知的时间定时器
	 */
	public static  final long TIMER_OVER = 888;
	
	/**
	 * Static maps keyed by a long id; an entry stays until code removes it, because nothing here
	 * ever clears the maps.
	 */
	public static HashMap<Long, Long> mTimeHashmap = new HashMap<Long, Long>();//集合形式
	public static HashMap<Long, CountDownTimer> mCountDownTimerMap = new HashMap<Long, CountDownTimer>();//集合形式
	
	/**
	 * 10 * 1000 gives 10000; the field is not final, so it can be reassigned.
	 */
	public static long ITEM_TIMER_COUNT = 10 * 1000;
}
