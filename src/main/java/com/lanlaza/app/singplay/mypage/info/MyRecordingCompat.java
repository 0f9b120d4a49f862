/*
 * Recovers the mix values saved with a recording from a settings file written by Java
 * serialization. getMyRecordingSettings opens the file, deserializes one info object through a
 * stream that accepts only a fixed set of class names, and copies four of its ints into a small
 * holder. Any read, format or class failure is printed and yields null, as does a missing file.
 */
package com.lanlaza.app.singplay.mypage.info;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.util.Date;

public class MyRecordingCompat {

    public static final String TAG = "MyRecordingCompat";

    /**
     * Copy of the four mix values.
     */
    public static class MyRecordingSettings {
        public int musicVol;
        public int voiceVol;
        public int reverbLevel;
        public int syncDelay;
    }

    /**
     * Only the first object in the file is read; anything after it is ignored.
     */
    public static MyRecordingSettings getMyRecordingSettings(File settingFile) {
        MyRecordingSettings setting = null;

        if (settingFile.exists()) {
            ObjectInputStream ois = null;

            try {
                ois = new ObjectInputStream(new FileInputStream(settingFile)) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        // Every class named in the stream, including the Date and int[] held by
                        // the info types, passes through here; any other name stops reading with
                        // InvalidClassException, which lands in the IOException handler.
                        if (!isSettingClass(desc.getName())) {
                            throw new InvalidClassException(desc.getName(), "Unexpected class in setting file");
                        }
                        return super.resolveClass(desc);
                    }
                };
                // Either info type may be stored; both carry the mix values.
                MyRecordingInfo myRecordingInfo = (MyRecordingInfo) ois.readObject();
                if (myRecordingInfo != null) {
                    setting = new MyRecordingSettings();
                    setting.musicVol = myRecordingInfo.musicVol;
                    setting.voiceVol = myRecordingInfo.voiceVol;
                    setting.reverbLevel = myRecordingInfo.reverbLevel;
                    setting.syncDelay = myRecordingInfo.syncDelay;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } finally {
                // Closing the object stream also closes the file stream it wraps; a close failure
                // is ignored because the values have already been copied.
                try {
                    if (ois != null) {
                        ois.close();
                    }
                } catch (IOException e) {
                }
            }
        }

        return setting;
    }

    /**
     * The allowed names are the two info types, Date for lastModDate and int[] for recTime.
     */
    private static boolean isSettingClass(String name) {
        return MyRecordingNewInfo.class.getName().equals(name)
                || MyRecordingInfo.class.getName().equals(name)
                || Date.class.getName().equals(name)
                || int[].class.getName().equals(name);
    }
}
