package app.audio.decode

/**
 * Told the progress of writing an audio file with onAudioFileProgress and its end with onAudioFileDone.
 */
interface AudioFileListener {
    fun onAudioFileDone()
    fun onAudioFileProgress(progress: Int)
}
