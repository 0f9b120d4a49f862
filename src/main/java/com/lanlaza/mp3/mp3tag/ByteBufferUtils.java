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
        String str = new String(allBytes);
        // Without a NUL, indexOf gives -1 and substring throws.
        int nullPos = str.indexOf('\0');
        String result = str.substring(0, nullPos);
        ((Buffer) buffer).position(start + result.length() + 1);
        return result;
    }
}
