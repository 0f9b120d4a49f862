/*
 * Callbacks for mixing start, each mixed buffer with song and voice samples, progress and
 * completion.
 */
package com.lanlaza.lib.nexsoundsdk;

public interface NexSoundMediaMixingListener{
	void onMixingInitialize();
	void onBufferMixing(byte[] buffer, int buf_size, short[] sampSong, short[] sampVoice, int sampNum);
	void onProgressMixing(int time_ms);
	void onBufferMixingDone();
}
