/*
 * Encodes PCM audio into an MP3 file through the LameEncoder library and an AudioFileCreator
 * writer, then rewrites the finished file's ID3v2 tags from an Mp3Property. start() must run
 * first: it creates the writer, allocates the shared mp3Buffer, sets up the encoder and writes the
 * leading ID3v2 tag. processBuffer() then encodes each stereo block into that buffer and queues
 * the result. finish() flushes the encoder, appends the trailing tags, stops the writer and only
 * then reopens the file from disk to set its metadata.
 */
package app.audio.decode

import android.util.Log
import app.consent.ExportEncoder
import app.consent.ProgressCallback
import com.lanlaza.app.singplay.common.util.AudioFileCreator
import com.lanlaza.app.singplay.service.KaraokeEngine
import com.lanlaza.mp3.mp3encoder.LameEncoder
import com.lanlaza.mp3.mp3tag.Mp3File
import java.io.File
import java.util.Calendar

/**
 * @param exportFile mp3 데이터를 저장할 대상 파일
 * @param mp3Property mp3를 만들 때 참조할 설정값을 가진다.
 */
class Mp3Encoder(exportFile:File, mp3Property: Mp3Property): ExportEncoder{
    val tag = "MP3Encoder"
    /**
     * Allocated in start() as frameSize * channels * bytes per sample, which is 1024 * 2 * 2 =
     * 4096 bytes with the Mp3Property defaults. It is reused for encoded frames, the flush output
     * and every tag block.
     */
    private var mp3Buffer: ByteArray? = null
    private var fileCreator: AudioFileCreator? = null
    private var exportFile : File? = null
    private var mp3Property: Mp3Property? = null

    init{
        this.exportFile = exportFile
        this.mp3Property = mp3Property

        Log.i(tag, "MP3 export path -> ${this.exportFile?.absolutePath}")
        Log.i(tag, this.mp3Property.toString())
    }

    /**
     * Only buffer_l and buffer_r are encoded, buflen samples each; buffer and bufferbase are not
     * read. A negative length is an encoder error and that block's output is dropped. Zero means
     * LAME held the samples without emitting a frame yet.
     */
    override fun processBuffer(buffer: ByteArray, bufferbase: Int, buffer_l: ShortArray, buffer_r: ShortArray, buflen: Int) {
        val len = LameEncoder.encode(buffer_l, buffer_r, buflen, mp3Buffer!!)
        if(len < 0){
            return
        }
        if(len != 0){
            fileCreator!!.enqueueBuffer(mp3Buffer!!, len)
        }
    }

    override fun setProgressCallback(listener: ProgressCallback) {
    }

    override fun finish() {

        val mp3EndBuffer = mp3Buffer

        // Flushing emits the frames LAME is still holding, so it must precede the tag calls that
        // reuse the same buffer.
        val len = LameEncoder.flush(mp3EndBuffer!!)
        if(len != 0){
            fileCreator!!.enqueueBuffer(mp3EndBuffer, len)
        }

        // The ID3v1 tag goes after the last audio frame; 4096 is passed as the buffer capacity.
        val id3v1TagLen = LameEncoder.getid3v1tag(mp3EndBuffer, 4096)
        if(id3v1TagLen != 0){
            fileCreator!!.enqueueBuffer(mp3EndBuffer, id3v1TagLen)
        }


        // The LAME tag frame is handed to storeLameTag rather than queued. Its position was
        // recorded in start() as the length of the ID3v2 tag.
        val lastTagLen = LameEncoder.getlametagframe(mp3EndBuffer, 4096)
        if(lastTagLen != 0){
            fileCreator!!.storeLameTag(mp3EndBuffer, lastTagLen)
        }

        // Writing stops before Mp3File reopens the path, so the retagging below reads the finished
        // file.
        fileCreator!!.stopRecording()
        LameEncoder.close()

        //Mp3Tag 업데이트
        val file = exportFile

        if(file != null){
            try {
                val mp3File = Mp3File(file.absolutePath)

                val id3v2Tag = mp3File.id3v2TagChecked

                mp3Property?.let{

                    id3v2Tag.setTrack(it.track)
                    id3v2Tag.setArtist(it.artist)
                    id3v2Tag.setTitle(it.title)
                    id3v2Tag.setAlbum(it.album)
                    id3v2Tag.setYear(it.year)
                    id3v2Tag.setLyrics(it.lyric)
                    id3v2Tag.setComment(it.comment)

                    // Tags are written back to the same path; a failed save is only logged.
                    // Exceptions are printed, so finish() does not throw from tagging.
                    if(!mp3File.save(file.absolutePath, true)){
                        Log.e(tag, "Failed to write mp3 tag.")
                    }

                    Log.d(tag, "After retagging")
                    Log.d(tag, "album : ${mp3File.id3v2Tag.album}");
                    Log.d(tag, "title : ${mp3File.id3v2Tag.title}")
                    Log.d(tag, "Length of this mp3 is: ${mp3File.lengthInSeconds} seconds");
                    Log.d(tag, "Bitrate: ${mp3File.bitrate} kbps ${if (mp3File.isVbr()) {"(VBR)"} else {"(CBR)"}}");
                    Log.d(tag, "Sample rate: ${mp3File.sampleRate} Hz");
                    Log.d(tag, "Lyrics : ${id3v2Tag.lyrics}")

                    Log.d(tag, "Has ID3v1 tag?: ${if(mp3File.hasId3v1Tag() == true){ "YES" } else { "NO"}}"
                    )
                    Log.d(tag, "Has ID3v2 tag?: ${if(mp3File.hasId3v2Tag() == true) {"YES" }else { "NO" }}"
                    )
                    Log.d(tag, "Has custom tag?: ${if(mp3File.hasCustomTag() == false){ "NO" }else{ "YES"}}")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun start() {

        // With a null exportFile nothing is created, and a later processBuffer() or finish() then
        // fails on the !! dereferences.
        if(exportFile != null){
            mp3Property?.let {
                fileCreator = AudioFileCreator()

                fileCreator?.let{ creator ->
                    creator.startRecording(it.sampleRate, it.channels, it.bitsPerSample, it.frameSize, exportFile!!, it.sampleRate, AudioFileCreator.WriteDataFormat.COMPRESSED, false);

                    // For example, 1024 frames * 2 channels * (16 / 8) = 4096 bytes.
                    mp3Buffer = ByteArray(it.frameSize * it.channels * (it.bitsPerSample / 8))

                    mp3Buffer?.let mp3Buffer@{ buffer ->

                        LameEncoder.init(
                            it.sampleRate,
                            it.channels,
                            it.sampleRate,
                            it.bitrate ?: 192,
                            it.quality ?: 3
                        )

                        // Null fields fall back to fixed placeholder strings, and the fifth
                        // argument is always empty.
                        LameEncoder.setproperty(
                            it.title ?: "Singplay title",
                            it.artist ?: "Singplay user",
                            it.albumArt ?: "",
                            "",
                            it.album ?: "Singplay",
                            it.year ?: "",
                            it.track ?: "",
                            it.genre ?: ""
                        )

                        // The first call is limited to 4096 bytes. If the reported length exceeds
                        // the buffer, the tag is fetched again into an array of exactly that
                        // length. For example, a 5000-byte tag gets a new 5000-byte array.
                        var len = LameEncoder.getid3v2tag(buffer, 4096)
                        if (len > buffer.size) {
                            val buf = ByteArray(len)
                            len = LameEncoder.getid3v2tag(buf, len)
                            fileCreator!!.enqueueBuffer(buf, len)
                        } else {
                            fileCreator?.enqueueBuffer(buffer, len)
                        }

                        // The offset of the LAME tag frame equals the ID3v2 tag size written just
                        // before it.
                        fileCreator!!.setLameTagPos(len)
                    } ?: run {
                        Log.e(tag, "Failed to get mp3 buffer")
                    }
                } ?: run {
                    Log.e(tag, "Failed to create audio file instance")
                }
            } ?: run {
                Log.e(tag, "Fialed to start mix. empty mp3 property")
            }

        }
    }


    /**
     * These are the defaults used when a caller sets no fields. The sample rate comes from
     * KaraokeEngine, and year is the calendar year when the object is created.
     */
    class Mp3Property{
        var sampleRate = KaraokeEngine.fetchDefaultSampleRate()
        var channels = 2
        var bitsPerSample = 16
        var frameSize = 1024

        /**
         * bitrate and quality are non-null vals, so the ?: fallbacks in start() receive 192 and 7
         * here.
         */
        val bitrate:Int? = 192
        val quality:Int? = 7

        var title:String? = "Singplay title"
        var artist:String? = "Singplay artists"
        var albumArt:String? = null
        var album:String? = "Singplay album"
        val year:String? = Calendar.getInstance().get(Calendar.YEAR).toString()
        var comment:String? = null
        var lyric: String? = null
        val track:String? = null
        val genre:String? = null

        /**
         * Prints every setting one per line for the log in init.
         */
        override fun toString(): String{

            val builder = StringBuilder()
            builder.apply {
                append("""
                | sampling rate -> $sampleRate
                | channels -> $channels
                | bits per sample -> $bitsPerSample
                | frame size -> $frameSize
                | out bitrate -> $bitrate
                | mp3 quality -> $quality
                | title --> $title
                | artist -> $artist
                | albumart -> $albumArt
                | album -> $album
                | year -> $year
                | comment -> $comment
                | lyric -> $lyric
                | track -> $track
                | gener -> $genre
                | -----------------------------------------
                |""")
            }

            return builder.toString()
        }
    }
}
