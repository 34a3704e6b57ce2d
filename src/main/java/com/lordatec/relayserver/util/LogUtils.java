/*
 * Static helpers that send messages to three named commons-logging loggers, one each for errors,
 * unsubscriptions and registrations. Registration and unsubscription entries are pipe-separated
 * records, with the secret replaced by a fixed mask.
 */
package com.lordatec.relayserver.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LogUtils
{
	private static Log errorLogger = LogFactory.getLog("ERR");
	
	private static Log unsubscribeLogger = LogFactory.getLog("UNSUBSCRIBE");
	
	private static Log serverRegistLogger = LogFactory.getLog("REGIST");
	
	// the secret itself is never written to the log
	private static final String SECRET_MASK = "******";
	
	public static void log4Error(String info)
	{
		errorLogger.error(info);
	}
	
	public static void log4UnsubscribeInfo(String serverName, int serverIndex, String secret)
	{
		// For example, name "svc", index 2 and any secret give the line "svc|2|******".
		unsubscribeLogger.info(serverName + "|" + serverIndex + "|" + SECRET_MASK);
	}
	
	public static void log4RegistInfo(String serverName, int serverIndex, String secret,
			String url)
	{
		serverRegistLogger.info(serverName + "|" + serverIndex + "|" + SECRET_MASK + "|" + url);
	}
	
	public static void log4Error(String info, Throwable t)
	{
		errorLogger.error(info, t);
	}
	
	public static void log4Error(Throwable t)
	{
		// The throwable's message becomes the log text and may be null.
		errorLogger.error(t.getMessage(), t);
	}
	
	/**
	 * Writes one marker line to each of the three loggers.
	 */
	public static void rollingFile()
	{
		errorLogger.info("FORCE ROLLING FILE");
		unsubscribeLogger.info("FORCE UNSUBSCRIBE FILE");
		serverRegistLogger.info("FORCE REGIST FILE");
	}
}
