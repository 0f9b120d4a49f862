/*
 * Feeds mixed audio from the sound mixer into an MP3 or MP4 encoder and relays progress and the
 * outcome to the caller's ProgressCallback. The constructor that is used fixes the encoding type,
 * builds the encoder and registers this object as its callback. The mixer calls onMixingInitialize
 * first, then onBufferMixing for each buffer, then onBufferMixingDone. An exception in either of
 * the last two is caught and reported through finish as a failure. For MP3, progress and success
 * come from the mixer, while for MP4 they come back from the encoder.
 */
package com.lanlaza.app.singplay.common.manager

import android.content.Context
import android.util.Log

import app.audio.decode.Mp3Encoder
import app.audio.decode.Mp4Encoder
import app.consent.ExportEncoder
import app.consent.ProgressCallback

import com.lanlaza.lib.nexsoundsdk.NexSoundMediaMixingListener

import java.io.File

class ExportRecordingManager : NexSoundMediaMixingListener, ProgressCallback {
    var encoder: ExportEncoder? = null
    var tag = "SingplayExport"
    var startTime: Long = 0
    var encodingType = EncodingType.MP3
    var listener: ProgressCallback? = null

    enum class EncodingType {
        MP3, MP4
    }

    constructor(context: Context, listener: ProgressCallback, exportFile: File, mp3Property: Mp3Encoder.Mp3Property) {
        this.listener = listener
        encoder = Mp3Encoder(exportFile, mp3Property)
        encoder?.setProgressCallback(this)
        encodingType = EncodingType.MP3
    }

    constructor(context: Context, listener: ProgressCallback, outputVideoFile: File, durationMs: Int, imageFile: File, samplingRate: Int, channels: Int, bitsPerSample: Int) {
        this.listener = listener
        // duration in whole seconds, rounded up
        val durationValue = if (durationMs % 1000 != 0) (durationMs / 1000) + 1 else (durationMs / 1000)
        encoder = Mp4Encoder(outputVideoFile, imageFile, durationValue, samplingRate, channels, bitsPerSample)
        encoder?.setProgressCallback(this)
        encodingType = EncodingType.MP4
    }

    /**
     * Only MP4 has an encoder to cancel. listener.onExportFailed is called in both modes.
     */
    fun finish() {
        if (encodingType == EncodingType.MP4) {
            val mp4Encoder = encoder as? Mp4Encoder
            mp4Encoder?.let {
                it.cancel()
            }
        }
        listener?.onExportFailed()
    }

    /**
     * The encoder calls this, and it passes the progress straight to the caller.
     */
    override fun onProgress(i: Int) {
        listener?.onProgress(i)
        Log.d(tag, "Export mp4 Progress : " + i)
    }

    override fun onExportSucceeded() {
        // Reports 100 first, so the listener sees full progress before the success.
        onProgress(100)
        listener?.onExportSucceeded()
    }

    override fun onExportFailed() {
        listener?.onExportFailed()
    }


    override fun onBufferMixing(buffer: ByteArray, byteSize: Int, buffer_l: ShortArray, buffer_r: ShortArray, sampleSize: Int) {
        try {
            // Any exception from the encoder ends the export through finish(), so the listener
            // gets onExportFailed rather than the error.
            encoder?.processBuffer(buffer, byteSize, buffer_l, buffer_r, sampleSize)
        } catch (e: Exception) {
            e.toString()
            finish()
        }
    }

    override fun onBufferMixingDone() {
        try {
            Log.d(tag, "Mixing done called")
            encoder?.finish()
            // For MP4, success instead arrives from the encoder through onExportSucceeded, which
            // sends progress 100 first.
            if (encodingType == EncodingType.MP3) {
                listener?.onExportSucceeded()
            }
            val endTime = System.currentTimeMillis()
            val duration = (endTime - startTime).toInt()
            Log.d(tag, "======================= Mixing Done (" + formatDuration(duration) + ") =======================================")
        } catch (e: Exception) {
            e.toString()
            finish()
        }

    }

    override fun onMixingInitialize() {
        // Stamps the start time so onBufferMixingDone can log the elapsed time. The encoder is
        // started here, before any buffers arrive.
        startTime = System.currentTimeMillis()
        encoder?.start()
    }

    /**
     * For MP3, the mixing progress is the export progress. For MP4, the encoder receives it as a
     * float and reports progress back through onProgress.
     */
    override fun onProgressMixing(progress: Int) {
        if (encodingType == EncodingType.MP3) {
            listener?.onProgress(progress)
        } else {
            val mp4Encoder = encoder as? Mp4Encoder

            mp4Encoder?.setAudioProgress(progress.toFloat())
        }
    }

    /**
     * Worked example: 83456 ms gives seconds 83, min 1, sec 23 and ms 456, so the result is
     * "01:23:456". %02d pads only to two digits, so 5 ms becomes "05".
     */
    fun formatDuration(duration: Int): String {

        val seconds = duration / 1000
        val min = seconds / 60
        val sec = seconds % 60
        val ms = duration % 1000

        val strMin = String.format("%02d", min)
        val strSec = String.format("%02d", sec)
        val strms = String.format("%02d", ms)

        return strMin + ":" + strSec + ":" + strms
    }
}
