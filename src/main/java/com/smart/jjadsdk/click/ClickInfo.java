/*
 * Holds the values of one ad click: touch coordinates, sizes, timestamps, a click id and a
 * location. MacroReplaceHelper.replaceMacros reads them to fill URL placeholders, and callers fill
 * them through the setters before that. Every String field starts as an empty string, so a
 * placeholder whose value was never set is replaced by nothing rather than left in the URL. The
 * float coordinates start at 0 and the location at -999.0. Nothing here validates or converts what
 * the setters receive.
 */
package com.smart.jjadsdk.click;

public class ClickInfo {
	private String downX = "";			//按下时的x坐标
	private String downY = "";		//按下时的y坐标
	
	private String upX = "";			//弹起时的x坐标
	private String upY = "";		//弹起时的y坐标
	
	private String downAbsX = "";			//手指第一次按下时的绝对x坐标
	private String downAbsY = "";
	private String upAbsX = "";			//手指最后一次弹起时的绝对x坐标
	private String upAbsY = "";
	
	/**
	 * Upper-case __WIDTH__ and __HEIGHT__ are filled from these because the first replacement pass
	 * reaches them first; the lower-case __width__ and __height__ use requestWidth and
	 * requestHeight instead.
	 */
	private String width = "";
	private String height = "";
	
	private String requestWidth = "";
	private String requestHeight = "";
	
	private String unusedText = "";
	
	private String timestamp = "";
	
	private String timeSeconds = "";
	/**
	 * clickUpTs fills both __CLICK_UP_TS__ and __utc_end_ts__, while utcTs fills only __utc_ts__.
	 */
	private String clickUpTs = "";
	private String utcTs = "";					//点击时UTC时间戳
	/**
	 * Fills both __CLICKID__ and #CLICK_ID#; appendClickId appends its own click_id argument and
	 * does not read this field.
	 */
	private String clickId = "";
	private String seconds = "";
	/**
	 * Written with Float.toString, so the default 0 appears as "0.0" in __DOWN_X_F__ and the other
	 * float placeholders, and 12.5f appears as "12.5".
	 */
	private float floatDownX = 0;
	private float floatDownY = 0;
	private float floatUpX = 0;
	private float floatUpY = 0;
	
	/**
	 * -999.0 is the value RequestBodyBuilder checks to leave location out of a request;
	 * replaceMacros makes no such check, so an unset location is written into __LAT__ and __LON__
	 * as "-999.0".
	 */
	private double lon = -999.0;
	private double lat = -999.0;
	
	public ClickInfo() {}
	

	public String getDownX() {
		return downX;
	}

	public void setDownX(String downX) {
		this.downX = downX;
	}

	public String getDownY() {
		return downY;
	}

	public void setDownY(String downY) {
		this.downY = downY;
	}

	public String getUpX() {
		return upX;
	}

	public void setUpX(String upX) {
		this.upX = upX;
	}

	public String getUpY() {
		return upY;
	}

	public void setUpY(String upY) {
		this.upY = upY;
	}

	public String getDownAbsX() {
		return downAbsX;
	}

	public void setDownAbsX(String downAbsX) {
		this.downAbsX = downAbsX;
	}

	public String getDownAbsY() {
		return downAbsY;
	}

	public void setDownAbsY(String downAbsY) {
		this.downAbsY = downAbsY;
	}

	public String getUpAbsX() {
		return upAbsX;
	}

	public void setUpAbsX(String upAbsX) {
		this.upAbsX = upAbsX;
	}

	public String getUpAbsY() {
		return upAbsY;
	}

	public void setUpAbsY(String upAbsY) {
		this.upAbsY = upAbsY;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getRequestWidth() {
		return requestWidth;
	}

	public void setRequestWidth(String requestWidth) {
		this.requestWidth = requestWidth;
	}

	public String getRequestHeight() {
		return requestHeight;
	}

	public void setRequestHeight(String requestHeight) {
		this.requestHeight = requestHeight;
	}

	public void setClickUpTs(String clickUpTs) {
		this.clickUpTs = clickUpTs;
	}

	/**
	 * @return the clickUpTs
	 */
	public String getClickUpTs() {
		return clickUpTs;
	}
	
	public void setTimeSeconds(String timeSeconds) {
		this.timeSeconds = timeSeconds;
	}

	/**
	 * @return the timeSeconds
	 */
	public String getTimeSeconds() {
		return timeSeconds;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * @return the timestamp
	 */
	public String getTimestamp() {
		return timestamp;
	}


	public void setUtcTs(String utcTs) {
		this.utcTs = utcTs;
	}

	/**
	 * @return the utcTs
	 */
	public String getUtcTs() {
		return utcTs;
	}
	
	public String getClickId() {
		return clickId;
	}

	public void setClickId(String clickId) {
		this.clickId = clickId;
	}

	public void setSeconds(String seconds) {
		this.seconds = seconds;
	}
	
	public String getSeconds(){
		return seconds;
	}

	public float getFloatDownX() {
		return floatDownX;
	}

	public void setFloatDownX(float floatDownX) {
		this.floatDownX = floatDownX;
	}

	public float getFloatDownY() {
		return floatDownY;
	}

	public void setFloatDownY(float floatDownY) {
		this.floatDownY = floatDownY;
	}

	public float getFloatUpX() {
		return floatUpX;
	}

	public void setFloatUpX(float floatUpX) {
		this.floatUpX = floatUpX;
	}

	public float getFloatUpY() {
		return floatUpY;
	}

	public void setFloatUpY(float floatUpY) {
		this.floatUpY = floatUpY;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}
	
}
