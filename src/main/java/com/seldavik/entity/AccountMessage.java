/*
 * Read-only holder for one message: a numeric id, the text, and a send time that arrives already
 * formatted as a string.
 */
package com.seldavik.entity;

/**
 * 一条消息
 */
public class AccountMessage {

	private int msgID;// 消息Id
	private String msgContent;// 消息内容
	private String formatSendTime;// 发送时间 yyyy-MM-dd HH:mm

	public int getMsgID() {
		return msgID;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public String getFormatSendTime() {
		return formatSendTime;
	}
}
