/*
 * One page of messages together with the total page count, so a caller can tell when paging ends.
 */
package com.seldavik.entity;

import java.util.List;

/**
 * 消息列表的一页
 */
public class AccountMessageData {

	private List<AccountMessage> msgList;// 消息
	private int totalPage;// 总页数

	public List<AccountMessage> getMsgList() {
		return msgList;
	}

	public int getTotalPage() {
		return totalPage;
	}
}
