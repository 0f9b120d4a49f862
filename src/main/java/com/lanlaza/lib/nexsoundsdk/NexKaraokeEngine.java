/*
 * Exposes a karaoke audio engine in which every operation forwards to one NexSoundMedia instance
 * and returns that result unchanged. A caller fills a Builder with a playback listener, an
 * optional mixing listener and an optional monitor sample rate and frame count, then calls build,
 * which runs the constructor. The constructor hands both listeners to a new NexSoundMedia. Only
 * when both monitor values were set does it pass them on through setOptimalMonitorInfo.
 */
package com.lanlaza.lib.nexsoundsdk;

public class NexKaraokeEngine {
    /**
     * These fields hold copies of the builder's settings. setListener and setMixingListener
     * forward a new listener to nexSoundMedia_ without updating listener_ or listenerMixing_, so
     * these fields keep the builder values.
     */
    public NexSoundMediaListener listener_ = null;
    public int optimalSampleRate_;
    public int optimalFramesPerBuffer_;
    public NexSoundMediaMixingListener listenerMixing_ = null;

    /**
     * This is created once in the constructor, and every public method dereferences it. Once
     * finalize clears it, any forwarding call would throw NullPointerException.
     */
    public NexSoundMedia nexSoundMedia_ = null;

    @Override
    public void finalize() {
        nexSoundMedia_ = null;
    }

    public int getDuration() {
        return nexSoundMedia_.getDuration();
    }

    public boolean isAAudioSupported() {
        return nexSoundMedia_.isAAudioSupported();
    }

    public boolean monitorOn(boolean bMonitorOn) {
        return nexSoundMedia_.monitorOn(bMonitorOn);
    }

    public boolean openAudio(String szPath) {
        return nexSoundMedia_.openAudio(szPath);
    }

    public boolean openMonitorOnly() {
        return nexSoundMedia_.openMonitorOnly();
    }

    public boolean pause() {
        return nexSoundMedia_.pause();
    }

    public boolean play(int nPos) {
        return nexSoundMedia_.play(nPos);
    }

    public boolean release() {
        return nexSoundMedia_.release();
    }

    public boolean removeVocal(boolean bRemove) {
        return nexSoundMedia_.removeVocal(bRemove);
    }

    public boolean seek(int nPos) {
        return nexSoundMedia_.seek(nPos);
    }

    public boolean setDelay(int nDelayInMilliseconds) {
        return nexSoundMedia_.setDelay(nDelayInMilliseconds);
    }

    public boolean setJson(int nCmd, String szJson) {
        return nexSoundMedia_.setJson(nCmd, szJson);
    }

    public boolean setLabUtils(int nCmd, int value) {
        return nexSoundMedia_.setLabUtils(nCmd, value);
    }

    public void setListener(NexSoundMediaListener listener) {
        nexSoundMedia_.setListener(listener);
    }

    public void setMixingListener(NexSoundMediaMixingListener listener) {
        nexSoundMedia_.setMixingListener(listener);
    }

    public boolean setOptimalMonitorInfo(int sampleRate, int numFrames) {
        return nexSoundMedia_.setOptimalMonitorInfo(sampleRate, numFrames);
    }

    public boolean setPitch(int nPitch) {
        return nexSoundMedia_.setPitch(nPitch);
    }

    public boolean setRecordedInfo(int nStartPos, int nDelay) {
        return nexSoundMedia_.setRecordedInfo(nStartPos, nDelay);
    }

    public boolean setRecordingDeviceId(int nDeviceID) {
        return nexSoundMedia_.setRecordingDeviceId(nDeviceID);
    }

    public boolean setRecordingSystemIndex(int nSystemIndex) {
        return nexSoundMedia_.setRecordingSystemIndex(nSystemIndex);
    }

    public boolean setReverb(int nReverb) {
        return nexSoundMedia_.setReverb(nReverb);
    }

    public boolean setSpeed(float fSpeed) {
        return nexSoundMedia_.setSpeed(fSpeed);
    }

    public boolean setVolume(int nTrack, int nVolume) {
        return nexSoundMedia_.setVolume(nTrack, nVolume);
    }

    public boolean startDecodingAudio(String szPath) {
        return nexSoundMedia_.startDecodingAudio(szPath);
    }

    public boolean startMixing() {
        return nexSoundMedia_.startMixing();
    }

    public boolean startRecording(int nVoiceMode) {
        return nexSoundMedia_.startRecording(nVoiceMode);
    }

    public boolean startVoiceRecording() {
        return nexSoundMedia_.startVoiceRecording();
    }

    public boolean stop() {
        return nexSoundMedia_.stop();
    }

    public boolean stopDecodingAudio() {
        return nexSoundMedia_.stopDecodingAudio();
    }

    public boolean stopMixing() {
        return nexSoundMedia_.stopMixing();
    }

    /**
     * This forwards to stopVoiceRecording on the media object, the same call that the
     * stopVoiceRecording method below makes.
     */
    public boolean stopRecording() {
        return nexSoundMedia_.stopVoiceRecording();
    }

    public boolean stopVoiceRecording() {
        return nexSoundMedia_.stopVoiceRecording();
    }

    public NexKaraokeEngine(Builder builder){
        listener_ = builder.listener_;
        optimalSampleRate_ = builder.optimalSampleRate_;
        optimalFramesPerBuffer_ = builder.optimalFramesPerBuffer_;
        listenerMixing_ = builder.listenerMixing_;

        // The listeners go into the NexSoundMedia constructor, so they are in place before any
        // monitor setting is sent.
        nexSoundMedia_ = new NexSoundMedia(listener_, listenerMixing_);
        // Both values must differ from the Integer.MIN_VALUE sentinel. For example,
        // optimalSampleRate(48000) without optimalFrameSize leaves the frame count at MIN_VALUE,
        // so the call is skipped and no monitor info is sent. Zero or negative values still count
        // as set.
        if(Builder.isValid(optimalFramesPerBuffer_) && Builder.isValid(optimalSampleRate_)){
            setOptimalMonitorInfo(optimalSampleRate_,optimalFramesPerBuffer_);
        }
    }

    public boolean openAudio(String szPath, String szOptions) {
        return nexSoundMedia_.openAudio(szPath, szOptions);
    }

    public static class Builder {
        public static final String EMPTY_STRING = "";
        public NexSoundMediaListener listener_     = null;
        /**
         * Integer.MIN_VALUE marks a value the caller never set, so passing MIN_VALUE explicitly
         * cannot be told apart from leaving it out.
         */
        public int optimalSampleRate_          = Integer.MIN_VALUE;
        public int optimalFramesPerBuffer_     = Integer.MIN_VALUE;
        public NexSoundMediaMixingListener listenerMixing_ = null;

        /**
         * The playback listener is the only setting the constructor requires, but it is stored as
         * given and may still be null.
         */
        public Builder(NexSoundMediaListener listener){
            listener_               = listener;
        }

        public static final boolean isValid(int val){
            return (val != Integer.MIN_VALUE);
        }
        /**
         * Each setter returns this so that calls can be chained before build.
         */
        public Builder mixingListener(NexSoundMediaMixingListener listener){
            listenerMixing_         = listener;
            return this;
        }

        public Builder optimalFrameSize(int size){
            optimalFramesPerBuffer_ = size;
            return this;
        }
        public Builder optimalSampleRate(int sampleRate){
            optimalSampleRate_      = sampleRate;
            return this;
        }



        /**
         * Each call creates a new engine with its own NexSoundMedia, so one builder can produce
         * several engines that share the same listener objects.
         */
        public NexKaraokeEngine build(){
            return new NexKaraokeEngine(this);
        }
    }

}
