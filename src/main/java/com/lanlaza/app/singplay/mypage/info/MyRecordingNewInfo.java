/*
 * Extends the recording info with a last-modified date and orders entries by it.
 */
package com.lanlaza.app.singplay.mypage.info;

import java.util.Date;

public class MyRecordingNewInfo extends MyRecordingInfo implements Comparable<MyRecordingNewInfo>{

	public static final long serialVersionUID = 8492352640096637788L;
	
	public Date lastModDate = null;
	
	public Date getLastModDate(){
		return lastModDate;
	}

	public void setLastModDate(Date lastModDate){
		this.lastModDate = lastModDate;
	}

	@Override
	public int compareTo(MyRecordingNewInfo another) {
		// A missing date on either side returns 0, tying that pair; with both present, the older
		// date comes first.
		if (getLastModDate() != null && another.getLastModDate() != null){
			return getLastModDate().compareTo(another.getLastModDate());
		}
		else {
			return 0;
		}
	}
}
