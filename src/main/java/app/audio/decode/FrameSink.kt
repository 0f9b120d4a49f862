package app.audio.decode

/**
 * Callers size it with setCapacity and free it with release.
 */
interface FrameSink {
    fun release()
    fun setCapacity(size: Int)
}
