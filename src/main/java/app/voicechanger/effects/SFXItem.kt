/*
 * Describes one voice effect by copying its name, asset path and display order from three parallel
 * companion arrays at one shared index. Sorting items follows that display order rather than the
 * array index. A new item holds nulls and zeros until init is called, so init must run before its
 * fields are read.
 */
package app.voicechanger.effects

class SFXItem : Comparable<SFXItem> {

    var name: String? = null
    var assetIndex: Int = 0
    var assetPath: String? = null
    var displayOrder: Int = 0

    override fun toString(): String {
        return """
                | SFX Item----------------------------------
                | Name ->  ${this.name}
                | Display order -> ${this.displayOrder}
                | Asset Index -> ${this.assetIndex}
                | Asset Path -> ${this.assetPath}
                | -----------------------------------------
                |"""
    }

    /**
     * The index must be below the length of all three arrays, which is 11 here; a larger one
     * throws ArrayIndexOutOfBoundsException. For example, index 3 gives Chorus, its json path and
     * display order 2.
     */
    fun init(index: Int) {
        this.name = SFXNames[index]
        this.assetIndex = index
        this.assetPath = SFXAssetPaths[index]
        this.displayOrder = SFXDisplayOrderIndexs[index]
    }

    override fun compareTo(other: SFXItem): Int {
        return displayOrder.compareTo(other.displayOrder)
    }

    companion object {

        /**
         * Matches the length of each array below; only this class can change it.
         */
        var SFXCount = 11
            private set

        val SFXNames: Array<String> = arrayOf(
                "No Effect",
                "Chorus Echo 1",
                "Chorus Echo 2",
                "Chorus",
                "Echo 1",
                "Echo 2",
                "Megaphone",
                "Octave High",
                "Two Voices",
                "You Can't Sing",
                "Studio"
        )
        val SFXAssetPaths: Array<String> = arrayOf(
                "VoiceChangerJson/NoEffect.json",
                "VoiceChangerJson/Chorus Echo 1.json",
                "VoiceChangerJson/Chorus Echo 2.json",
                "VoiceChangerJson/Chorus.json",
                "VoiceChangerJson/Echo 1.json",
                "VoiceChangerJson/Echo 2.json",
                "VoiceChangerJson/Megaphone.json",
                "VoiceChangerJson/Octave High.json",
                "VoiceChangerJson/Two Voices.json",
                "VoiceChangerJson/You Can_t Sing.json",
                "VoiceChangerJson/Studio.json"
        )
        /**
         * Holds one display position per name at the same index. No Effect (index 0) sorts first,
         * Chorus (index 3) second and Studio (index 10) third.
         */
        val SFXDisplayOrderIndexs: IntArray = intArrayOf(
                1,
                4,
                5,
                2,
                6,
                7,
                8,
                9,
                10,
                11,
                3
        )
    }
}
