/*
 * Holds the library's fixed values and its process-wide switches: the send queue limit, engine
 * type codes, a log tag, and mutable static flags. The send and receive code reads most of these
 * flags at runtime. showLogInfo and isSendOrReceiveData each set a pair of flags with one call.
 */
package com.velrotro.library.console;

public class CSettingConstant {

	/**
	 * Upper bound on waiting messages. AsyncSendEngine refuses a new message with a stack-overflow
	 * status once 30 are already queued.
	 */
	public static final int SENDENGINE_QUEUE_SIZE = 30;
	public static final String CODE_ERROR_NO_INIT_SENDENGINE = "do not new sendEngine";
	public static final String CONSOLE_CENTER_ERROR_LOG = "ConsoleCenter_Error_Log";
	/**
	 * ConsoleCenter tests only for 0 here, so 1 or any other value selects the synchronous engine.
	 */
	public static final int SENDENGINE_TYPE_ASYNC = 0;
	public static final int SENDENGINE_TYPE_SYNCHRO = 1;
	public static final String version ="1.42";
	
	/**
	 * APP是否为调试模式
	 */
	public static boolean isDebug = false;
	/**
	 * 生成XReceiveMessage后,是否进行进一步处理
	 */
	public static boolean Debug_Analysis_Receive = true;
	/**
	 * 发送数据时,是否写入输出流
	 */
	public static boolean Debug_Send_Message = true;
	/**
	 * 控制显示日志
	 */
	public static boolean Debug_ShowLog = true;
	/**
	 * 控制显示时间间隔
	 */
	public static boolean Debug_ShowTimeRepeat = true;
	
	/**
	 * Sets both the general log switch and the send/receive interval timing switch to the same
	 * value.
	 */
	public static void showLogInfo(boolean show){
		Debug_ShowLog = show;
		Debug_ShowTimeRepeat = show;
	}

	/**
	 * Passing false both stops bytes from being written to the output stream and skips adapter
	 * analysis of received frames.
	 */
	public static void isSendOrReceiveData(boolean isDo){
		Debug_Analysis_Receive = isDo;
		Debug_Send_Message = isDo;
	}
	
	public static boolean isDebug() {
		return isDebug;
	}

	public static void setDebug(boolean isDebug) {
		CSettingConstant.isDebug = isDebug;
	}

	public static boolean isDebug_Analysis_Receive() {
		return Debug_Analysis_Receive;
	}

	public static void setDebug_Analysis_Receive(boolean debug_Analysis_Receive) {
		Debug_Analysis_Receive = debug_Analysis_Receive;
	}

	public static boolean isDebug_Send_Message() {
		return Debug_Send_Message;
	}

	public static void setDebug_Send_Message(boolean debug_Send_Message) {
		Debug_Send_Message = debug_Send_Message;
	}

	public static boolean isDebug_ShowLog() {
		return Debug_ShowLog;
	}

	public static void setDebug_ShowLog(boolean debug_ShowLog) {
		Debug_ShowLog = debug_ShowLog;
	}

	public static boolean isDebug_ShowTimeRepeat() {
		return Debug_ShowTimeRepeat;
	}

	public static void setDebug_ShowTimeRepeat(boolean debug_ShowTimeRepeat) {
		Debug_ShowTimeRepeat = debug_ShowTimeRepeat;
	}

}
