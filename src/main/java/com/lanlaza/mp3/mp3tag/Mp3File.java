package com.lanlaza.mp3.mp3tag;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.NotSupportedException;
import com.mpatric.mp3agic.UnsupportedTagException;

import java.io.File;
import java.io.IOException;

/**
 * An mp3 file with its tags (mp3agic), plus the checked tag access and the in-place save the
 * encoder and the share screen use.
 */
public class Mp3File extends com.mpatric.mp3agic.Mp3File {

    public Mp3File(String filename) throws IOException, UnsupportedTagException, InvalidDataException {
        super(filename);
    }

    /**
     * The file's ID3v2 tag; a file without one gets a new empty tag, saved with it.
     */
    public ID3v2 getId3v2TagChecked() {
        if (getId3v2Tag() == null) {
            setId3v2Tag(new ID3v24Tag());
        }
        return getId3v2Tag();
    }

    /**
     * Writes the file with its tags to path, which may be this file itself: the copy is written
     * beside it, then renamed over it. An existing file is replaced only when overwrite is set.
     */
    public boolean save(String path, boolean overwrite) {
        File target = new File(path);
        if (target.exists() && !overwrite) {
            return false;
        }
        File temp = new File(path + ".tag");
        try {
            save(temp.getPath());
        } catch (IOException | NotSupportedException e) {
            e.printStackTrace();
            temp.delete();
            return false;
        }
        return temp.renameTo(target);
    }
}
