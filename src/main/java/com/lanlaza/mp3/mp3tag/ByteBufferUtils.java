package com.lanlaza.mp3.mp3tag;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class ByteBufferUtils
{
    public static String extractNullTerminatedString(ByteBuffer buffer)
    {
        int start = buffer.position();
        byte[] allBytes = new byte[buffer.remaining()];
        buffer.get(allBytes);
        // The NUL is looked for among the bytes, so the position moves by bytes and not by the
        // decoded chars. Without a NUL the string runs to the end of the buffer.
        int nullPos = 0;
        while (nullPos < allBytes.length && allBytes[nullPos] != 0) nullPos++;
        String result = new String(allBytes, 0, nullPos);
        ((Buffer) buffer).position(Math.min(start + nullPos + 1, buffer.limit()));
        return result;
    }
}
