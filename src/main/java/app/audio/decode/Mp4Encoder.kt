/*
 * Turns one still image and a stream of PCM audio into a single MP4 file. start() runs
 * ImageVideoTask on its own thread, which encodes the image as a one-frame-per-second video into a
 * temporary MP4 using jcodec. Meanwhile, processBuffer() passes raw PCM to AudioEncoder, which
 * encodes it to AAC with MediaCodec and writes a temporary m4a through MediaMuxer. Each side calls
 * the synchronized finishEncoding() when it completes, and only the second call does the rest: it
 * joins both temporaries with mp4parser, deletes them and reports the result. Overall progress is
 * half audio and half video, where the video side spans 0–90 for frames plus 10 for muxing.
 */
package app.audio.decode

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMuxer
import android.util.Log
import app.consent.ExportEncoder
import app.consent.ProgressCallback
import com.googlecode.mp4parser.authoring.Movie
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator
import org.jcodec.api.android.AndroidSequenceEncoder
import org.jcodec.common.io.FileChannelWrapper
import org.jcodec.common.io.NIOUtils
import org.jcodec.common.model.Rational
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.nio.ByteBuffer
import java.nio.channels.WritableByteChannel

/**
 * duration_ sets both the number of frames (one per unit) and the divisor of videoSpan.
 * imageFile_'s folder receives the temporary video, and outputVideoFile_'s folder receives the
 * temporary audio.
 */
class Mp4Encoder (private val outputVideoFile_: File, private val imageFile_: File, private val duration_: Int, private val samplingRate_: Int, private val channels_: Int, private val bitsPerSample_: Int) : ExportEncoder {
    private var audioEncoder: AudioEncoder? = null
    private var imageTask: ImageVideoTask? = null
    /**
     * Holds the result of the one finishEncoding() pass that gets past its guards; start() resets
     * it to false.
     */
    private var encodeSucceeded: Boolean = false
    /**
     * Latched true by the first caller that finds both sides done, so a later call cannot mux
     * again or delete files twice.
     */
    private var encodingFinished: Boolean = false
    private var listener: ProgressCallback? = null
    private var videoProgress = 0f
    private var audioProgress = 0f
    private val logTag = "MP4Encoder"

    /**
     * Each side contributes half: audio 100 and video 100 give a total of 100*0.5 + 100*0.5 = 100.
     */
    private val audioWeight = 50f / 100f
    private val videoWeight = 50f / 100f
    /**
     * Frame encoding moves videoProgress from 0 to 90. muxAudioVideo() then adds muxProgressStep
     * in two halves, bringing it to 100.
     */
    private val videoSpan = 90f
    private val muxProgressStep = 10f

    override fun setProgressCallback(listener: ProgressCallback) {
        this.listener = listener
    }

    /**
     * Called from both the image thread and the audio finish(). It returns early until both the
     * audio and video sides are done, and runs one caller at a time, so only one caller muxes and
     * deletes the temporary files.
     */
    @Synchronized
    fun finishEncoding() {
        // The two sides finish on different threads in either order. Each one returns here, with
        // nothing changed, until the other has reported done.
        if (audioEncoder == null) {
            Log.d(logTag, "Wait for another thread.")
            return
        }

        if (!(audioEncoder?.isFinished)!!) {
            Log.d(logTag, "Wait for another thread.")
            return
        }

        // check if video task is finished
        if (imageTask == null) {
            Log.d(logTag, "Wait for another thread.")
            return
        }

        if (!imageTask!!.isDone) {
            Log.d(logTag, "Wait for another thread.")
            return
        }

        if (encodingFinished) {
            return
        }
        encodingFinished = true

        // A side that failed skips the mux entirely, but its temporary files are still deleted
        // below.
        if (imageTask?.isSuccess == true && audioEncoder?.isSuccess == true) {
            encodeSucceeded = muxAudioVideo()
        } else {
            Log.e(logTag, "Failed to encode mp4. result video ${imageTask?.isSuccess} result Audio ${audioEncoder?.isSuccess}")
            encodeSucceeded = false
        }

        // delete temporal files
        imageTask?.deleteOutput()
        audioEncoder?.deleteOutput()

        if (encodeSucceeded) listener?.onExportSucceeded() else listener?.onExportFailed()

        Log.d(logTag, "Done. Encoding result -> $encodeSucceeded")
    }

    fun getDuration(): Int {
        return this.duration_
    }

    fun setVideoProgress(progress: Float) {
        this.videoProgress = progress
    }

    fun getVideoProgress(): Float {
        return this.videoProgress
    }

    fun getVideoSpan(): Float {
        return this.videoSpan
    }

    fun setAudioProgress(progress: Float) {
        this.audioProgress = progress
    }

    /**
     * Returns false if either temporary path is missing. Before that, the first half of the mux
     * step (5) has already been added, so video progress reads 95 and not 100.
     */
    fun muxAudioVideo(): Boolean {
        val audioFile = audioEncoder?.getOutputFile()?.absolutePath
        val videoFile = imageTask?.getVideoFile()?.absolutePath
        val outputFile = outputVideoFile_.absolutePath

        Log.i(logTag, "audio:$audioFile video:$videoFile out:$outputFile")

        videoProgress += (this.muxProgressStep / 2.0f)

        updateProgress()

        if(audioFile == null || videoFile == null) {
            return false
        }
        // With mp4parser, this joins the jcodec video and the MediaMuxer audio into one container
        // without re-encoding either.
        val result = muxFiles(videoFile, audioFile, outputFile)

        videoProgress += (this.muxProgressStep / 2.0f)

        updateProgress()

        return result
    }

    /**
     * Every open or write failure is logged and gives false, leaving outputFile absent or
     * partially written.
     */
    fun muxFiles(videoFile: String, audioFile: String, outputFile: String): Boolean {
        val h264Movie: Movie
        val aacMovie: Movie

        try {
            h264Movie = MovieCreator.build(videoFile)
        } catch (e: RuntimeException) {
            e.printStackTrace()
            return false
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        }

        try {
            aacMovie = MovieCreator.build(audioFile) // mp4 container
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        } catch (e: NullPointerException) {
            e.printStackTrace()
            return false
        }

        // add the AAC audio track to the video's mp4 container
        h264Movie.addTrack(aacMovie.tracks[0])

        val out = DefaultMp4Builder().build(h264Movie) // build mp4 container with audio and video track
        val fos: FileOutputStream
        try {
            fos = FileOutputStream(outputFile)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return false
        }


        // The built container is written through a 1 MB buffer, which turns its many small channel
        // writes into fewer stream writes.
        val bufferedChannelWriter = BufferedChannelWriter(fos)
        try {
            out.writeContainer(bufferedChannelWriter)
            // close() flushes whatever is still buffered; without it, the tail of the container
            // would be missing from the file.
            bufferedChannelWriter.close()
            fos.close()
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        }

        return true
    }

    /**
     * Ends the audio stream. AudioEncoder.finish() then calls finishEncoding(), so start() must
     * have run first.
     */
    override fun finish() {
        audioEncoder?.finish()
    }

    /**
     * The order matters: imageTask is assigned before the thread starts, so finishEncoding() can
     * never see a null task once the video side is done.
     */
    override fun start() {
        Log.d(logTag, "MP4 encoding init")

        encodeSucceeded = false
        encodingFinished = false

        this.imageTask = ImageVideoTask(this.imageFile_)
        this.imageTask?.setOwner(this)

        val folderName = outputVideoFile_.parent
        // Uses the output file's parent folder, which must exist; if parent is null the !! throws
        // before the image thread is started.
        audioEncoder = AudioEncoder(folderName!!, samplingRate_, channels_, bitsPerSample_)

        audioEncoder?.setOwner(this)

        Log.d(logTag, "start image to MP4 ")
        val imageVideoThread = Thread(this.imageTask)
        imageVideoThread.start()
    }

    /**
     * Reads both progress fields from whichever thread calls it: the image thread, the audio
     * writer or the final mux. The total is truncated to an Int, so 47.9 reports as 47.
     */
    fun updateProgress() {
        val totalProgress = audioProgress * audioWeight + videoProgress * videoWeight

        Log.d(logTag, "progress audio -> " + this.audioProgress * audioWeight + "   / Video -> " + this.videoProgress * videoWeight)

        listener?.onProgress(totalProgress.toInt())
    }

    /**
     * Only the interleaved byte buffer is encoded; the split channel arrays and samplesRead are
     * not used.
     */
    override fun processBuffer(buffer: ByteArray, bytesRead: Int, buffer_l: ShortArray, buffer_r: ShortArray, samplesRead: Int) {
        audioEncoder?.writeAudio(buffer, bytesRead)
    }

    /**
     * Cancelling the video makes its loop stop at the next frame, and it then reports failure. The
     * final mux therefore does not run.
     */
    fun cancel(){
        this.audioEncoder?.release()
        this.imageTask?.cancel()
    }

    inner class ImageVideoTask(private val imageFile: File) : Runnable {
        private val logTag = "MP4Video"
        /**
         * The temporary video is written beside the source image under this fixed name, so two
         * tasks using the same folder would overwrite each other's file.
         */
        private val compressedFileName = "imageCompressed.mp4"
        private val videoFile: File?
        var isDone: Boolean = false
            private set
        var isSuccess: Boolean = false
            private set
        private var owner: Mp4Encoder? = null
        private var cancelled: Boolean = false

        init {
            videoFile = File(imageFile.parentFile, this.compressedFileName)
        }

        fun setOwner(owner: Mp4Encoder) {
            this.owner = owner
        }

        fun getVideoFile(): File? {
            return videoFile
        }

        fun cancel() {
            this.cancelled = true
        }

        /**
         * isDone is set only after isSuccess. This way finishEncoding() never sees a finished task
         * with a stale result.
         */
        override fun run() {
            isDone = false

            this.isSuccess = encodeVideo(this.imageFile, this.videoFile)

            isDone = true

            this.owner?.finishEncoding()
        }

        /**
         * The input bitmap is recycled, so callers must switch to the returned bitmap. For
         * example, 1081x721 scales by 1080/1081 and 720/721 to give 1080x720.
         */
        fun resizeBitmap(bm: Bitmap, newWidth: Int, newHeight: Int): Bitmap {
            val width = bm.width
            val height = bm.height
            val matrix = Matrix()

            val scaleWidth = newWidth.toFloat() / width
            val scaleHeight = newHeight.toFloat() / height
            matrix.postScale(scaleWidth, scaleHeight)

            val resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false)
            bm.recycle()
            return resizedBitmap
        }

        fun encodeVideo(imageFile: File?, videoFile: File?): Boolean {
            var channel: FileChannelWrapper? = null
            var success = false
            try {
                setVideoProgress(0f)

                channel = NIOUtils.writableFileChannel(videoFile!!.absolutePath)

                // The frame rate is 1/1, so each encoded frame lasts one second. getDuration()
                // frames therefore give a video of the requested length.
                val encoder = AndroidSequenceEncoder(channel, Rational.R(1, 1))

                var orgBitmap = BitmapFactory.decodeFile(imageFile!!.absolutePath)
                Log.d(logTag,"orgBitmap width -> " +  orgBitmap.width + " / height -> " +  orgBitmap.height)

                // width and height have to be even
                if (orgBitmap.width % 2 != 0 || orgBitmap.height % 2 != 0) {
                    // Subtracting the remainder rounds each odd side down to the next even value,
                    // while even sides stay as they are.
                    val newWidth = orgBitmap.width - orgBitmap.width % 2
                    val newHeight = orgBitmap.height - orgBitmap.height % 2
                    orgBitmap = resizeBitmap(orgBitmap, newWidth, newHeight)
                    Log.i(logTag, "Multiple of 2 for Width : $newWidth, Height : $newHeight")
                }

                // one frame per second of duration, all showing the same image
                val frames = ArrayList<Bitmap>()
                for (i in 1..getDuration()) {
                    frames.add(orgBitmap)
                }

                // Example: duration 30 gives 90/30 = 3 progress per frame, so the last frame
                // reaches 90. With duration 0 the loop does not run at all.
                val timePerFrame = getVideoSpan() / getDuration()

                for (frame in frames) {
                    if (this.cancelled) {
                        break
                    }

                    encoder.encodeImage(frame)

                    setVideoProgress(getVideoProgress() + timePerFrame)

                    updateProgress()
                }

                // The encoder is finished in both branches, so the partial file is closed
                // properly. Only an uncancelled run counts as success.
                if (!this.cancelled) {
                    encoder.finish()
                    Log.d(logTag, "image to video finsihed " + this.videoFile?.absolutePath)
                    success = true
                } else {
                    encoder.finish()
                    Log.e(logTag, "image to video canceled. " + this.videoFile?.absolutePath)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(logTag, "Failed to make image to video")
            } finally {
                if (channel != null) {
                    NIOUtils.closeQuietly(channel)
                }
            }

            // Whether the run succeeded, failed or was cancelled, video progress jumps to the full
            // 90 here.
            setVideoProgress(getVideoSpan())

            updateProgress()

            Log.d(logTag, "image to video done")

            return success
        }

        fun deleteOutput() {
            if (videoFile != null && videoFile.exists()) {
                videoFile.delete()
            }
        }
    }

    inner class AudioEncoder(outputFolder: String, samplingRate: Int, channels: Int, bitsPerSample: Int) {
        private val logTag = "MP4Audio"
        private val audioFileName = "compressed.m4a"
        private val MIME_TYPE = "audio/mp4a-latm"
        /**
         * The bit rate is 64 * 3 * 1000 = 192000 bits per second.
         */
        private val bitRate = 64 * 3 * 1000

        private val TIMEOUT_US = 5000
        private var samplingRate = 48000
        private var bitsPerSample = 16
        private var inputChannels = 2

        /**
         * This encoder is created when the object is built and replaced in init. If init fails
         * before that point, this first instance stays in use.
         */
        private var encoder: MediaCodec = MediaCodec.createEncoderByType(MIME_TYPE)

        private val outputInfo: MediaCodec.BufferInfo = MediaCodec.BufferInfo()

        private var outputFile: File? = null
        private var mux: MediaMuxer? = null
        private var outputFormat: MediaFormat? = null

        private var inputBuffers: Array<ByteBuffer>? = null
        private var outputBuffers: Array<ByteBuffer>? = null
        private var presentationTime = 0.0
        private var totalBytesRead: Int = 0
        private var trackIndex: Int = 0
        var isFinished: Boolean = false
            private set
        var isSuccess: Boolean = false
            private set

        private var owner: Mp4Encoder? = null

        /**
         * isSuccess becomes true only when every setup step has completed. Any exception leaves it
         * false, which later makes finishEncoding() skip the mux.
         */
        init {
            this.samplingRate = samplingRate
            this.bitsPerSample = bitsPerSample
            this.inputChannels = channels

            try {
                outputFile = File(outputFolder, this.audioFileName)

                if (outputFile!!.exists()) {
                    outputFile?.delete()
                }

                mux = MediaMuxer(outputFile!!.absolutePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)

                outputFormat = MediaFormat.createAudioFormat(MIME_TYPE, this.samplingRate, this.inputChannels)
                outputFormat?.setInteger(
                        MediaFormat.KEY_AAC_PROFILE,
                        MediaCodecInfo.CodecProfileLevel.AACObjectLC)
                outputFormat?.setInteger(MediaFormat.KEY_BIT_RATE, bitRate)
                // Each input buffer holds at most 16384 bytes, so writeAudio's bytesRead has to
                // fit within that size.
                outputFormat?.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1024 * 16)

                encoder = MediaCodec.createEncoderByType(MIME_TYPE)
                encoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                encoder.start()

                inputBuffers = encoder.inputBuffers
                outputBuffers = encoder.outputBuffers

                presentationTime = 0.0
                totalBytesRead = 0
                trackIndex = 0
                isFinished = false
                isSuccess = true
            } catch (e: FileNotFoundException) {
                Log.e(logTag, "File not found!", e)
            } catch (e: IOException) {
                Log.e(logTag, "IO exception!", e)
            } catch (e: Exception) {
                Log.e(logTag, "exception!", e)
            }
        }

        fun getOutputFile(): File? {
            return this.outputFile
        }

        fun setOwner(owner: Mp4Encoder) {
            this.owner = owner
        }

        /**
         * Each call queues exactly one chunk and then drains any output that is ready. Any failure
         * marks the whole audio side as failed, and that mark is never reset.
         */
        fun writeAudio(tempBuffer: ByteArray, bytesRead: Int) {

            try {
                // input
                val inputBufferIndex = this.encoder.dequeueInputBuffer(TIMEOUT_US.toLong())
                // If no input buffer frees up within 5 ms, this chunk is dropped and the audio is
                // marked failed.
                if (inputBufferIndex < 0) {
                    Log.e(logTag, "failed to get dequeue ERROR!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!")
                    this.isSuccess = false
                    return
                }

                val buffer = this.inputBuffers!![inputBufferIndex]

                buffer.clear()

                totalBytesRead += bytesRead

                buffer.put(tempBuffer, 0, bytesRead)

                encoder.queueInputBuffer(inputBufferIndex, 0, bytesRead, presentationTime.toLong(), 0)

                // presentation time of the next input buffer, from the number of sample frames queued so far
                presentationTime = (totalBytesRead / (this.bitsPerSample / 8 * this.inputChannels) * 1000000L / this.samplingRate).toDouble()

                // output
                drainOutput(false)
            } catch (e: FileNotFoundException) {
                Log.e(logTag, "File not found!", e)
                this.isSuccess = false
            } catch (e: IOException) {
                Log.e(logTag, "IO exception!", e)
                this.isSuccess = false
            } catch (e: Exception) {
                Log.e(logTag, "exception!", e)
                this.isSuccess = false
            }

            owner?.updateProgress()
        }

        /**
         * When endOfStream is false, the loop stops at the first "try again later". When it is
         * true, it keeps polling until the buffer carrying the end-of-stream flag has been
         * handled.
         */
        private fun drainOutput(endOfStream: Boolean) {
            val mux = this.mux
            if (mux != null) {
                // Every output buffer that is ready is drained; at the end of stream, up to the
                // last one.
                while (true) {
                    val output = this.encoder.dequeueOutputBuffer(outputInfo, TIMEOUT_US.toLong())
                    if (output == MediaCodec.INFO_TRY_AGAIN_LATER && !endOfStream) break
                    if (output >= 0) {
                        val encodedData = this.outputBuffers!![output]

                        encodedData.position(outputInfo.offset)
                        encodedData.limit(outputInfo.offset + outputInfo.size)

                        // Codec config data is skipped because the muxer gets it through the
                        // format passed to addTrack(); an empty end-of-stream buffer has nothing.
                        if (outputInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0 || outputInfo.size == 0) {
                            // codec config data is not written as a sample
                            encoder.releaseOutputBuffer(output, false)
                        } else {
                            // Writing samples needs the muxer to be started with a track. That
                            // happens in the format-changed branch, which the codec reports before
                            // its first encoded buffer.
                            mux.writeSampleData(this.trackIndex, this.outputBuffers!![output], outputInfo)
                            encoder.releaseOutputBuffer(output, false)
                        }
                        // Stopping at the flagged buffer is the only way out of the loop in
                        // end-of-stream mode.
                        if (outputInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) break

                    } else if (output == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        outputFormat = encoder.outputFormat
                        Log.v(logTag, "Output format changed - " + this.outputFormat)

                        // The muxer has exactly one track, which is why trackIndex is assigned
                        // once, before start().
                        trackIndex = mux.addTrack(outputFormat!!)
                        mux.start()
                    } else if (output == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        Log.e(logTag, "Output buffers changed during encode!")
                    } else if (output != MediaCodec.INFO_TRY_AGAIN_LATER) {
                        Log.e(logTag, "Unknown return code from dequeueOutputBuffer - $output")
                    }
                }
            }
        }

        /**
         * Called from finishEncoding() after the mux has already read this file.
         */
        fun deleteOutput() {
            if (outputFile != null && outputFile!!.exists()) {
                outputFile!!.delete()
            }
        }

        fun release() {

        }

        /**
         * isFinished is set only after the codec and muxer are released, so finishEncoding() muxes
         * a file whose container has been closed.
         */
        fun finish() {
            // The end of stream is queued and the encoder drained, so the tail reaches the muxer.
            try {
                val inputBufferIndex = this.encoder.dequeueInputBuffer(TIMEOUT_US.toLong())
                // If no input buffer frees up, the end-of-stream marker is never queued and
                // nothing more is drained. The codec and muxer are stopped anyway.
                if (inputBufferIndex >= 0) {
                    encoder.queueInputBuffer(inputBufferIndex, 0, 0, presentationTime.toLong(), MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                    drainOutput(true)
                }
                encoder.stop()
                // A muxer that never got the output format was never started, and stopping it
                // throws: the audio then counts as failed.
                this.mux?.stop()
            } catch (e: Exception) {
                Log.e(logTag, "exception!", e)
                this.isSuccess = false
            }
            encoder.release()
            this.mux?.release()

            this.isFinished = true
            this.owner?.finishEncoding()
        }
    }

    /**
     * Collects writes in a 1,000,000-byte array and passes them to the stream in large blocks.
     * Closing it does not close the underlying stream.
     */
    inner class BufferedChannelWriter(outputStream: OutputStream) : WritableByteChannel {
        private val stream: OutputStream

        private val bufferSize = 1000 * 1000
        private val rawBuffer = ByteArray(this.bufferSize)
        private val buffer: ByteBuffer

        init {
            this.stream = outputStream

            this.buffer = ByteBuffer.wrap(this.rawBuffer)
        }

        // writes the buffered bytes to the stream
        fun flush() {
            try {
                stream.write(this.rawBuffer, 0, this.buffer.position())
            } catch (e: IOException) {
                throw RuntimeException(e)
            }
        }

        @Throws(IOException::class)
        override fun close() {
            flush()
            open = false
        }

        private var open = true
        override fun isOpen(): Boolean {
            return this.open
        }

        @Throws(IOException::class)
        override fun write(inputBuffer: ByteBuffer): Int {
            val inBufferLength = inputBuffer.remaining()
            // Example: with 999000 bytes held and 2000 incoming, the 999000 are flushed first. A
            // single write larger than the whole buffer then goes straight to the stream.
            if (inBufferLength > this.buffer.remaining()) {
                flush()
                this.buffer.clear()

                if (inBufferLength > this.buffer.remaining()) {
                    // Reading into the array advances inputBuffer, so it is left fully consumed,
                    // the same as after put().
                    stream.write(ByteArray(inBufferLength).also { inputBuffer.get(it) })
                    return inBufferLength
                }
            }
            this.buffer.put(inputBuffer)
            return inBufferLength
        }
    }
}
