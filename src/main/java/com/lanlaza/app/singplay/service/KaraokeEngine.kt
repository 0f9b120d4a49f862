/*
 * Wraps a NexKaraokeEngine for karaoke playback, recording, vocal effects and mixing, plus a
 * separate decoder that is either a NativeAudioDecoder or a second NexKaraokeEngine. initAudio
 * must run first: it reads the device output sample rate and frame size, which every engine build
 * uses, picks the decoder path, and creates the handler that all state changes go through. play,
 * pause and stopPlayback change the state only when the engine reports success, then post it to
 * the handler, which passes it to the listener on that handler's thread. Engine callbacks are
 * forwarded to the listener, and progress callbacks keep positionMs current for the 5-second seek
 * steps.
 */
package com.lanlaza.app.singplay.service

import android.content.Context
import android.media.AudioManager
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import app.audio.decode.NativeAudioDecoder
import com.lanlaza.lib.nexsoundsdk.NexKaraokeEngine
import com.lanlaza.lib.nexsoundsdk.NexSoundMediaListener
import com.lanlaza.lib.nexsoundsdk.NexSoundMediaMixingListener
import java.io.File
import java.io.IOException

class KaraokeEngine(private val context: Context) : NexSoundMediaListener, Handler.Callback {

    companion object {
        @Volatile
        private var instance: KaraokeEngine? = null

        @Volatile
        private var sharedInstance: KaraokeEngine? = null

        private var logTag = "KaraokeEngine"
        /**
         * Step used by seekForward and seekBackward, in milliseconds.
         */
        private var seekStepMs = 5000

        private var defaultSampleRate = 48000
        /**
         * openFile rejects any track whose channel count differs from this value, so only stereo
         * files open.
         */
        private var channelCount = 2

        /**
         * Each accessor keeps its own lazily built object, so getSharedEngine and getInstance
         * return two different engines. Creation uses double-checked locking on the companion.
         * Only the context from the first call is kept; later contexts are ignored.
         */
        fun getSharedEngine(context: Context): KaraokeEngine {
            return sharedInstance ?: synchronized(this) {
                sharedInstance ?: createEngine(context).also { sharedInstance = it }
            }
        }

        fun getInstance(context: Context): KaraokeEngine {
            return instance ?: synchronized(this) {
                instance ?: createEngine(context).also { instance = it }
            }
        }

        fun createEngine(context: Context): KaraokeEngine {
            return KaraokeEngine(context)
        }

        fun fetchDefaultSampleRate() = defaultSampleRate

        fun fetchDefaultChannels() = channelCount
    }

    enum class State {
        INITED,
        PLAY,
        PAUSE,
        STOP,
        SAVED,
    }

    enum class ProjectAudio(val type: Int) {
        SONG(0),
        VOICE(1)
    }

    interface EngineListener {
        fun onStateChanged(state: State)

        fun onBufferRecording(buffer: ByteArray, len: Int)
        fun onBufferRecordingDone(amplitude: Int)
        fun onProgressRecording(pos_ms: Int)
        fun onErrorRecording(errCode: Int)

        fun onProgress(pos_ms: Int)

        fun onRecordingInitialize(
            samplingRate: Int,
            channels: Int,
            bitsPerSample: Int,
            framesPerBuffer: Int,
            resamplingRate: Int
        )
    }

    /**
     * Starts as STOP. Only play, pause and stopPlayback assign it. Opening a file posts INITED to
     * the listener but leaves this field unchanged.
     */
    private var state = State.STOP
    private var engine: NexKaraokeEngine? = null
    /**
     * Kept apart from engine, so decoding a file never replaces or releases the playback engine.
     */
    private var decoderEngine: NexKaraokeEngine? = null
    private var listener: EngineListener? = null
    private var handler: Handler? = null
    private var durationMs: Int = 0;
    private var positionMs: Int = 0;

    /**
     * These defaults hold until initAudio overwrites them. Every NexKaraokeEngine.Builder call
     * passes these fields as its optimal values.
     */
    private var sampleRate: Int = 48000
    private var frameSize: Int = 480

    private var mediaCodecEnabled: Boolean = false
    private var mediaCodecDecoder: NativeAudioDecoder? = null
    val isMediaCodecEnabled: Boolean
        get() = mediaCodecEnabled
    val isPlaying: Boolean
        get() = state == State.PLAY

    @Synchronized
    fun initAudio() {
        val am: AudioManager?
        am = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?

        // Find the sample rate
        val sampleRateStr = am?.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE)
        sampleRate = try {
            // A missing property makes the !! throw. The catch turns that into 0, and the next
            // line then replaces 0 with 48000.
            sampleRateStr!!.toInt()
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
        if (sampleRate == 0) sampleRate = 48000  // Use a default value if property not found

        // Find the frame size
        val framesPerBufferStr = am?.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER)
        frameSize = framesPerBufferStr!!.toInt()
        // A reported value of 0 is replaced by 192 frames.
        if (frameSize == 0) frameSize = 192  // Use default

        //to check Build Version
        val vers = Build.VERSION.SDK_INT;
        Log.d(logTag, "Android Versio Code : $vers")
        // Devices above API 23 (M) take the MediaCodec decoder path in startDecoding. Older
        // devices always use the engine's own decoder.
        if (vers > Build.VERSION_CODES.M) {
            Log.d(logTag,"use Mediacodec decoder")
            mediaCodecEnabled = true
        } else {
            Log.d(logTag,"use OpenSLES decoder")
            mediaCodecEnabled = false
        }
        // The handler is bound to the looper of the thread calling initAudio, so state messages
        // posted from any thread reach the listener on that thread.
        handler = Handler(Looper.myLooper(), this)
    }

    fun hasAAudio(): Boolean {
        // Like the wrappers below, this compares a nullable result with true, so it returns false
        // when no engine has been opened yet.
        return engine?.isAAudioSupported == true
    }

    fun startRecording(Bitrate: Int): Boolean {
        return engine?.startRecording(Bitrate) == true
    }
    fun stopRecording(): Boolean {
        return engine?.stopRecording() == true
    }

    fun setMonitor(enable: Boolean): Boolean {
        return engine?.monitorOn(enable) == true
    }

    fun setRecordingDeviceId(DeviceId: Int) : Boolean {
        return engine?.setRecordingDeviceId(DeviceId) == true
    }

    fun setRecordingSystemIndex(SystemIndex: Int) : Boolean {
        return engine?.setRecordingSystemIndex(SystemIndex) == true
    }

    fun removeVocal(start: Boolean) : Boolean {
        return engine?.removeVocal(start) == true
    }

    fun setReverb(effect: Int) : Boolean {
        return engine?.setReverb(effect) == true
    }

    fun setVolume(audio: ProjectAudio, volume: Int) : Boolean {
        return engine?.setVolume(audio.type, volume) == true
    }

    fun setSpeedLevel(level: Int) : Boolean {
        // Each level maps to a percentage change in speed. Any level outside -4..4, including 0,
        // gives no change.
        val speed: Float = when(level) {
            -4 -> -20.6f
            -3 -> -15.9f
            -2 -> -10.9f
            -1 -> -5.6f
            1 -> 5.9f
            2 -> 12.2f
            3 -> 18.9f
            4 -> 26.0f
            else -> 0f
        }
        // This converts the percentage into a rate factor. For example, level 2 gives (12.2 + 100)
        // / 100 = 1.122, level -4 gives 0.794, and any other level gives 1.0.
        val realSpeed = (speed + 100f)/100

        return engine?.setSpeed(realSpeed) == true
    }

    fun setPitch(pitch: Int): Boolean {
        return engine?.setPitch(pitch) == true
    }

    fun setDelay(delay: Int): Boolean {
        // The engine receives ten times the value given here. For example, 5 becomes 50.
        return engine?.setDelay(delay*10) == true
    }

    fun getDuration(): Int {
        // This asks the engine for the live duration. durationMs is the cached copy that
        // seekForward clamps against.
        return engine?.duration ?: 0
    }

    fun openSongAndVoice(songPath: String, voicePath: String): Boolean {
        try {
            // The engine opened before, e.g. the karaoke screen's song, is released first.
            engine?.release()
            engine = NexKaraokeEngine.Builder(this)
                .optimalFrameSize(frameSize)
                .optimalSampleRate(sampleRate)
                .build()
            // If openAudio fails, the new engine stays assigned even though false is returned.
            if (engine?.openAudio(songPath, voicePath) == false) return false
            durationMs = engine?.duration ?: 0
            // The message has what = 0 and a State object; handleMessage relies on that object.
            handler?.obtainMessage(0, State.INITED)?.sendToTarget()
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(logTag, "openMyRecordingTake error : $e")
            return false
        }
        return true
    }

    fun setRecordedInfo(startPosMs: Int, delayMs: Int) : Boolean {
        return engine?.setRecordedInfo(startPosMs, delayMs) == true
    }

    fun setJson(apiLevel: Int, jsonInfo: String) : Boolean {
        return engine?.setJson(apiLevel, jsonInfo) == true
    }

    fun openFile(filePath: String): Boolean {

        // Probes the file with MediaExtractor before building an engine. It takes the first track
        // that canDecodeFormat accepts, then rejects MIDI, rates above 96000, non-stereo audio and
        // bit depths other than 16. The extractor is released on every exit after it is created.
        var extractor: MediaExtractor

        try {

            // The previous engine is released before probing, so a later rejection in this method
            // leaves no engine open, and none held.
            engine?.release()
            engine = null

            extractor = MediaExtractor()

        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(logTag, "init() : error: $e")
            return false
        }

        try {

            extractor.setDataSource(filePath)

            val nTracks = extractor.trackCount

            // Begin looking for audio track
            var audioTrackIndex = -1
            var mime: String? = null
            // These locals shadow the field and the companion value inside this try block only.
            var sampleRate = 0
            var channelCount = 0

            for (i in 0 until nTracks) {

                val format = extractor.getTrackFormat(i)

                if (format == null) {
                    continue
                }

                // Tracks whose codec cannot be set up are skipped. Only the first accepted track
                // is selected, because of the break.
                if (!canDecodeFormat(format)) {
                    continue
                } else {

                    audioTrackIndex = i

                    extractor.selectTrack(audioTrackIndex)

                    mime = format.getString(MediaFormat.KEY_MIME)
                    sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                    channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                    break
                }
            }

            Log.d(logTag, "open Audio file:$filePath")
            Log.d(logTag, " SR:" + sampleRate + " CH:" + channelCount)
            // If no track was accepted, mime is still null here. The !! then throws, the catch
            // below handles it, and the method returns false.
            Log.d(logTag, " Mime:${mime!!}")

            // midi audio not supported
            if (mime!!.equals("audio/midi", ignoreCase = true)) {
                Log.d(logTag, "init() :Failed to open audio -> not supported format")
                extractor.release()
                return false
            }

            if (sampleRate > 96000) {
                Log.d(logTag, "init() :Failed to open audio -> Sampling rate : $sampleRate")
                extractor.release()
                return false
            }

            // channel count is not supported
            if (channelCount != KaraokeEngine.channelCount) {
                Log.d(logTag, "init() : Failed to open audio -> channel # : $channelCount")
                extractor.release()
                return false
            }

        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(logTag, "init() : error: $e")
            extractor.release()
            return false
        }

        // 16bit only
        try {
            // This reads the format of track 0. When the key is absent, getInteger throws, the
            // catch only logs it, and opening goes on without a depth check.
            val bitdepth = extractor.getTrackFormat(0).getInteger("bit-per-sample")
            Log.i(logTag, "bit depth : $bitdepth")
            if (bitdepth != 16) {
                Log.e(logTag, "$bitdepth bit audio is not supported")
                extractor.release()
                return false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(logTag, "failed to get bit depth")
        }

        try {

            // The local sampleRate is out of scope here, so the engine gets the device output rate
            // from initAudio, not the file's rate.
            engine = NexKaraokeEngine.Builder(this)
                .optimalFrameSize(frameSize)
                .optimalSampleRate(sampleRate)
                .build()
            if (engine?.openAudio(filePath) == false) {
                extractor.release()
                return false
            }
            durationMs =  engine?.duration ?: 0;
            handler?.obtainMessage(0,State.INITED)?.sendToTarget()

        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(logTag, "init() : error: $e")
            extractor.release()
            return false
        }

        extractor.release()
        return true

    }

    fun play(index: Int): Boolean {
        // A null engine gives false, and then neither the state nor the listener is touched.
        val ret = engine?.play(index) == true
        if (ret) {
            state = State.PLAY
            handler?.obtainMessage(0, state)?.sendToTarget()
        }
        return ret
    }

    /**
     * Every message this class posts carries a State in obj, which this cast relies on. Returning
     * false lets Handler run its own handleMessage as well.
     */
    override fun handleMessage(msg: android.os.Message): Boolean {
        listener?.onStateChanged(msg.obj as State)
        return false
    }

    fun stopPlayback(): Boolean {
        Log.d(logTag, "Stop Karaoke Engine")
        val ret = engine?.stop() == true
        if (ret) {
            state = State.STOP
            handler?.obtainMessage(0, state)?.sendToTarget()
        }
        return ret
    }

    fun pause(): Boolean {
        val ret = engine?.pause() == true
        if (ret) {
            state = State.PAUSE
            handler?.obtainMessage(0, state)?.sendToTarget()
        }
        return ret
    }
    /**
     * This does not change state or post STOP, so the listener is not told that playback ended.
     */
    @Synchronized
    fun releaseEngine() {
        engine?.stop()
        engine?.release()
        engine = null
    }

    fun seekTo(millisecondPos: Int) {
        // positionMs is updated even when the engine is null or the seek fails.
        positionMs = millisecondPos
        engine?.seek(millisecondPos)
    }

    @Synchronized
    fun seekForward(): Boolean {
        // Example: at positionMs 58000 with durationMs 60000, 63000 is clamped to 60000.
        var nextPos = positionMs + seekStepMs
        if (nextPos > durationMs) {
            nextPos = durationMs
        }
        // ret is null when no engine exists, and that case returns false.
        val ret = engine?.seek(nextPos)
        if (ret == true) {
            // This reports the new position straight to the listener on the calling thread, not
            // through the handler.
            onProgress(nextPos)
            return ret
        } else {
            return false
        }
    }

    @Synchronized
    fun seekBackward(): Boolean {
        // Example: at 3000 ms the target would be -2000, so it is clamped to 0.
        val nextPos = if (positionMs - seekStepMs < 0) 0 else positionMs - seekStepMs
        val ret = engine?.seek(nextPos)
        if (ret == true) {
            onProgress(nextPos)
            return ret
        } else {
            return false
        }
    }

    /**
     * Engine progress callbacks keep positionMs current, and the seek steps start from this value.
     */
    override fun onProgress(millisecondPos: Int) {
        positionMs = millisecondPos
        listener?.onProgress(millisecondPos)
    }

    override fun onBufferRecording(bufData: ByteArray, length: Int) {
        listener?.onBufferRecording(bufData, length)
    }

    override fun onBufferRecordingDone(maxAmplitude: Int) {
        listener?.onBufferRecordingDone(maxAmplitude)
    }

    override fun onProgressRecording(millisecondPos: Int) {
        listener?.onProgressRecording(millisecondPos)
    }

    override fun onErrorRecording(errCode: Int) {
        listener?.onErrorRecording(errCode)
    }

    /**
     * Both arguments are ignored. Playback is stopped, which posts STOP only if the engine stop
     * succeeds, and the listener then sees position 0.
     */
    override fun onBufferDecodingDone(done: Boolean, totalDuration: Double) {
        // decoding done
        stopPlayback()
        onProgress(0)
    }

    /**
     * Only this forward catches exceptions thrown by the listener. The other forwards let them
     * reach the engine's calling code.
     */
    override fun onRecordingInitialize(samplingRate: Int, channels: Int, bitsPerSample: Int, framesPerBuffer: Int, resamplingRate: Int) {
        try{
            listener?.onRecordingInitialize(samplingRate, channels, bitsPerSample, framesPerBuffer, resamplingRate)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setListener(listener: EngineListener) {
        this.listener = listener
    }

    fun canDecodeFormat(format: MediaFormat): Boolean {

        // The MIME type must be present and start with "audio", or the format is refused without
        // creating a codec.
        if (format.getString(MediaFormat.KEY_MIME) == null ||
            !format.getString(MediaFormat.KEY_MIME)!!.startsWith("audio")
        ) {
            return false
        }

        var codec: MediaCodec? = null

        // A format is accepted if a decoder can be created, configured and started for it. The
        // finally block stops and releases any codec created, and exceptions other than
        // IOException propagate to the caller. openFile catches those and returns false.
        return try {
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!)

            if (codec == null) {
                throw NullPointerException()
            }

            codec!!.configure(format, null, null, 0)
            codec!!.start()

            true
        } catch (e: IOException) {
            e.printStackTrace()
            true
        } finally {
            codec?.stop()
            codec?.release()
        }
    }

    @Synchronized
    fun startDecoding(songPath: String, forceNativeDecoding: Boolean): Boolean {
        // The MediaCodec path runs only when initAudio enabled it and the caller did not force
        // native decoding.
        if (mediaCodecEnabled && !forceNativeDecoding) {
            try {
                // decoderEngine is cleared before the NativeAudioDecoder starts. stopDecoding and
                // releaseDecoder treat a null decoderEngine as meaning the MediaCodec path is
                // active.
                decoderEngine?.release()
                decoderEngine = null
                mediaCodecDecoder = NativeAudioDecoder(File(songPath), this)
                mediaCodecDecoder!!.startDecoding()
                Log.d(logTag, "use Mediacodec decoder")
                return true
            } catch (e: Exception) {
                Log.e(logTag, "Invalid file format $songPath")
                decoderEngine?.release()
                decoderEngine = null

                decoderEngine = NexKaraokeEngine.Builder(this)
                    .optimalFrameSize(frameSize)
                    .optimalSampleRate(sampleRate)
                    .build()
                return decoderEngine?.startDecodingAudio(songPath) == true
            }
        } else {
            // Any earlier engine decoder is released before a new one is built, so at most one is
            // held.
            decoderEngine?.release()
            decoderEngine = null

            decoderEngine = NexKaraokeEngine.Builder(this)
                .optimalFrameSize(frameSize)
                .optimalSampleRate(sampleRate)
                .build()
            return decoderEngine?.startDecodingAudio(songPath) == true
        }
    }

    @Synchronized
    fun stopDecoding(): Boolean {
        // On the MediaCodec path, a cancel request is always reported as success. The engine
        // decoder is set only while it is the one decoding.
        return if (decoderEngine == null) {
            mediaCodecDecoder?.cancel()
            true
        } else decoderEngine?.stopDecodingAudio() == true
    }

    fun releaseDecoder() {
        // With no engine decoder, this cancels the MediaCodec decoder, if one was created, through
        // cancelAndJoin. Otherwise the engine decoder is released and cleared.
        if (decoderEngine == null) {
            mediaCodecDecoder?.cancelAndJoin()
        } else {
            decoderEngine?.release()
            decoderEngine = null
        }
    }

    // 믹싱 시작
    fun startMixing(): Boolean {
        // Mixing runs on the playback engine. With no engine opened, this returns false.
        return engine?.startMixing() == true
    }

    // 믹싱 중지
    fun stopMixing(): Boolean {
        return engine?.stopMixing() == true
    }

    // 믹싱 리스너 지정
    fun setMixingListener(listener: NexSoundMediaMixingListener) {
        // The listener is attached to the current engine only. Each openFile or openSongAndVoice
        // builds a new engine, so this must be called again after opening, and it is silently
        // dropped when no engine exists.
        engine?.setMixingListener(listener)
    }
}
