/*
 * Decodes the audio track of a local file to raw PCM on a background thread and pushes it to a
 * listener. The constructor opens the file with MediaExtractor, picks the first audio track whose
 * decoder can be created and configured, and keeps that track's format, which getSampleRate and
 * getChannelCount read. startDecoding starts a thread that announces the stream format, runs the
 * feed/drain loop, reports each decoded chunk and the elapsed time, and ends with a done callback:
 * 0 on normal end, -1 on error. cancel and cancelAndJoin set the shared flag that the loop checks
 * on each pass.
 */
package app.audio.decode;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import com.lanlaza.app.singplay.service.KaraokeEngine;
import com.lanlaza.lib.nexsoundsdk.NexSoundMediaListener;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class NativeAudioDecoder {

    public MediaExtractor extractor;

    /**
     * Null when no audio track could be set up (the constructor then throws) and again after the
     * decode thread finishes, so a second startDecoding call returns at once.
     */
    public MediaCodec codec;

    /**
     * Format of the selected track once construction succeeds; sample rate, channel count and
     * duration are all read from here.
     */
    public MediaFormat format;

    public String tag = "NativeAudioDecoder";

    public NexSoundMediaListener listener;

    /**
     * Checked by the decode loop on each pass; set by cancel and cancelAndJoin and cleared by
     * startDecoding.
     */
    public Boolean cancelled = false;

    /**
     * Null until startDecoding runs; cancelAndJoin only waits when it is set.
     */
    public Thread decodeThread = null;

    public NativeAudioDecoder(File file, NexSoundMediaListener listener) {
        Log.i(tag, "Decoder Created");
        this.listener = listener;
        try {
            extractor = new MediaExtractor();
            // A failure here is only printed, and construction goes on with the extractor as it
            // is.
            extractor.setDataSource(file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Use the first audio track whose decoder can be created and configured
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("audio/")) {
                extractor.selectTrack(i);
                try {
                    codec = MediaCodec.createDecoderByType(mime);
                    codec.configure(format, null, null, 0);
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached when no track is audio or no audio decoder could be created and configured.
        if (codec == null) {
            throw new IllegalArgumentException("Invalid file format");
        }
        decodeThread =null;

    }

    public int getChannelCount() {
        return format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
    }

    public int getSampleRate() {
        return format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
    }

    /**
     * Each pass waits at most 10 ms for input and 10 ms for output, so the join returns soon after
     * the current pass and its listener calls finish. Returns true in every case, even when the
     * join throws.
     */
    public boolean cancelAndJoin() {
        try {
            cancelled = true;
            if(decodeThread!=null){
                decodeThread.join();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }


    /**
     * Only raises the flag and does not wait, so the thread may still deliver the buffer of its
     * current pass.
     */
    public void cancel(){
        cancelled = true;
    }


    public void startDecoding() {
        // Clearing the flag lets a cancelled decoder run again, but once a run has released the
        // codec this method returns without starting a thread.
        cancelled = false;
        if (codec == null) {
            return;
        }

        decodeThread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // Gives the listener the stream's sample rate and channel count before any PCM
                    // arrives.
                    listener.onRecordingInitialize(getSampleRate(), getChannelCount(), 16, 4096, KaraokeEngine.Companion.fetchDefaultSampleRate());
                    codec.start();
                    // KEY_DURATION is in microseconds, so this is milliseconds; it is only logged.
                    float totalDur = format.getLong(MediaFormat.KEY_DURATION) / 1000.0f;
                    Log.d(tag, "Duration "+totalDur);
                    // Example: at 44100 Hz this is 44.1 frames per millisecond.
                    float framesPerMs = getSampleRate() / 1000.0f;
                    float channels = getChannelCount();
                    int sampleSize = 0;
                    int outputIndex = 0;
                    float frames = 0.0f;
                    boolean outputDone = false;
                    // Runs until the codec's output reaches end of stream or a cancel arrives.
                    // Each pass feeds at most one input buffer (until the extractor reports no
                    // more samples, -1) and drains at most one output buffer, waiting up to 10 ms
                    // (10000 µs) for each.
                    while (!outputDone && !cancelled) {
                        // sampleSize starts at 0 so the first pass asks for input; once it is -1
                        // the end-of-stream buffer has been queued and no more input is requested.
                        int inputIndex = sampleSize != -1 ? codec.dequeueInputBuffer(10000) : -1;
                        if (inputIndex >= 0) {

                            sampleSize = extractor.readSampleData(codec.getInputBuffer(inputIndex), 0);
                            if (sampleSize != -1) {
                                codec.queueInputBuffer(inputIndex, 0, sampleSize, extractor.getSampleTime(), 0);
                                extractor.advance();

                            } else {
                                // An empty buffer with the end-of-stream flag makes the codec
                                // flush its last output, which comes back carrying the same flag.
                                codec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            }
                        }
                        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                        outputIndex = codec.dequeueOutputBuffer(bufferInfo, 10000);
                        // Negative results (timeout, format or buffer-change notices) are skipped
                        // and the loop tries again.
                        if (outputIndex >= 0){
                            // The end-of-stream buffer is the last one: its data is still
                            // passed on, then the loop ends.
                            if((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM)!=0){
                                outputDone = true;
                            }
                            // Position and limit narrow the buffer to offset..offset+size so get
                            // copies exactly bufferInfo.size bytes.
                            ByteBuffer outputBuffer = codec.getOutputBuffer(outputIndex);
                            ((Buffer) outputBuffer).position(bufferInfo.offset);
                            ((Buffer) outputBuffer).limit(bufferInfo.size + bufferInfo.offset);
                            byte[] data = new byte[bufferInfo.size];
                            outputBuffer.get(data);

                            listener.onBufferRecording(data,data.length);
                            // 16-bit samples: bytes / (2 * channels) gives the number of frames
                            frames += data.length / (2.0f * channels);

                            // Reports decoded milliseconds so far: at stereo 44100 Hz a 4096-byte
                            // buffer adds 4096 / (2 * 2) = 1024 frames, and 1024 / 44.1 is about
                            // 23 ms.
                            listener.onProgressRecording((int)(frames/framesPerMs));

                            Log.i(tag, "duration "+totalDur);
                            Log.i(tag, "accum "+frames);
                            Log.i(tag, "data "+data.length);

                            // Handing the buffer back without rendering frees it for the codec;
                            // the codec has only a limited pool of output buffers.
                            codec.releaseOutputBuffer(outputIndex, false);

                        }

                    }

                    // The loop ended either because the output ran out or because a cancel was
                    // requested.
                    codec.stop();
                    codec.release();
                    codec = null;
                    // A cancelled run ends without a callback; only a run that reached end of
                    // stream reports 0.
                    if(!cancelled){
                        listener.onBufferRecordingDone(0);
                    }else{
                        Log.i(tag, "Decoding canceled");
                    }



                } catch (Exception e) {
                    Log.e(tag, e.toString());
                    // Cleanup errors are only printed, so the -1 callback below still goes out.
                    try{
                        codec.stop();
                        codec.release();

                    }catch (Exception ne){
                        ne.printStackTrace();
                    }
                    codec = null;
                    if(listener != null)
                        listener.onBufferRecordingDone(-1);
                }


            }
        });
        decodeThread.start();
    }

}
