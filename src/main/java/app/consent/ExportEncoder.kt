package app.consent

interface ExportEncoder {
        fun setProgressCallback(callback: ProgressCallback);
        fun finish() : Unit;
        fun start() : Unit;

        /**
         * Implementers must provide processBuffer alongside the start and finish calls.
         */
        fun processBuffer(buffer: ByteArray, frameCount: Int, left: ShortArray, right: ShortArray, samples: Int) : Unit
}
