/*
 * Serializable record of a saved recording: ids, tags, audio and picture paths, length, comments,
 * mix values and a six-slot int array, each public field starting with a default value.
 */
package com.lanlaza.app.singplay.mypage.info;

import java.io.Serializable;

public class MyRecordingInfo implements Serializable{
	/**
	 * 나의 녹음곡 정보 클래스
	 */
	public static final long serialVersionUID = -953261015681890141L;
	/**
	 * String fields start as empty text except albumArt and myPicturePath, which start null.
	 */
	public int index = 0;
	public String id = "";				//나의 녹음곡 고유의 ID
	public String title = "";
	public String artist = "";
	public String mp3FilePath = "", filePath = "";
	public String albumArt = null;
	public String myPicturePath = null;
	public int duration = 0;
	public String comments = "";
	
	public int musicVol = 0;
	public int voiceVol = 0;
	public int reverbLevel = 0;
	public int drumVol = 0;
	public int syncDelay = 0;
	
	/**
	 * Six zeros when created here; a deserialized object keeps whatever array was saved.
	 */
	public int[] recTime = new int[]{0,0,0,0,0,0};
	public MyRecordingInfo(){}
	
	@Override
	public String toString() {
		// Leaves out comments and recTime.
		StringBuffer buf = null;
		buf = new StringBuffer("{")
				.append("\n index="+index)
				.append("\n id="+id)
				.append("\n title="+title)
				.append("\n artist="+artist)
				.append("\n mp3FilePath="+mp3FilePath)
				.append("\n filePath="+filePath)
				.append("\n albumArt="+albumArt)
				.append("\n myPicturePath="+myPicturePath)
				.append("\n duration="+duration)
				.append("\n musicVol="+musicVol)
				.append("\n voiceVol="+voiceVol)
				.append("\n reverbLevel="+reverbLevel)
				.append("\n drumVol="+drumVol)
				.append("\n syncDelay="+syncDelay)
				.append("\n}");
		return buf.toString();
	}
}
