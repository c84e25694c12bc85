/*
 * Carries one promotion message with its content, title, subject, intro, thumbnail, send times,
 * city, receiver, status and delete flag. The only constructor takes all twelve values, and
 * because one is declared Java adds no no-argument constructor, so every instance is built through
 * it and may be changed later through the setters.
 */
package com.seldavik.entity;

public class Promotation {

	private int promMsgID; //消息ID   
	private String promMsgContent; //消息内容
	private String sendTime; // 发送时间
	private String formatSendTime; //格式化发送时间
    private String promMsgTitle; //消息标题
    private String promSubject; //主题
    private String promIntro; //导读
    private int cityID; //城市ID
    private String receiverID; // 接收人ID
    private String status; //  状态
    private String isDelete; //01是否被删除
    private String promImg; //  缩略图

    /**
     * Arguments are assigned by position and ten of them are Strings, so passing sendTime and
     * formatSendTime, or status and isDelete, in swapped order still compiles and fills the wrong
     * fields.
     */
    public Promotation(int promMsgID, String promMsgContent, String sendTime, String formatSendTime, String promMsgTitle, String promSubject, String promIntro, int cityID, String receiverID, String status, String isDelete, String promImg) {
        this.promMsgID = promMsgID;
        this.promMsgContent = promMsgContent;
        this.sendTime = sendTime;
        this.formatSendTime = formatSendTime;
        this.promMsgTitle = promMsgTitle;
        this.promSubject = promSubject;
        this.promIntro = promIntro;
        this.cityID = cityID;
        this.receiverID = receiverID;
        this.status = status;
        this.isDelete = isDelete;
        this.promImg = promImg;
    }

    public int getPromMsgID() {
		return promMsgID;
	}

	public void setPromMsgID(int promMsgID) {
		this.promMsgID = promMsgID;
	}

	public String getPromMsgContent() {
		return promMsgContent;
	}

	public void setPromMsgContent(String promMsgContent) {
		this.promMsgContent = promMsgContent;
	}

	public String getSendTime() {
		return sendTime;
	}

	/**
	 * Only the raw time changes; formatSendTime is a separate field and is not recomputed, so the
	 * two can disagree until setFormatSendTime is also called.
	 */
	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getFormatSendTime() {
		return formatSendTime;
	}

	public void setFormatSendTime(String formatSendTime) {
		this.formatSendTime = formatSendTime;
	}

	public String getPromMsgTitle() {
		return promMsgTitle;
	}

	public void setPromMsgTitle(String promMsgTitle) {
		this.promMsgTitle = promMsgTitle;
	}

	public String getPromSubject() {
		return promSubject;
	}

	public void setPromSubject(String promSubject) {
		this.promSubject = promSubject;
	}

	public String getPromIntro() {
		return promIntro;
	}

	public void setPromIntro(String promIntro) {
		this.promIntro = promIntro;
	}

	public int getCityID() {
		return cityID;
	}

	/**
	 * City is an int here, while PhotoOrderBean keeps its cityID as a String.
	 */
	public void setCityID(int cityID) {
		this.cityID = cityID;
	}

	public String getReceiverID() {
		return receiverID;
	}

	public void setReceiverID(String receiverID) {
		this.receiverID = receiverID;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(String isDelete) {
		this.isDelete = isDelete;
	}

	public String getPromImg() {
		return promImg;
	}

	public void setPromImg(String promImg) {
		this.promImg = promImg;
	}

	
    
}
