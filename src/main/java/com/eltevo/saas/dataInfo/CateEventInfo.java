/*
 * Plain holder for an event name, a callback id and a flag for touch-triggered callbacks. The
 * fields are only set and read through accessors, with no validation.
 */
package com.eltevo.saas.dataInfo;

public class CateEventInfo {
	private boolean isTouch;//是否为触发式回调
	private String callBackId;

	public boolean isTouch() {
		return isTouch;
	}

	public void setTouch(boolean touch) {
		isTouch = touch;
	}

	public String getCallBackId() {
		return callBackId;
	}

	public void setCallBackId(String callBackId) {
		this.callBackId = callBackId;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	private String eventName;
}
