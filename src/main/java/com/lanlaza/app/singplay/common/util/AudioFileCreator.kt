/*
 * Records audio chunks to a file on a background writer thread, then finishes that file when
 * recording stops. startRecording must run first. It opens the output stream, creates the queue
 * and builds a PcmConsumer over both, with a NexSound resampler when a RAW recording's input and
 * output rates differ, then starts the writer thread. After that, enqueueBuffer hands chunks to
 * the queue. stopRecording interrupts and joins the writer and closes the stream, then either
 * writes the bytes saved by storeLameTag at lameTagPos or rewrites the 44-byte WAV header of a RAW
 * file in place. stopRecordingAndConvert instead copies RAW data on its own thread into a new file
 * with a fresh header and optional gain, and notifies the listener when done.
 */
package com.lanlaza.app.singplay.common.util

import android.util.Log
import app.audio.decode.AudioFileListener
import app.audio.decode.PcmConsumer
import com.lanlaza.app.singplay.service.KaraokeEngine
import com.lanlaza.lib.nexsoundsdk.NexSound
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.LinkedBlockingQueue
import kotlin.math.pow

class AudioFileCreator {
    companion object {
        /**
         * Companion values are mutable and shared by every instance; headerSize matches the
         * 44-byte array built by the header methods and is the offset where sample data starts in
         * a RAW file.
         */
        var headerSize: Int = 44

        /**
         * Fills the header's block-align and bits-per-sample fields, independently of bitDepth,
         * which only feeds byteRate.
         */
        var headerBitsPerSample: Int = 16

        var defaultExtension: String = ".sing"

        /**
         * Compared with the rounded peak level from amplitudeToDb in convertFile to choose the
         * target peak.
         */
        var minGainDb = -15
        /**
         * Signed 16-bit bounds; applyGain clamps negative results to minSample and positive ones
         * to gain, which is at most maxSample.
         */
        var minSample = Short.MIN_VALUE.toInt()
        var maxSample = Short.MAX_VALUE.toInt()
    }

    private val logTag = "AudioFileCreator"

    /**
     * Producer side is enqueueBuffer and consumer side is the writer thread; null until
     * startRecording, so enqueueBuffer returns 0 before it.
     */
    private var queue: LinkedBlockingQueue<ByteArray>? = null
    private var writer: PcmConsumer? = null
    private var writerThread: Thread? = null
    private var finalizeThread: Thread? = null

    private var resampler: NexSound? = null
    private var resamplerTag: Int = 0

    private var inputRate: Int = KaraokeEngine.fetchDefaultSampleRate()
    private var channels: Int = 1
    private var bitDepth: Int = 16

    /**
     * Passed to the resampler's initialize, setResampler and configure calls when rates differ.
     */
    private var frameSize: Int = 960

    private var outputFile: File? = null
    private var outputDir: String =""
    private var outputFileName: String = ""
    private var outputPath: String = ""
    private var outputStream: FileOutputStream? = null
    /**
     * Also used as the header sample rate and in byteRate, so the header describes the data after
     * resampling.
     */
    private var outputRate = KaraokeEngine.fetchDefaultSampleRate()
    /**
     * Appended to outputPath by stopRecordingAndConvert; it keeps its previous value unless
     * startRecording is called with newExt.
     */
    private var extension: String = defaultExtension
    /**
     * Length in milliseconds, set by convertFile or updateWavHeader; stays 0 until one of them
     * finishes.
     */
    private var duration = 0
    private var listener: AudioFileListener? = null

    private var dataType = WriteDataFormat.RAW

    private var lameTag: ByteArray? = null
    private var lameTagPos = 0

    /**
     * Target peak for applyGain, chosen per conversion in convertFile.
     */
    private var gain = maxSample

    enum class WriteDataFormat {
        RAW, COMPRESSED
    }

    fun getDuration() = duration
    fun getOutputPath() = outputPath

    /**
     * Returns the number of bytes queued, or 0 when the put is interrupted or anything throws,
     * including a null queue or a negative bufferReadResult.
     */
    fun enqueueBuffer(buffer: ByteArray, bufferReadResult: Int): Int {
        try {
            Log.d(logTag, "put size : " + bufferReadResult)
            // A fully used buffer is queued as the same array object with no copy, so later
            // changes the caller makes to it are seen by whoever takes it from the queue.
            if(buffer.size == bufferReadResult || buffer.size <= bufferReadResult) {
                queue!!.put(buffer)
                return  buffer.size
            }else{
                // A partial read is trimmed, so only the valid bufferReadResult bytes reach the
                // writer.
                queue!!.put(java.util.Arrays.copyOf(buffer, bufferReadResult))
                return  bufferReadResult
            }
       } catch (e: InterruptedException) {
            Log.e(logTag, e.toString())
            return 0
       } catch (e: Exception) {
            e.printStackTrace()
            return 0
       }
    }

    /**
     * Keeps only the latest tag; if bufferReadResult exceeds the buffer size, copyOf pads with
     * zero bytes.
     */
    fun storeLameTag(buffer: ByteArray, bufferReadResult: Int) {
        try {
            lameTag = java.util.Arrays.copyOf(buffer, bufferReadResult)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns true or throws; stream-open failures are rethrown as a plain Exception carrying the
     * original text.
     */
    fun startRecording(inputSampleRate: Int, inputChannels: Int, inputBits: Int, inputFrameSize: Int,
                            filePath: File, outputSampleRate: Int, writeDataType: WriteDataFormat, newExt: Boolean): Boolean {
        inputRate = inputSampleRate
        channels = inputChannels
        bitDepth = inputBits
        frameSize = inputFrameSize
        outputDir = filePath.parent

        outputFileName = filePath.name

        // Example: for /a/b/take.wav with newExt, data goes to /a/b/take and extension becomes
        // .wav. Without newExt, data goes to /a/b/take.wav and conversion writes
        // /a/b/take.wav.sing.
        if(!newExt) {
            outputPath = filePath.absolutePath
        }else{
            outputPath = File(outputDir, filePath.nameWithoutExtension).absolutePath
            extension = "."+filePath.extension
            Log.d(logTag, "Extention "+extension+" /// "+ File(outputFileName).extension)
        }

        outputRate = outputSampleRate

        val dir = createDirectory(outputDir)

        outputFile = createOutputFile(dir, outputPath)
        Log.i(logTag, ""+dir.absolutePath)
        Log.i(logTag, ""+outputFile?.absolutePath)

        try {
            // FileOutputStream truncates any existing file at outputPath, so each session starts
            // from an empty file.
            outputStream = FileOutputStream(outputPath)
        } catch (t: Exception) {
            Log.e(logTag, t.toString())
            throw  Exception(t.toString())
        }

        queue = LinkedBlockingQueue()
        val queueNN = queue ?: throw Exception("buffer queue is null")

        val outputStreamNN = outputStream ?: throw Exception("outputStream is null")

        writer = PcmConsumer(queueNN, outputStreamNN)
        val writerNN = writer ?: throw Exception("outputStream is null")

        dataType = writeDataType

        // Only RAW data gets leading header bytes and resampling; updateWavHeader later overwrites
        // the first headerSize bytes.
        if(dataType == WriteDataFormat.RAW) {
            writerNN.writeSilence(headerSize)

            if(inputRate == outputRate){
                writer!!.setResample(false)
            }else{
                Log.d(logTag, "voice resampling : " + inputRate + " -> " + outputRate)

                resampler = NexSound()
                resamplerTag = resampler!!.getProcessorTag("Resampler")
                resampler!!.initialize(resamplerTag, channels.toShort(), inputRate, bitDepth.toShort(),
                    (frameSize).toShort(), 0)

                resampler!!.setResampler(inputRate, outputRate, channels, frameSize, bitDepth, 3)

                // Bytes per frame and rate ratio, e.g. 16-bit stereo at 44100 -> 48000 gives 2 * 2
                // = 4 bytes and a ratio of about 1.088.
                writer!!.configure(true, resampler!!, resamplerTag, frameSize,
                    bitDepth/8 * channels, outputRate.toFloat() / inputRate.toFloat())
            }
        }else{
            // Clears the tag and position so a tag from an earlier session is not written at stop.
            writer!!.setResample(false)
            lameTag = null
            lameTagPos = 0
        }

        // The thread starts only after the writer is fully configured, so it never runs with
        // half-set resampling.
        writerThread = Thread(writerNN)
        writerThread!!.start()
        return true
    }

    fun setLameTagPos(pos: Int) {
        lameTagPos = pos
    }

    /**
     * The result of mkdirs is not checked; a failed creation makes createOutputFile return null.
     */
    fun createDirectory(dirPath: String): File {

        val dir = File(dirPath)!!

        if(!dir.exists()) {
            dir.mkdirs()
            Log.i(logTag, dirPath + "  is Created.")
        } else {
            Log.i(logTag, dirPath + "   Exists.")
        }
        return dir
    }

    /**
     * Rounds half away from zero. Example: amplitude 3000, bit 15 gives 20 * log10(2999.5 / 32768)
     * = -20.77, and -20.77 - 0.5 truncates to -21.
     */
    fun amplitudeToDb(amplitude: Int, bit: Int): Short {
        val gain_i: Short

        if (amplitude != 0) {
            val tmpf: Double = 20 * Math.log10((amplitude - 0.5f) / (1 shl bit).toDouble())
            gain_i = (if (tmpf < 0) (tmpf-0.5) else (tmpf+0.5)).toInt().toShort()
        } else {
            // Zero has no logarithm, so it maps to a fixed floor of -96.
            gain_i = -96
        }
        Log.i(logTag, "gain : " + amplitude + " -> " + gain_i + " dB")
        return gain_i
    }

    fun stopRecording(): Boolean {
        try {
            // The writer must finish before the stream it writes into is closed; closing first
            // could make its last writes fail.
            writerThread!!.interrupt()

            try {
                writerThread!!.join()
            } catch (ie: InterruptedException) {
                Log.e(logTag, ie.toString())
            }

            outputStream!!.close()

            // Overwrites bytes at lameTagPos in the finished compressed file without changing its
            // length.
            if(dataType != WriteDataFormat.RAW && lameTag != null) {
                val outputFile = RandomAccessFile(File(outputPath), "rw")
                outputFile.seek(lameTagPos.toLong())
                Log.d(logTag, "lametag pos "+lameTagPos)
                outputFile.write(lameTag)
                outputFile.close()
            }else if(dataType == WriteDataFormat.RAW){
                // The thread is joined at once, so the header is rewritten before this method
                // returns.
                finalizeThread = Thread(Runnable {
                    run {
                        updateWavHeader(outputPath)
                    }
                })
                finalizeThread!!.start()
                try {
                    finalizeThread!!.join()
                } catch (ie: InterruptedException) {
                    Log.e(logTag, ie.toString())
                }
            }
        } catch(ioe: IOException) {
            Log.e(logTag, ioe.toString())
        }catch (e: Exception) {
            Log.e(logTag, e.toString())
        }
        // Returns true even when an exception was caught and logged.
        return true
    }

    fun stopRecordingAndConvert(maxAmp: Int): Boolean {
        try {
            writerThread!!.interrupt()

            try {
                writerThread!!.join()
            } catch (ie: InterruptedException) {
                Log.e(logTag, ie.toString())
            }

            outputStream!!.close()

            if(dataType == WriteDataFormat.RAW) {
                // Not joined, so this returns before conversion ends; duration is only valid after
                // the listener's onAudioFileDone.
                finalizeThread = Thread(Runnable {
                    run {
                        convertFile(outputPath, outputPath + extension, maxAmp)
                    }
                })
                finalizeThread!!.start()
            }else if(lameTag != null){
                val outputFile = RandomAccessFile(File(outputPath), "rw")
                outputFile.seek(lameTagPos.toLong())
                Log.d(logTag, "lametag pos "+lameTagPos)
                outputFile.write(lameTag)
                outputFile.close()
            }
        } catch(ioe: IOException) {
            Log.e(logTag, ioe.toString())
        }catch (e: Exception) {
            Log.e(logTag, e.toString())
        }
        return true
    }

    /**
     * Returns null when outDir is not a directory; otherwise it returns the file even if
     * createNewFile failed.
     */
    fun createOutputFile(outDir: File, name: String): File? {
        if(!outDir.isDirectory()) return null

        // Built from name alone, so name must be a full path; startRecording passes outputPath.
        val file = File(name)

        if(!file.exists()){
            var newFile = false
            try {
                newFile = file.createNewFile()
            } catch(ioe: IOException) {
                Log.e(logTag, ioe.toString())
            } finally {
                Log.i(logTag, file.name + "  is created. -> " + newFile)
            }
        }else{
            Log.i(logTag, file.name + "   Exists.")
        }

        return file
    }

    /**
     * Reads the raw file, writes a header followed by the data to outFile, then deletes the raw
     * file. Errors are logged, and in that case neither the listener is called nor the file
     * deleted.
     */
    fun convertFile(inFile: String, outFile: String, maxAmp: Int) {
        val sampleRateL = outputRate.toLong()
        val channelsL = channels.toLong()
        val byteRate = bitDepth * sampleRateL * channelsL / 8
        var fileSize = 0L
        val buffer = ByteArray(12*1024)
        var read = 0

        try {
            val `in` = FileInputStream(inFile)
            val out = FileOutputStream(outFile)

            fileSize = `in`.channel.size()
            // Example: 48000 Hz mono 16-bit gives byteRate 96000, so 960000 bytes give 10000 ms.
            duration = (fileSize.toFloat()/byteRate * 1000).toInt()

            Log.d(logTag, "infile -> " + inFile)
            Log.d(logTag, "outfile -> " + outFile)
            Log.d(logTag, "maxAmplitude -> " + maxAmp)
            Log.d(logTag, "File size: $fileSize")

            // The output holds the header plus all fileSize input bytes, so the RIFF size is that
            // total minus the 8 bytes of the RIFF id and size field.
            writeWavHeader(out, fileSize,  (fileSize + headerSize - 8), sampleRateL,
                channelsL.toInt(), byteRate)

            if(maxAmp != 0) {
                // Example: peak 3000 gives -21 dB, below -15, so gain = dbToGain(-6, 15) = 16423
                // and the peak lands near -6 dBFS. A peak at -10 dB keeps gain 32767, which is
                // full scale.
                var gain_i = amplitudeToDb(maxAmp, 15)
                gain = maxSample

                // Quiet input is boosted by at most -minGainDb dB instead of being normalized to full scale
                if (gain_i < minGainDb) {
                    gain = dbToGain(gain_i - minGainDb, 15)
                }
                while (`in`.read(buffer).also { read = it } != -1) {
                    out.write(applyGain(buffer.copyOf(read), maxAmp))
                }
            }else{
                // With no known peak the data is copied unchanged.
                while(`in`.read(buffer).also { read = it } != -1) {
                    out.write(buffer, 0, read)
                }
            }

            `in`.close()
            out.close()
            // The listener fires before the raw input file is deleted.
            listener?.onAudioFileDone()

            File(inFile).delete()
        } catch (e: FileNotFoundException) {
            Log.e(logTag, e.toString())
        }catch(ioe: IOException) {
            Log.e(logTag, ioe.toString())
        }

        Log.d(logTag, outFile+"-> Done. file size : "+fileSize)
    }

    /**
     * Patches the header of a finished RAW file in place, taking the data size as the file size
     * minus headerSize.
     */
    fun updateWavHeader(outFile: String) {
        val sampleRateL = outputRate.toLong()
        val channelsL = channels.toLong()
        val byteRate = bitDepth * sampleRateL * channelsL / 8
        try {
            // Opened in append mode only to read the size without truncating the file.
            val out = FileOutputStream(outFile, true)

            val fileSize = out.channel.size()
            val dataSize = fileSize - headerSize
            out.close()
            duration = (dataSize.toFloat()/byteRate * 1000).toInt()

            Log.d(logTag, "audio Length MS: " + duration)
            Log.d(logTag, "File size: $dataSize")

            // The write starts at offset 0 and replaces the first headerSize bytes.
            val outputFile = RandomAccessFile(File(outFile), "rw")
            outputFile.seek(0)

            writeWavHeaderToFile(outputFile, dataSize, (fileSize - 8), sampleRateL,
                channelsL.toInt(), byteRate)

            outputFile.close()
            listener?.onAudioFileDone()

            Log.d(logTag, outFile+"-> Done. file size : "+dataSize)
        } catch (e: FileNotFoundException) {
            Log.e(logTag, e.toString())
        }catch(ioe: IOException) {
            Log.e(logTag, ioe.toString())
        }
    }

    @Throws(IOException::class)
    fun writeWavHeader(out: FileOutputStream, dataSize: Long, wholeFileSize: Long, sampleRate: Long, channels: Int, byteRate: Long) {
        val header = ByteArray(44)
        header[0] = 'R'.toByte()  // RIFF chunk
        header[1] = 'I'.toByte()
        header[2] = 'F'.toByte()
        header[3] = 'F'.toByte()
        header[4] = (wholeFileSize and 0xff).toByte()  // how big is the rest of this file?
        header[5] = ((wholeFileSize shr 8) and 0xff).toByte()
        header[6] = ((wholeFileSize shr 16) and 0xff).toByte()
        header[7] = ((wholeFileSize shr 24) and 0xff).toByte()
        header[8] = 'W'.toByte()  // WAVE chunk
        header[9] = 'A'.toByte()
        header[10] = 'V'.toByte()
        header[11] = 'E'.toByte()
        header[12] = 'f'.toByte()  // 'fmt ' chunk
        header[13] = 'm'.toByte()
        header[14] = 't'.toByte()
        header[15] = ' '.toByte()
        header[16] = 16 // 0x10  // 4 bytes: size of 'fmt ' chunk
        header[17] = 0
        header[18] = 0
        header[19] = 0
        header[20] = 1 // format = 1
        header[21] = 0
        header[22] = channels.toByte()
        header[23] = 0
        header[24] = (sampleRate and 0xff).toByte()
        header[25] = ((sampleRate shr 8) and 0xff).toByte()
        header[26] = ((sampleRate shr 16) and 0xff).toByte()
        header[27] = ((sampleRate shr 24) and 0xff).toByte()
        header[28] = (byteRate and 0xff).toByte()
        header[29] = ((byteRate shr 8) and 0xff).toByte()
        header[30] = ((byteRate shr 16) and 0xff).toByte()
        header[31] = ((byteRate shr 24) and 0xff).toByte()
        header[32] = (channels * headerBitsPerSample / 8).toByte()  // block align
        header[33] = 0
        header[34] = headerBitsPerSample.toByte()  // bits per sample
        header[35] = 0
        header[36] = 'd'.toByte()
        header[37] = 'a'.toByte()
        header[38] = 't'.toByte()
        header[39] = 'a'.toByte()
        header[40] = (dataSize and 0xff).toByte()
        header[41] = ((dataSize shr 8) and 0xff).toByte()
        header[42] = ((dataSize shr 16) and 0xff).toByte()
        header[43] = ((dataSize shr 24) and 0xff).toByte()
        out.write(header, 0, 44)
    }

    @Throws(IOException::class)
    fun writeWavHeaderToFile(out: RandomAccessFile, dataSize: Long, wholeFileSize: Long, sampleRate: Long, channels: Int, byteRate: Long) {
        val header = ByteArray(44)
        header[0] = 'R'.toByte()  // RIFF chunk
        header[1] = 'I'.toByte()
        header[2] = 'F'.toByte()
        header[3] = 'F'.toByte()
        header[4] = (wholeFileSize and 0xff).toByte()  // how big is the rest of this file?
        header[5] = ((wholeFileSize shr 8) and 0xff).toByte()
        header[6] = ((wholeFileSize shr 16) and 0xff).toByte()
        header[7] = ((wholeFileSize shr 24) and 0xff).toByte()
        header[8] = 'W'.toByte()  // WAVE chunk
        header[9] = 'A'.toByte()
        header[10] = 'V'.toByte()
        header[11] = 'E'.toByte()
        header[12] = 'f'.toByte()  // 'fmt ' chunk
        header[13] = 'm'.toByte()
        header[14] = 't'.toByte()
        header[15] = ' '.toByte()
        header[16] = 16 // 0x10  // 4 bytes: size of 'fmt ' chunk
        header[17] = 0
        header[18] = 0
        header[19] = 0
        header[20] = 1 // format = 1
        header[21] = 0
        header[22] = channels.toByte()
        header[23] = 0
        header[24] = (sampleRate and 0xff).toByte()
        header[25] = ((sampleRate shr 8) and 0xff).toByte()
        header[26] = ((sampleRate shr 16) and 0xff).toByte()
        header[27] = ((sampleRate shr 24) and 0xff).toByte()
        header[28] = (byteRate and 0xff).toByte()
        header[29] = ((byteRate shr 8) and 0xff).toByte()
        header[30] = ((byteRate shr 16) and 0xff).toByte()
        header[31] = ((byteRate shr 24) and 0xff).toByte()
        header[32] = (channels * headerBitsPerSample / 8).toByte()  // block align
        header[33] = 0
        header[34] = headerBitsPerSample.toByte()  // bits per sample
        header[35] = 0
        header[36] = 'd'.toByte()
        header[37] = 'a'.toByte()
        header[38] = 't'.toByte()
        header[39] = 'a'.toByte()
        header[40] = (dataSize and 0xff).toByte()
        header[41] = ((dataSize shr 8) and 0xff).toByte()
        header[42] = ((dataSize shr 16) and 0xff).toByte()
        header[43] = ((dataSize shr 24) and 0xff).toByte()
        out.write(header)
    }

    /**
     * Scales each little-endian 16-bit sample by gain / maxAmp, e.g. with gain 16423 and maxAmp
     * 3000, sample -1500 becomes -8211.
     */
    fun applyGain(buffer: ByteArray, maxAmp: Int): ByteArray {
        // An odd trailing byte has no short to fill and is not carried into the output.
        val shorts = ShortArray(buffer.size/2)
        var temp: Int

        // byte 배열을 short 배열로 변환합니다.
        ByteBuffer.wrap(buffer)
            .order(ByteOrder.LITTLE_ENDIAN)
            .asShortBuffer()
            .get(shorts);

        val output = ShortArray(shorts.size)
        for(i in output.indices) {
            // Scale all data so new max value == gainvalue
            temp = Math.round((gain * shorts[i] / maxAmp).toFloat())
            if (temp > gain) {
                temp = gain
            } else if (temp < minSample) {
                temp = minSample
            }
            output[i] = temp.toShort()
        }

        val output2 = ByteArray(output.size*2)
        // ShortArray 를 ByteArray 로 다시 변환합니다.
        ByteBuffer.wrap(output2)
            .order(ByteOrder.LITTLE_ENDIAN)
            .asShortBuffer()
            .put(output)
        return output2
    }

    fun setListener(l: AudioFileListener) {
        listener = l
    }

    /**
     * Inverse of amplitudeToDb: 10^(db/20) * 2^bit, rounded. Example: db -6, bit 15 gives 0.5012 *
     * 32768 + 0.5, which truncates to 16423.
     */
    fun dbToGain(db: Int, bit: Int): Int {
        val gain = ( 10.0.pow(db/20.0) * (1 shl bit) + 0.5).toInt()
        Log.i(logTag, db.toString() + " dB -> gain : " + gain)
        return gain
    }
}
