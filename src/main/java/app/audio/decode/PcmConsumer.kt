package app.audio.decode

import android.util.Log
import com.lanlaza.lib.nexsoundsdk.NexSound
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.BlockingQueue

/**
 * 큐에 담긴 PCM 데이터를 꺼내 (필요하면 리샘플하여) 스트림에 쓰는 Consumer 클래스 이다.
 *
 * @param queue 생산자에 의해 채워진 데이터 버퍼가 담긴 큐
 * @param outputStream_ 처리된 데이터가 ByteArray 형태로 저장될 스트림 객체
 */
class PcmConsumer ( var queue: BlockingQueue<ByteArray>, outputStream_: FileOutputStream): Runnable {

    var output: FileOutputStream = outputStream_

    /** 리샘플 유/무 */
    private var resample = false

    /** 리샘플을 위한 객체 */
    private var nexSound: NexSound? = null

    /** 리샘플링 과정에서 사용될 채널 번호 */
    private var channel = 0

    /** 리샘플된 데이터의 결과 저장할 버퍼*/
    private var outBuffer: ByteArray? = null

    /** 원본 오디오의 프레임 단위 */
    private var frameSize = 0

    /** 프레임 하나에 해당하는 데이터의 크기 (byte)*/
    private var blockAlign = 2

    /** 샘플링 레이트 변화 비율 */
    private var ratio = 1f

    /** 큐에서 꺼낸 데이터 한 덩어리를 그대로 또는 리샘플하여 스트림에 쓴다. */
    fun processBuffer(data: ByteArray) {
        Log.d("Consumer", "in size : " + data.size)
        try {
            if (resample) {
                // Whole frames only: trailing bytes short of a full blockAlign are not passed to
                // the resampler.
                val availableFrame = data.size / blockAlign
                // outBuffer only grows and never shrinks, so a smaller chunk reuses the larger
                // buffer.
                if (availableFrame > frameSize) {
                    frameSize = availableFrame
                    // Double the expected output size, e.g. 1024 frames × blockAlign 4 × ratio 1.5
                    // × 2 = 12288 bytes.
                    val size = (frameSize * blockAlign * ratio * 2).toInt()
                    outBuffer = ByteArray(size)
                }
                // Requires configure first; with resample on and no nexSound this throws.
                val ret = nexSound!!.process(channel, data, outBuffer, availableFrame)
                Log.d("Consumer","ret :  $ret")
                val outputFrame: Int = nexSound!!.resamplerOutFrameSize
                Log.d("Consumer", "in size : $availableFrame / out size : $outputFrame / blockAlign : $blockAlign")
                // Writes only the frames the resampler produced, not the whole buffer.
                output.write(outBuffer, 0, outputFrame * blockAlign)
            } else {
                output.write(data)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    override fun run() {
        while (true) {
            try {
                processBuffer(queue.take())
            } catch (ie: InterruptedException) {
                try {
                    // The size check comes first so take() never blocks on an empty queue here.
                    while (queue.size != 0) {
                        processBuffer(queue.take())
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                break
            }
        }
        Log.d("consumer", "end run()")
    }

    fun setResample(resample: Boolean) {
        this.resample = resample
    }

    fun configure(resample: Boolean, nexSound: NexSound, channel: Int, frameSize: Int, blockAlign: Int, ratio: Float) {
        this.resample = resample
        this.nexSound = nexSound
        this.channel = channel
        this.blockAlign = blockAlign
        this.frameSize = frameSize
        this.ratio  = ratio
        val size = (this.frameSize * this.blockAlign * this.ratio * 2).toInt()
        outBuffer = ByteArray(size)

        Log.d("Consumer","ratio -> $ratio   /  in frame -> $frameSize / output bytesize -> $size")
    }

    /**
     * 주어진 크기(바이트)만큼의 무음(0) 데이터를 스트림에 쓴다.
     *
     * @param byteCount 쓸 무음 데이터의 바이트 수
     */
    fun writeSilence(byteCount: Int) {
        try {
            val silence = ByteArray(byteCount)
            output.write(silence, 0, silence.size)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
