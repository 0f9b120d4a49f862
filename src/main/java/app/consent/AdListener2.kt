package app.consent

interface AdListener2 {
        fun onAdLoaded(callback: ProgressCallback);
        fun onAdFailed() : Unit;
        fun onAdClosed() : Unit;

        /**
         * Implementers must provide processBuffer alongside the ad callbacks.
         */
        fun processBuffer(buffer: ByteArray, frameCount: Int, left: ShortArray, right: ShortArray, samples: Int) : Unit
}
