/*
 * Holder for one push notification: its creation time, type, one parameter and displayed message,
 * each with a getter and setter. Unlike in GetAllPushsResponseData, pushtype is a String here.
 */
package com.elnetro.peng.data;

/**
 * 推送通知信息列表 实体类
 *
 */
public class PushNotification {
	
	
    /**
     * Primitive long, so it reads 0 rather than null when it was never set.
     */
    private long createTime;          //消息产生时间
    
    private String pushtype;          //消息类型
    
    private String paramid;           //消息的参数1
    
    private String message;			  //消息展示的内容
	
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public String getPushtype() {
		return pushtype;
	}
	public void setPushtype(String pushtype) {
		this.pushtype = pushtype;
	}
	public String getParamid() {
		return paramid;
	}
	public void setParamid(String paramid) {
		this.paramid = paramid;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}

}
