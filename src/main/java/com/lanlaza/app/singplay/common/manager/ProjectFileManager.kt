/*
 * Keeps karaoke projects on external storage. Each project folder sits under one root and holds a
 * decoded song file and project info, plus one subfolder per saved take with its voice file and
 * take info. loadRecordings scans the folders and reads JSON info, or falls back to a legacy
 * little-endian binary layout. It fills two lists, recItems and takeEntries, which sortAndReindex
 * orders newest first so one index names the same take in both. selectTake and checkTake convert a
 * legacy take to the current files on first use. openProject (or selectTake) must run before
 * saveRecordedTake and setDecodingDone, because both resolve files against the stored
 * projectFolder.
 */
package com.lanlaza.app.singplay.common.manager

import android.content.Context
import android.database.Cursor
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import app.util.AppConstants
import app.audio.decode.AudioFileListener
import app.audio.decode.QuoteUtils
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.lanlaza.app.singplay.common.util.AudioFileCreator
import com.lanlaza.app.singplay.model.RecItem
import com.lanlaza.app.singplay.model.SongItem
import com.lanlaza.app.singplay.service.KaraokeEngine
import java.io.DataInputStream
import java.io.File
import java.io.FileFilter
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.nio.file.Paths
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlin.concurrent.thread

/**
 * The constructor is private, so instances come only from getInstance or createInstance. The
 * context is kept for MediaStore and memo queries in createRecItem.
 */
class ProjectFileManager private constructor(private val context: Context) {

    companion object {
        val TAG = "SingplayProjectManager"
        /**
         * The version stamped into every new TakeInfo and ProjectInfo. The shown reads never
         * compare it.
         */
        val CURRENT_VERSION = 0
        /**
         * Absolute root; every direct subfolder is treated as one project, and the legacy
         * leftovers deleted in convertLegacyProject also sit here.
         */
        private const val PROJECTS_ROOT = "/sdcard/MKaraoke"
        /**
         * Subfolder of a project that receives the voice file of a take not yet saved.
         * TakeFolderFilter excludes it from scans, and saveRecordedTake renames it into a dated
         * take folder.
         */
        val TEMP_TAKE_FOLDER = "tempTake"
        /**
         * Subtracted from a legacy take's delay in readLegacyTakeInfo; at 0 it removes nothing.
         */
        private const val SYNC_OFFSET_MS = 0

        /**
         * Volatile so the unlocked first read in getInstance sees a fully constructed instance
         * published by another thread.
         */
        @Volatile
        private var instance: ProjectFileManager? = null


        /**
         * Double-checked locking: the fast path skips the lock once set, and the second check
         * under the lock stops two threads from creating two instances. Only the context of the
         * first successful call is stored; later contexts are ignored.
         */
        fun getInstance(context: Context): ProjectFileManager {
            return instance ?: synchronized(this) {
                instance ?: createInstance(context).also { instance = it }
            }
        }
        /**
         * Builds a fresh instance on every call and does not store it as the singleton, so its
         * lists are separate from those of getInstance.
         */
        fun createInstance(context: Context): ProjectFileManager {
            return ProjectFileManager(context)
        }

        /**
         * File names of the current format. The project folder holds song.sing, project_info.json
         * and decoding.done, and each take folder holds voice.sing and take_info.json.
         * resampling.done is written beside whichever file resampleAudio replaced.
         */
        enum class ActiveProject(val filename : String) {
            SongDecoded("song.sing"),
            VoiceRecorded("voice.sing"),

            TakeInfo("take_info.json"),
            ProjectInfo("project_info.json"),

            CheckDecodingDone("decoding.done"),
            CheckResamplingDone("resampling.done")
        }

        /**
         * File names of the binary format. TakeInfo and ProjectInfo share one name but live in
         * different folders (take folder versus project folder). RecPcm and SyncTone are looked up
         * in the root folder only.
         */
        enum class LegacyProject(val filename: String) {
            SongDecoded("Karaoke.pcm"),
            VoiceRecorded("Voice.dat"),
            TakeInfo("info.dat"),
            ProjectInfo("info.dat"),
            RecPcm("rec.pcm"),
            SyncTone("syncTone.pcm"),
        }

        /**
         * Records which format a take entry was read from; entries tagged LEGACY are converted
         * before selectTake or checkTake use them.
         */
        enum class ProjectKinds {
            ACTIVE,
            LEGACY
        }
    }

    /**
     * Synchronized on this instance, the same lock as loadRecordings, so a concurrent initialize
     * waits for a running scan. Once recItems is non-null it does nothing; a rescan needs
     * loadRecordings directly.
     */
    @Synchronized
    fun initialize() {
        // load all recordings
        if (recItems == null) {
            // loadRecordings returns its new list even after a failed scan, so the log runs
            // whenever this branch is taken.
            val list = loadRecordings()
            if (list != null) {
                Log.i(TAG, "ProjectFileManager Initialized TRUE. my recording list size : " + list.size)
            }

        }
    }

    /**
     * openProject points this at voice.sing in the temp take folder; selectTake points it at a
     * saved take's voice.sing.
     */
    var voiceFile : File? = null // Voice file of the temp take folder or of the selected take
        private set
    /**
     * Set by openProject and selectTake to song.sing of the current project; it is a path only,
     * and the file may not exist yet.
     */
    var songFile : File? = null // Decoded song audio file
        private set
    /**
     * Folder that saveRecordedTake and setDecodingDone write into; null until openProject,
     * selectTake or convertLegacyProject sets it.
     */
    private var projectFolder : File? = null
    /**
     * Null until the first loadRecordings; afterwards each position matches the same position in
     * takeEntries.
     */
    var recItems: MutableList<RecItem>? = null
        private set
    /**
     * Set by openProject to true when song.sing is missing, has no decoding.done beside it, or has
     * a header sample rate other than the engine default.
     */
    var needsDecoding : Boolean = false

    val decodedSongFile : File?
        get() = songFile

    val songFilePath : String?
        get() = songFile?.absolutePath

    val voiceFilePath : String?
        get() = voiceFile?.absolutePath

    /**
     * Null while recItems is null; after sortAndReindex the first element is the newest take, and
     * on an empty list get(0) throws IndexOutOfBoundsException.
     */
    val firstRecItem : RecItem?
        get() = recItems?.get(0)

    /**
     * One entry per take: its project info, its take info, and the format it came from. Index i
     * here and in recItems describe the same take after sortAndReindex.
     */
    val takeEntries: MutableList<Triple<ProjectInfo, TakeInfo, ProjectKinds>> = mutableListOf()

    /**
     * New take info carries the class defaults: reverb 2, song and voice volume 100, version
     * CURRENT_VERSION, empty date and path.
     */
    fun createTakeInfo(): TakeInfo = TakeInfo()

    /**
     * Accepts only subdirectories other than the temp take folder, so loose files in a project
     * folder are never read as takes.
     */
    private object TakeFolderFilter : FileFilter {
        override fun accept(file: File): Boolean {
            return file.isDirectory && file.name != TEMP_TAKE_FOLDER
        }
    }

    private object ModifiedAtComparator : Comparator<RecItem> {
        /**
         * Arguments are passed as (o2, o1), so the sort is descending and the newest modifiedAt
         * comes first.
         */
        override fun compare(o1: RecItem, o2: RecItem) = compareValues(o2.modifiedAt, o1.modifiedAt)
    }

    /**
     * Compares the date strings directly. Because every date is written as zero-padded "yyyy-MM-dd
     * HH:mm:ss", string order equals time order, and swapping o1 and o2 puts the newest first.
     */
    object TakeDateComparator : Comparator<Triple<ProjectInfo, TakeInfo, ProjectKinds>> {
        override fun compare(o1:Triple<ProjectInfo, TakeInfo, ProjectKinds>, o2:Triple<ProjectInfo, TakeInfo, ProjectKinds>) = o2.second.date.compareTo(o1.second.date)
    }

    /**
     * Descending index order, so deleteTakes removes higher positions before lower ones and the
     * remaining indices stay valid.
     */
    private object IndexComparator : Comparator<RecItem> {
        override fun compare(o1: RecItem, o2: RecItem) = o2.index.compareTo(o1.index)
    }

    /**
     * Replaces recItems with a new list and empties takeEntries before scanning, so a list
     * obtained earlier from recItems is no longer updated. A folder without readable project info
     * is skipped, and so is a take whose info reads as null. An exception anywhere, including one
     * rethrown by createRecItem, ends the scan but keeps the entries already collected, which are
     * still sorted and returned.
     */
    @Synchronized
    fun loadRecordings(): List<RecItem>? {
        var rec = mutableListOf<RecItem>()
        recItems = rec
        takeEntries.clear()

        // The root is created when missing; an empty or new root simply yields an empty list.
        val path = File(PROJECTS_ROOT)
        if (!path.exists()) {
            path.mkdirs()
        }

        try {
            val files = path.listFiles()

            if (files != null) {
                // This loop variable shadows the projectFolder property; the scan never changes
                // the property.
                for (projectFolder in files) {
                    if (projectFolder.isDirectory) {
                        Log.d(TAG, "Pojrect Folder : $projectFolder")
                        // JSON info is preferred; without it the legacy info.dat is tried, and a
                        // missing one ends in null, so the folder is skipped.
                        val projectInfo = readProjectInfoFromFolder(projectFolder)
                        if (projectInfo != null) {
                            // read new take format
                            val takeFolders = projectFolder.listFiles(TakeFolderFilter)
                            if (takeFolders.isNotEmpty()) {
                                for (takeFolder in takeFolders) {

                                    // Null when reading threw; a pair with a null first element
                                    // when the info file could not be parsed. Both cases skip the
                                    // take.
                                    val t = readTakeEntry(takeFolder, projectInfo)
                                    val takeInfo = t?.first
                                    if (t != null && takeInfo != null) {

                                        /**
                                         *  Set Take Info
                                         */
                                        rec.add(createRecItem(projectInfo, takeInfo, rec.size))
                                        // Both lists gain the take in the same step so they stay
                                        // parallel. The rec.size index passed above is provisional
                                        // and is replaced by sortAndReindex.
                                        takeEntries.add(Triple(projectInfo, takeInfo, t.second))
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                Log.e(TAG, "$path is empty")
            }
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
        }

        // Gives the items their final newest-first positions and indices before the list is
        // returned.
        sortAndReindex()
        Log.i(TAG, "load my recording list size : " + rec.size)
        return rec
    }

    /**
     * Sorts recItems by modifiedAt and takeEntries by their date strings, both newest first, then
     * writes each item's position into its index. modifiedAt is parsed from the same date string
     * in createRecItem, and both lists were filled in the same order before a stable sort. The
     * result is the same take at the same position in both lists, which selectTake, updateTake and
     * deleteTake rely on. Lists of zero or one entry are left unsorted.
     */
    fun sortAndReindex() {
        recItems?.let {
            if (it.size > 1) {
                it.sortWith(ModifiedAtComparator)
            }
            for ((index, item) in it.withIndex()) {
                item.index = index
            }
        }
        if (takeEntries.size > 1) {
            takeEntries.sortWith(TakeDateComparator)
        }
    }


    /**
     * The project folder is named after the given path's file name without extension. For example,
     * "/music/My Song.mp3" opens MKaraoke/My Song, so two songs with the same base name in
     * different folders share one project. It creates the folder and the temp take folder, sets
     * needsDecoding, and points songFile and voiceFile there. The result is true once the folder
     * is set up.
     */
    fun openProject(path : String): Boolean {
        val p = File(path).nameWithoutExtension
        Log.d(TAG,"project name : [${p}]")
        projectFolder = File(PROJECTS_ROOT, p)
        Log.d(TAG, "project path : ${projectFolder?.absolutePath}")

        projectFolder?.let { folder ->
            if (!folder.exists()) {
                folder.mkdirs()
                Log.d(TAG, "mkdir project folder : ${folder.absolutePath}")
            }
            songFile = File(folder, ActiveProject.SongDecoded.filename)
            needsDecoding = false
            Log.d(TAG, "Song decoded path : ${songFile?.absolutePath}")
            songFile?.let {
                if (!it.exists()) {
                    Log.d(TAG, "Do decode song")
                    needsDecoding = true
                } else {
                    // check decoding done
                    val check_file = File(folder, ActiveProject.CheckDecodingDone.filename)
                    // A song.sing without decoding.done counts as unfinished and is decoded again.
                    // setDecodingDone(true) writes the marker, and setDecodingDone(false) removes
                    // it.
                    if (!check_file.exists()) {
                        Log.d(TAG, "Do decode song (check file not exist)")
                        needsDecoding = true
                    } else {
                        // resample check
                        if (needsResampling(it, KaraokeEngine.fetchDefaultSampleRate())) {
                            Log.d(TAG, "Do decode song (sampling rate error)")
                            needsDecoding = true
                        }
                   }
                }
            }

            // Set voice file path
            songFile = null
            songFile = File(folder, ActiveProject.SongDecoded.filename)

            voiceFile = null
            // New recordings land here; saveRecordedTake later turns this folder into a dated take
            // folder, and the next openProject recreates it.
            var tempDir = File(folder, TEMP_TAKE_FOLDER)
            if (!tempDir.exists()) {
                tempDir.mkdirs()
                Log.d(TAG, "mkdir take folder ${tempDir.absolutePath}")
            }

            voiceFile = File(tempDir, ActiveProject.VoiceRecorded.filename)
            Log.d(TAG, "selected song path : ${songFile}")
            Log.d(TAG, "selected voice(Temp) path : ${voiceFile}")
            return songFile != null
        }
        return false
    }

    /**
     * Reads fixed-width fields in order; every field is read so the stream advances, but only
     * samplingRate, channels, title, artist, albumTitle and originalAudioPath are kept. Integers
     * are little-endian, and text is UTF-8 cut at the first zero byte. Any exception, including a
     * missing file, ends in null.
     */
    fun readLegacyProjectInfo(file: File): ProjectInfo? {
        try {
            /**
             * =======================================
             * Read old version (legacy binary format)
             * =======================================
             */
            var reader = DataInputStream(FileInputStream(file))
            val project = ProjectInfo()

            var readBytesPerValue : Array<Int>
            // The wide layout adds up to 2+2+4+4+512+400+1536+4+1024+4 = 3492 bytes, which is
            // exactly this length. A file of any other length is read with 256-byte text fields,
            // which add up to 1956 bytes.
            if(file.length() == 3360L + 132L) {
                readBytesPerValue = arrayOf(
                    2, 2, 4, 4, // version(2) , reserve(2), samplingRate(4), channels(4)
                    512, 100, 100, 100, 100, // title, artist, albumTitle, trackNumber, composer,
                    512, 512, 512, // category, story, commnet,
                    4, 512, 512, 4, // playTime, originalAudioPath, originalMidiPath, Season
                )
            }
            else {
                readBytesPerValue = arrayOf(
                    2, 2, 4, 4, // version(2) , reserve(2), samplingRate(4), channels(4)
                    256, 100, 100, 100, 100, // title, artist, albumTitle, trackNumber, composer,
                    256, 256, 256, // category, story, commnet,
                    4, 256, 256, 4, // playTime, originalAudioPath, originalMidiPath, Season
                 )
            }

            // Position i in the table picks the field: 2 is samplingRate, 3 is channels, 4 to 6
            // are title, artist and album, and 13 is the original audio path.
            for (i in 0 until readBytesPerValue.count())
            {
                var bytes = ByteArray(readBytesPerValue[i])
                reader.read(bytes)

                var bbuffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
                when (i) {
                    2 -> {
                        project.samplingRate = bbuffer.int
                    }

                    3 -> {
                        project.channels = bbuffer.int
                    }

                    4 -> {
                        // indexOf gives -1 when a text field has no zero byte; the String
                        // constructor then throws, and the whole read returns null.
                        project.title = String(bytes, 0, bytes.indexOf(0.toByte()), StandardCharsets.UTF_8)
                    }

                    5 -> {
                        project.artist = String(bytes, 0 , bytes.indexOf(0.toByte()), StandardCharsets.UTF_8)
                    }
                    6 -> {
                        project.albumTitle = String(bytes, 0 , bytes.indexOf(0.toByte()), StandardCharsets.UTF_8)
                    }
                    13 -> {
                        project.originalAudioPath = String(bytes, 0 , bytes.indexOf(0.toByte()), StandardCharsets.UTF_8)
                    }
                }
            }
            Log.i(TAG, "read project info : ${project}")
            return project
        }
        catch (e:Exception) {
            Log.e(TAG, "Read take info \n ${e.toString()}")
        }
        return null
    }


    /**
     * Tries project_info.json first and otherwise the legacy info.dat. Only the legacy path sets
     * currentProjectPath from the folder, since the binary format stores none; JSON keeps whatever
     * path was written. A missing legacy file makes readLegacyProjectInfo return null, so a folder
     * with neither file yields null.
     */
    fun readProjectInfoFromFolder(file: File): ProjectInfo? {
        var f = File(file, ActiveProject.ProjectInfo.filename)
        try {
            var info : ProjectInfo? = if (f.exists()) {
                readProjectInfoJson(f)
            } else {
                readLegacyProjectInfo(File(file, LegacyProject.ProjectInfo.filename))?.also {
                    it.currentProjectPath = file.absolutePath
                }
            }
            return info
        }
        catch (e:Exception) {
            Log.e(TAG, "read project exeption :\n $e")
        }
        return null
    }

    /**
     * Moves voiceFile into the given folder as voice.sing. Below API 26 it tries renameTo and,
     * when that fails (for example across file systems), copies in 4096-byte blocks and deletes
     * the source. From API 26 Files.move is used, which throws if the target already exists. On
     * failure the folder is deleted, which File.delete does only when it is empty, and the
     * exception is rethrown to the caller.
     */
    fun saveVoiceFile(projectFolder:File):Boolean {
        if (Build.VERSION.SDK_INT < 26) {
            try {
                // A missing voice file is turned into a NullPointerException so it takes the same
                // delete-and-rethrow path as other failures.
                if (voiceFile == null)
                    throw NullPointerException()
                val newPath = File(projectFolder.absolutePath, ActiveProject.VoiceRecorded.filename)
                if (!voiceFile!!.renameTo(newPath)) {
                    // getting failed to rename, move to another device.
                    var buf = ByteArray(4096)
                    var fr = FileInputStream(voiceFile!!)
                    var fw = FileOutputStream(newPath)
                    var count = 0
                    do {
                        count = fr.read(buf, 0, buf.size)
                        if (count != -1)
                            fw.write(buf, 0, count)
                    } while (count != -1)
                    fr.close()
                    fw.close()
                    voiceFile!!.delete()
                }
            }
            catch(ioe: IOException) {
                projectFolder.delete()
                Log.e(TAG, "Failed to save voice file.(IOException)")
                throw ioe
            }
            catch(e: Exception) {
                projectFolder.delete()
                Log.e(TAG, "Failed to save voice file.")
                throw e
            }
        }
        else {
            val sourcePath = Paths.get(voiceFile?.absolutePath)
            try {
                // The target is resolved as projectFolder/voice.sing, the same name readTakeEntry
                // and selectTake expect.
                Files.move(sourcePath, Paths.get(projectFolder.absolutePath).resolve(ActiveProject.VoiceRecorded.filename))
            }
            catch(ioe: IOException) {
                Log.e(TAG, "Failed to save voice file.\n ${ioe.toString()}")
                projectFolder.delete()
                throw ioe
            }
        }
        return true
    }


    /**
     * Returns the take info at index after pointing songFile, voiceFile and projectFolder at that
     * take, converting a legacy take first. An index at or beyond the list size returns null. A
     * negative index passes the size check, throws in the list access and also ends in null.
     */
    fun selectTake(index: Int): TakeInfo? {
        try {
            if (takeEntries.size == 0 || takeEntries.size <= index) {
                Log.e(TAG, "Failed to open take. index is out of range. $index [list size = ${recItems?.size}")
                return null
            }

            // check project conversion
            if ( takeEntries[index].third == ProjectKinds.LEGACY ) {
                // On success convertLegacyProject replaces the entry at this index with an ACTIVE
                // one holding the same info objects, so the reads below see the converted take.
                val r = convertLegacyProject(index)
                if (r == false) {
                    Log.e(TAG, "Failed to migration project.")
                    return null
                }
            }

            // Set voice file path
            songFile = File(takeEntries[index].first.currentProjectPath, ActiveProject.SongDecoded.filename)

            voiceFile = File(takeEntries[index].second.currentTakePath, ActiveProject.VoiceRecorded.filename)
            Log.d(TAG, "selected song path : ${songFile}")
            Log.d(TAG, "selected voice(Temp) path : ${voiceFile}")

            // Later saveRecordedTake and setDecodingDone calls now target this take's project.
            projectFolder = File(takeEntries[index].first.currentProjectPath)

            return takeEntries[index].second
        }
        catch (e:Exception) {
            Log.e(TAG, "failed to select take\n ${e.toString()}")
        }
        return null
    }

    /**
     * A missing file is rethrown as FileNotFoundException so the caller can tell it apart. Parse
     * errors are logged and give null, and Gson also gives null for an empty file. Fields absent
     * from the JSON keep the TakeInfo defaults, because Gson builds the object through its
     * no-argument constructor.
     */
    fun readTakeInfoJson(path: File): TakeInfo? {
        try {
            val gson = Gson()
            val info = gson.fromJson(FileReader(path), TakeInfo::class.java)
            Log.i(TAG, "read take info : " + info?.toString())
            return info
        }
        catch (e: FileNotFoundException) {
            throw e
        }
        catch (e:Exception) {
            Log.e(TAG, "Read take info \n ${e.toString()}")
        }
        return null
    }


    /**
     * With whole false only project_info.json is removed. The folder is then read from a legacy
     * info.dat if one is present, or skipped.
     */
    fun deleteProjectPath(path : File, whole: Boolean = true) : Boolean {
        // Returns the deleteRecursively result, which is false when any file or folder under path
        // could not be removed. A path that is a plain file is deleted whatever whole is.
        if(whole) {
            return path.deleteRecursively()
        }
        else {
            if (path.isDirectory) {
                val f = File(path, ActiveProject.ProjectInfo.filename)
                return f.deleteRecursively()
            } else {
                return path.deleteRecursively()
            }
        }
    }


    /**
     * Same handling as readTakeInfoJson. currentProjectPath comes back exactly as stored, so a
     * project folder moved on disk still carries its old path.
     */
    fun readProjectInfoJson(path: File): ProjectInfo? {
        try {
            val gson = Gson()
            val info = gson.fromJson(FileReader(path), ProjectInfo::class.java)
            Log.i(TAG, "read project info : " + info?.toString())
            return info
        }
        catch (e: FileNotFoundException) {
            throw e
        }
        catch (e: Exception) {
            Log.e(TAG, "Read project info \n ${e.toString()}")
        }
        return null
    }


    /**
     * Looks up the memo row whose path matches the recording's quoted path and stores its unquoted
     * text in ri.memo. Without a row, ri.memo becomes the title followed by " Recording". The
     * return value is null in that case, so a null result means the default was used.
     */
    fun loadMemo(context: Context, ri: RecItem) : String? {
        var r: String? = null
        val cursor: Cursor? = context.contentResolver.query(AppConstants.MEMO_URI, arrayOf("data"), "path=?", arrayOf(QuoteUtils.quote(ri.path)), null)
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                r = QuoteUtils.unquote(cursor.getString(0))
            }
            cursor.close()
        }
        if (r != null) {
            ri.memo = r
        } else {
            ri.memo = (ri.title + " Recording")
        }
        return r
    }

    /**
     * Builds a Date from six values: year, 1-based month, day, hour, minute and second. clear()
     * first zeroes every other field, including milliseconds. For example, month 3 becomes
     * Calendar month 2. An array shorter than six throws inside the try, and the fields set before
     * the throw are kept.
     */
    fun getRecordingTime(array_int: IntArray): Date {
        val calendar = Calendar.getInstance()
        try {
            calendar.clear()
            // (yyyy, M, d, h, m, s)
            calendar[Calendar.YEAR] = array_int[0]
            calendar[Calendar.MONTH] = array_int[1] - 1
            calendar[Calendar.DAY_OF_MONTH] = array_int[2]
            calendar[Calendar.HOUR] = array_int[3]
            calendar[Calendar.MINUTE] = array_int[4]
            calendar[Calendar.SECOND] = array_int[5]
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
        return calendar.time
    }

    /**
     * Reads 28 little-endian 4-byte words from the legacy info.dat; the word's position picks the
     * field it fills. Positions counted in samples are turned into milliseconds with the project's
     * sampling rate; for example, 88200 at 44100 Hz gives 2000 ms. Any exception, such as a
     * missing file, gives null.
     */
    fun readLegacyTakeInfo(file: File, decodedSamplingRate : Float, newFolder : File) : TakeInfo? {
        try {
            /**
             * =======================================
             * Read old version (legacy binary format)
             * =======================================
             */
            var reader = DataInputStream(FileInputStream(file))
            var buffer = ByteArray(4)
            var vars = IntArray(6) // Date
            val takeInfo = TakeInfo()

            var index = 0
            while (index < 28) {
                reader.read(buffer)
                var int = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).int
                when (index) {
                    1 -> {
                        takeInfo.removeVocal = (int > 0)
                    }
                    4 -> {
                        // Position in samples converted to milliseconds: ms = samples / rate *
                        // 1000.
                        takeInfo.startPosMS = (((int / decodedSamplingRate) * 1000).toInt()) // msec
                    }
                    6 -> {
                        // This value is overwritten below by a length derived from the voice file
                        // size.
                        takeInfo.lengthMS = (((int / decodedSamplingRate) * 1000).toInt()) // msec

                    }
                    9 -> {
                      takeInfo.songVolume = int
                    }
                    10 -> {
                       takeInfo.voiceVolume = int
                    }
                    12 -> {
                        takeInfo.reverb = int
                    }
                    13 -> {
                      takeInfo.speed = int
                    }
                    14 -> {
                      takeInfo.pitch = int
                    }
                    in 16..21 -> {

                      // Words 16 to 21 hold year, month, day, hour, minute and second, in that
                      // order, for getRecordingTime.
                      vars[index-16] = int
                    }
                    25 -> {
                        takeInfo.chorus = int
                    }
                    27 -> {
                        // The stored word counts 10 ms units; for example, 15 gives 150 ms, minus
                        // SYNC_OFFSET_MS converted the same way as a sample count, which is 0
                        // here. A negative result is clamped to 0 on the next lines.
                        takeInfo.delayMS = ((int*10) - ((SYNC_OFFSET_MS / decodedSamplingRate) * 1000).toInt())
                        if (takeInfo.delayMS < 0)
                            takeInfo.delayMS = 0
                    }
                }
                index++
            }
            // The legacy format holds no path, so the take folder passed in becomes the take's
            // path.
            takeInfo.currentTakePath = newFolder.absolutePath
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            // Formatted with the same pattern createRecItem parses and TakeDateComparator sorts
            // by.
            takeInfo.date = sdf.format(getRecordingTime(vars))
            var voiceFile = File(newFolder, LegacyProject.VoiceRecorded.filename)
            // Length comes from Voice.dat taken as 2 bytes per sample. For example, 441000 bytes
            // at 44100 Hz gives 5 s, so 5000 ms, less a 150 ms delay, is 4850 ms.
            takeInfo.lengthMS =  ((voiceFile.length() / 2.0f / decodedSamplingRate).toInt() * 1000 - takeInfo.delayMS);
            Log.i(TAG, "read take info : ${takeInfo.toString()}")
            return takeInfo
        }
        catch (e:Exception) {
            Log.e(TAG, "Read take info \n ${e.toString()}")
        }
        return null
    }


    /**
     * take_info.json gives an ACTIVE entry; otherwise the legacy info.dat is read with the
     * project's sampling rate and tagged LEGACY. The pair's first element is null when the info
     * could not be read. A null projectInfo on the legacy path throws and yields null.
     */
    fun readTakeEntry(file: File, projectInfo: ProjectInfo?): Pair<TakeInfo?, ProjectKinds>? {
        var f = File(file, ActiveProject.TakeInfo.filename)
        try {
            return if (f.exists()) {
                            Pair(readTakeInfoJson(f), ProjectKinds.ACTIVE)
                        } else {
                            Pair(readLegacyTakeInfo(File(file, LegacyProject.TakeInfo.filename), projectInfo!!.samplingRate.toFloat(), file), ProjectKinds.LEGACY)
                        }
        }
        catch(e:Exception) {
            Log.e(TAG, "read take exeption :\n $e")
        }
        return null
    }

    /**
     * Unlike readProjectInfoFromFolder, this checks that the legacy file exists before reading it,
     * and returns null when neither file is present.
     */
    fun readProjectInfo(projectFolder: File): ProjectInfo? {
        val activeProject = File(projectFolder, ActiveProject.ProjectInfo.filename)
        val legacyProject = File(projectFolder, LegacyProject.ProjectInfo.filename)
        try {
            return if (activeProject.exists()) {
                readProjectInfoJson(activeProject)
            } else if(legacyProject.exists()) {
                readLegacyProjectInfo(legacyProject)?.also {
                    it.currentProjectPath = projectFolder.absolutePath
                }
            } else {
                null
            }
        }
        catch(e:Exception) {
            Log.e(TAG, "read project exeption :\n $e")
        }
        return null
    }

    /**
     * Copies the song's tags and path into new project info. The project path is taken from
     * songFile's parent, so openProject must run first, or the path is an empty string. Sample
     * rate and channel count come from the first track found by MediaExtractor. Any failure there,
     * including an unreadable file, falls back to the engine defaults.
     */
    fun createProjectInfo(songItem: SongItem): ProjectInfo {
        val projectInfo = ProjectInfo()
        projectInfo.title = songItem.title
        projectInfo.artist = songItem.artist
        projectInfo.albumTitle = songItem.album
        projectInfo.originalAudioPath = songItem.path
        projectInfo.currentProjectPath = songFile?.parent?: ""
        try {
            val extractor = MediaExtractor()
            try {
                extractor.setDataSource(songItem.path)
            } catch (e: IOException) {
                e.printStackTrace()
                throw e
            }

            // Get the track format
            val format = extractor.getTrackFormat(0)
            projectInfo.samplingRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
            projectInfo.channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
        }
        catch (e:Exception) {
            e.printStackTrace()
            projectInfo.samplingRate = KaraokeEngine.fetchDefaultSampleRate()
            projectInfo.channels = KaraokeEngine.fetchDefaultChannels()
        }
        return projectInfo

    }
    /**
     * Builds the list item for one take. When the original audio file is gone, title, artist and
     * album come from the project info. Otherwise MediaStore is asked first, then the file's own
     * tags, with each empty or "null" tag falling back to the project value. Any exception, for
     * example an unparsable date, is logged and rethrown to the caller.
     */
    fun createRecItem(project : ProjectInfo, takeInfo: TakeInfo, index:Int) : RecItem {
        try {
            val recItem = RecItem()
            recItem.path = takeInfo.currentTakePath
            recItem.origPath = project.originalAudioPath

            // isEmpty is checked before File is built, so an empty original path never reaches the
            // existence test.
            if (TextUtils.isEmpty(recItem.origPath)|| !File(recItem.origPath).exists()) {
                recItem.title = project.title
                recItem.artist = project.artist
                recItem.album = project.albumTitle
            } else {
                if(!fillFromMediaStore(context, recItem)) {
                    val metaRetriver = MediaMetadataRetriever().apply {
                        setDataSource(recItem.origPath)
                    }

                    val title = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)
                    if (TextUtils.isEmpty(title) || "null".equals(title, true)) {
                        recItem.title = project.title
                    } else {
                        recItem.title = title
                    }

                    val artist = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                    if (TextUtils.isEmpty(artist) || "null".equals(artist, true)) {
                        recItem.artist = project.artist
                    } else {
                        recItem.artist = artist
                    }

                    val album = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)
                    if (TextUtils.isEmpty(album) || "null".equals(album, true)) {
                        recItem.album = project.albumTitle
                    } else {
                        recItem.album = album
                    }
                }
            }

            recItem.duration = takeInfo.lengthMS
            recItem.index = index
            recItem.musicVol = takeInfo.songVolume
            recItem.voiceVol = takeInfo.voiceVolume
            // Drum volume has no source in the take info and is always 0.
            recItem.drumVol = 0
            recItem.reverbLevel = takeInfo.reverb
            // Back to 10 ms units, as stored in the legacy format; for example, 150 ms becomes 15.
            recItem.syncDelay = takeInfo.delayMS /10
            // The take date must match this pattern exactly; an empty or differently formatted
            // date throws a ParseException here.
            recItem.modifiedAt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(takeInfo.date)


            // Also sets the item's memo text, either the stored memo or the default title-based
            // one.
            loadMemo(context, recItem)

            return recItem
        }
        catch(e:Exception) {
            Log.e(TAG, "Failed to get RecItemFromInfo ${e.toString()}")
            throw e
        }
    }

    /**
     * Matches the DATA column exactly against the original path and copies title, artist and album
     * from the first row. It returns true only when a row was found, and a missing cursor counts
     * as no match.
     */
    fun fillFromMediaStore(context: Context, ri: RecItem) : Boolean {
        var r : Boolean = false
        val cursor = context.contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM),
                MediaStore.Audio.Media.DATA + "=?", arrayOf(ri.origPath), null)
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                ri.title = cursor.getString(0)
                ri.artist= cursor.getString(1)
                ri.album = cursor.getString(2)
                r = true
            }
            cursor.close()
        }
        return r
    }

    /**
     * Names the take folder after the current time, for example "20240101_09-05-30" in the pattern
     * "yyyyMMdd_HH-mm-ss", inside projectFolder. It first renames the whole temp take folder
     * there; if that fails, it creates the folder and moves the voice file in. It then writes both
     * JSON files and puts the new take at the front of both lists. It returns false only when the
     * folder or voice move failed. Two saves within the same second find the folder already
     * present and fail.
     */
    fun saveRecordedTake(projectInfo: ProjectInfo, takeInfo: TakeInfo): Boolean {
        try {
            val date = Date()
            val sdf = SimpleDateFormat("yyyyMMdd_HH-mm-ss")
            val takeFolder = File(projectFolder, sdf.format(date))

            val tempDir = File(projectFolder, TEMP_TAKE_FOLDER)

            // rename folder
            if (!tempDir.renameTo(takeFolder)) {
                // mkdirs returns false when the folder already exists, so an existing take folder
                // of the same name also ends here.
                if (!takeFolder.mkdirs())
                   throw Exception("Failed to mkdir (${takeFolder.absolutePath})")

                // Move the temp voice file into the new take folder
                saveVoiceFile(takeFolder)
            }

            Log.i(TAG, "take folder :[${takeFolder.absolutePath}]")

            val sdfTakeInfo = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            // Stamped from the same Date as the folder name, so the folder and the stored date
            // agree to the second.
            takeInfo.date = sdfTakeInfo.format(date)
            takeInfo.currentTakePath = takeFolder.absolutePath

            // A null projectFolder throws here and the save returns false. Whether either write
            // returns false does not change the result.
            writeProjectInfo(projectInfo, projectFolder!!)
            writeTakeInfo(takeInfo, takeFolder)

            // Builds the lists from disk first when they were never loaded.
            if (recItems == null) {
                // initialize..!
                loadRecordings()
            }
            try {
                // Index 0 is provisional; sortAndReindex below sets the real position.
                val ri = createRecItem(projectInfo, takeInfo,0)
                recItems?.let {
                    it.add(0, ri)
                    takeEntries.add(0, Triple(projectInfo, takeInfo, ProjectKinds.ACTIVE))
                    sortAndReindex()
                }?:throw NullPointerException()
            }
            catch(e:Exception) {
                // A failure to build the list item is only logged; the take is already on disk and
                // the method still returns true.
                Log.e(TAG, "Failed to get RecItem $e")
            }

            return true
        }
        catch (e:Exception) {
            Log.e(TAG, "failed to save project\n ${e.toString()}")
        }
        return false
    }

    /**
     * Writes project_info.json only when it is missing, so later changes to an existing project's
     * info are not saved by this call. It returns true both when writing and when skipping, and
     * false only on an exception.
     */
    fun writeProjectInfo(project : ProjectInfo, projectFolder: File): Boolean {
        try {
            // Write project information only if the file does not exist
            val projectPath = File(projectFolder, ActiveProject.ProjectInfo.filename)
            if (!projectPath.exists()) {
                val gson = Gson()
                val json = gson.toJson(project)
                Log.d(TAG, "project info json : $json")
                FileWriter(projectPath.absolutePath).apply {
                    write(json)
                    close()
                }
            }
            return true
        }
        catch (e:Exception) {
            Log.e(TAG, e.toString())
        }
        return false
    }

    /**
     * Always overwrites take_info.json in the given folder with the full serialized take, and
     * returns false only on an exception.
     */
    fun writeTakeInfo(info: TakeInfo, takeFolder: File): Boolean {
        try {
            val gson = Gson()
            val json = gson.toJson(info)
            Log.d(TAG, "take info json : $json")
            val takePath = File(takeFolder, ActiveProject.TakeInfo.filename)

            FileWriter(takePath.absolutePath).apply {
                write(json)
                close()
            }
            return true
        }
        catch (e:Exception) {
            Log.e(TAG, e.toString())
        }
        return false
    }
    /**
     * Writes the take's JSON to its own folder, then replaces the entries at index in both lists.
     * It keeps the project info and marks the take ACTIVE. The lists are not re-sorted, so a
     * changed date keeps the old position. index must be valid in both lists, and an out-of-range
     * index throws to the caller.
     */
    fun updateTake(takeInfo: TakeInfo, index: Int): Boolean {

        val takeFolder = File(takeInfo.currentTakePath)
        if (writeTakeInfo(takeInfo, takeFolder)) {
            val project = takeEntries[index].first
            takeEntries.removeAt(index)
            takeEntries.add(index, Triple(project, takeInfo, ProjectKinds.ACTIVE))
            // reset recorditems
            val item = createRecItem(project, takeInfo, index)
            recItems?.removeAt(index)
            recItems?.add(index, item)
            return true
        }
        return false
    }

    /**
     * Uses projectFolder, so it follows openProject, selectTake or a conversion. openProject only
     * checks that the marker exists.
     */
    fun setDecodingDone(success: Boolean) {
        val file =  File(projectFolder, ActiveProject.CheckDecodingDone.filename)
        writeFlagFile(success, file)
    }

    /**
     * Writes the text "true" to the file, or deletes the file when success is false. Failures are
     * only logged.
     */
    fun writeFlagFile(success: Boolean, file: File) {
        if (success) {
            try {
                FileWriter(file).apply {
                    write("true")
                    close()
                }
            } catch (e: Exception) {
                Log.e(TAG, "failed to write -> ${file}")
            }
        } else {
            try {
                file.delete()
            } catch (e: Exception) {
                Log.w(TAG, "failed to delete -> ${file}")
            }
        }
    }

    /**
     * Converts the take at projectIndex to the current format. It writes both JSON files first,
     * then wraps the legacy raw PCM files in WAV headers: the song with the project's channel
     * count, and the voice as mono. It then deletes the legacy files and re-tags the entry ACTIVE.
     * The return values of both writes are ignored.
     */
    fun convertLegacyProject(projectIndex : Int): Boolean {
        var project = takeEntries[projectIndex].first
        var takeInfo = takeEntries[projectIndex].second

        writeTakeInfo(takeInfo, File(takeInfo.currentTakePath))
        writeProjectInfo(project, File(project.currentProjectPath))

        try {
            // Migration of file format!
            val audios = arrayOf( Pair(File(project.currentProjectPath, ActiveProject.SongDecoded.filename) ,  File(project.currentProjectPath, LegacyProject.SongDecoded.filename)),
                                  Pair(File(takeInfo.currentTakePath, ActiveProject.VoiceRecorded.filename) , File(takeInfo.currentTakePath, LegacyProject.VoiceRecorded.filename)))
            // A song.sing that already exists was converted with an earlier take of this project.
            // Without a new file the legacy files are kept, and so is the legacy take: without
            // take_info.json a later open converts it again.
            if (!convertAudio(audios[0].first, audios[0].second, project.samplingRate, project.channels) && !audios[0].first.exists()
                || !convertAudio(audios[1].first, audios[1].second, project.samplingRate, 1) && !audios[1].first.exists()) {
                // Removing take_info.json makes the next scan read this take as legacy again.
                // project_info.json stays, and the project folder is found through it.
                File(takeInfo.currentTakePath, ActiveProject.TakeInfo.filename).delete()
                return false
            }

            // Reached only when both .sing files exist, so the raw sources are no longer needed.
            audios[0].second.delete()
            audios[1].second.delete()

            File(takeInfo.currentTakePath, LegacyProject.TakeInfo.filename).delete()
            // Other legacy takes of the same project still read their project through
            // project_info.json written above.
            File(project.currentProjectPath, LegacyProject.ProjectInfo.filename).delete()
        }catch(e:Exception) {
            Log.e(TAG, "Faile to convert legacy project ${e}")
            return false
        }


        // Replaced in place without re-sorting, since the take's date is unchanged.
        takeEntries.removeAt(projectIndex)
        takeEntries.add(projectIndex, Triple(project, takeInfo, ProjectKinds.ACTIVE))

        try {
            // delete legacy recording files in the root folder
            if (File(PROJECTS_ROOT, LegacyProject.RecPcm.filename).exists()) {
                File(PROJECTS_ROOT, LegacyProject.RecPcm.filename).delete()
            }
            if (File(PROJECTS_ROOT, LegacyProject.SyncTone.filename).exists()) {
                File(PROJECTS_ROOT, LegacyProject.SyncTone.filename).delete()
            }
        }
        catch (e:Exception) {
            Log.w(TAG, e.toString())
        }


        // update project folder!
        projectFolder = File(project.currentProjectPath)
        // song.sing now exists, built from the already decoded legacy PCM, so it is marked done. A
        // sample-rate mismatch is left to checkTake or openProject.
        setDecodingDone(true)
        return true
    }

    /**
     * Builds a WAV file out of raw 16-bit PCM and never overwrites an existing out file. The
     * header uses dataSize equal to the input's byte count, a RIFF size of dataSize + 36, and a
     * byte rate of rate × channels × 2; for example, 44100 Hz stereo gives 176400. It returns true
     * only when out was written fresh.
     */
    fun convertAudio(out: File, input: File, samplingRate:Int, channel:Int) : Boolean
    {
        if (!out.exists())
        {
            try {
                // out is opened before input, so a missing input leaves an empty out file, which
                // the catch below removes.
                var outwav = FileOutputStream(out)
                val fin = FileInputStream(input)
                var dataSize = fin.channel.size()
                AudioFileCreator().writeWavHeader(outwav, dataSize,
                                         dataSize + 44 - 8,
                                         samplingRate.toLong(),
                                         channel,
                                         (samplingRate * channel * 2).toLong())


                val buffer = ByteArray(3072)
                var len = fin.read(buffer)
                while (len != -1) {
                    outwav.write(buffer, 0, len)
                    len = fin.read(buffer)
                }
                fin.close()
                outwav.close()
                return true
            }
            catch(e: Exception) {
                Log.e(TAG, "convertAudio failed. : ${e}")
                // A partly written file would count as converted on the next try.
                out.delete()
            }
        }
        else  {
            Log.e(TAG, "converAudio failed. ${out.absolutePath} exists.")
        }
        return false
    }

    /**
     * Validates the index, converts a legacy take, then checks the song and voice headers against
     * the engine's default rate. When either differs, it resamples on a new thread and returns
     * true at once, and the caller learns the outcome through the listener. It returns false when
     * nothing needs resampling or on any error. A missing file reads as not needing resampling.
     */
    fun checkTake(takeIndex : Int, listener: AudioFileListener): Boolean {
        try {
            if (takeEntries.size == 0 || takeEntries.size <= takeIndex) {
                Log.e(TAG, "Failed to check take. index is out of range. $takeIndex [list size = ${recItems?.size}")
                return false
            }

            // check project conversion
            if ( takeEntries[takeIndex].third == ProjectKinds.LEGACY ) {
                val r = convertLegacyProject(takeIndex)
                if (r == false) {
                    Log.e(TAG, "Failed to migration project. [check take]")
                    return false
                }
            }

            // Set voice file path
            val song = File(takeEntries[takeIndex].first.currentProjectPath, ActiveProject.SongDecoded.filename)
            val voice = File(takeEntries[takeIndex].second.currentTakePath, ActiveProject.VoiceRecorded.filename)
            Log.d(TAG, "[Check] selected song path : ${song}")
            Log.d(TAG, "[Check] selected voice(Temp) path : ${voice}")

            val doesSongResamplingTask = needsResampling(song, KaraokeEngine.fetchDefaultSampleRate())
            val doesVoiceResamplingTask = needsResampling(voice, KaraokeEngine.fetchDefaultSampleRate())
            if (doesSongResamplingTask || doesVoiceResamplingTask) {

                thread {
                    // progress is split in two halves when both files are resampled
                    val songRatio = if (doesSongResamplingTask && doesVoiceResamplingTask) 2.0f else 1.0f
                    var songCount = 0
                    if (doesSongResamplingTask) {
                        // The source rate and channel count come from the project info, not from
                        // the file's own header.
                        songCount = if (resampleAudio(song, takeEntries[takeIndex].first.samplingRate, takeEntries[takeIndex].first.channels, KaraokeEngine.fetchDefaultSampleRate(), songRatio, listener, 0)) {
                            1
                        } else {
                            Log.e(TAG, "failed to resample song -> ${song}")
                            0
                        }
                    }
                    if (doesVoiceResamplingTask) {
                        // The voice is resampled as mono from the project's sampling rate.
                        // songCount selects the second half of the progress bar only when the song
                        // pass succeeded.
                        if (!resampleAudio(voice, takeEntries[takeIndex].first.samplingRate, 1, KaraokeEngine.fetchDefaultSampleRate(), songRatio, listener, songCount)) {
                            Log.e(TAG, "failed to resample voice -> ${voice}")
                        }
                    }
                }
            }
            return (doesSongResamplingTask || doesVoiceResamplingTask)
        }
        catch (e:Exception) {
            Log.e(TAG, "failed to check take\n ${e.toString()}")
        }
        return false
    }

    /**
     * Deletes the take folder and removes the entry at index from both lists. An error is only
     * logged, and it still returns true for any index inside the list size.
     */
    fun deleteTake(index: Int): Boolean {
        if (takeEntries.size != 0 && takeEntries.size > index) {
            try {
                File(takeEntries[index].second.currentTakePath).deleteRecursively()
                recItems?.removeAt(index)
                takeEntries.removeAt(index)
            } catch (e: Exception) {
                Log.e(TAG, "remove take index : $index -> $e")
            }
            sortAndReindex()
            return true
        }
        Log.e(TAG, "Failed to delete take. index is out of range. $index [list size = ${recItems?.size}")
        return false
    }

    /**
     * Each item's index is used as its position in takeEntries. All folders are deleted first,
     * then entries are removed from the highest index down. For example, indices 1 and 3 remove 3
     * first, so 1 still points at the right entry. The caller's list is sorted in place. It
     * returns true whenever takeEntries is non-empty, and errors are only logged.
     */
    fun deleteTakes(itemList: MutableList<RecItem>): Boolean {

        if (takeEntries.size == 0) {
            Log.e(TAG, "Failed to delete take.[list size = ${recItems?.size}")
            return false
        }

        try {
            for (ri in itemList) {
                val path = File(takeEntries[ri.index].second.currentTakePath)
                path.deleteRecursively()
            }
            if (itemList.size > 1) {
                itemList.sortWith(IndexComparator)
            }
            for (ri in itemList) {
                Log.d(TAG, "list size: ${recItems?.size} / index : ${ri.index}")
                recItems?.removeAt(ri.index)
                takeEntries.removeAt(ri.index)
            }

        } catch (e: Exception) {
            Log.e(TAG, "remove take : $itemList -> $e")
        }
        sortAndReindex()
        return true
    }

    /**
     * With whole false only song.sing is removed, so the next openProject decodes the song again
     * while the takes stay.
     */
    fun deleteSongPath(path : File, whole: Boolean = true) : Boolean {
        // With whole true the entire project folder goes, takes included; a path that is a plain
        // file is deleted either way.
        if(whole) {
            return path.deleteRecursively()
        }
        else {
            if (path.isDirectory) {
                val f = File(path, ActiveProject.SongDecoded.filename)
                return f.deleteRecursively()
            } else {
                return path.deleteRecursively()
            }
        }
    }

    /**
     * Formats milliseconds as two-digit minutes, seconds and the millisecond remainder, with at
     * least two digits each. For example, 83456 gives "01:23:456" and 5007 gives "00:05:07".
     * Minutes do not wrap at 60.
     */
    object TimeFormatter : Function1<Int, String> {
        override fun invoke(ms: Int): String {
            val seconds = ms / 1000
            val min = seconds / 60
            val sec = seconds % 60
            val mils = ms % 1000
            val min_s = String.format("%02d", min)
            val sec_s = String.format("%02d", sec)
            val mils_s = String.format("%02d", mils)
            return "${min_s}:${sec_s}:${mils_s}"
        }
    }

    /**
     * Maps one resampling pass's 0 to 100 progress onto the caller's overall bar. With ratio 1 the
     * value passes through unchanged. With ratio 2, pass 0 reports percent / 2 and pass 1 adds 50;
     * for example, 60 in pass 1 gives 80.
     */
    class ResampleProgressListener(resamplingRatio:Float,
                                   pass: Int,
                                   playerListener: AudioFileListener):
            AudioFileListener {

        val resamplingRatio = resamplingRatio
        val callCount = pass
        val playerListener = playerListener

        override fun onAudioFileProgress(percent: Int) {
            val passNum = if (callCount == 1) 50 else 0
            val progress = ((percent * (1.0f / resamplingRatio)).toInt()) + passNum
            Log.d(TAG, "progress ${percent} // pass : ${progress}")
            playerListener.onAudioFileProgress(progress)
        }
        override fun onAudioFileDone() {
            // Completion is passed on only for a single pass or for the second of two, so the
            // caller hears it once.
            if (resamplingRatio == 1.0f || (resamplingRatio == 2.0f && callCount == 1)) {
                playerListener.onAudioFileDone()
                Log.d(TAG, "onAudioFileDone")
            }
            Log.i(TAG, "=============== (Listener) Resampling Done =====")
        }
    }

    /**
     * Streams the file's sample data, header skipped, in 4096-byte chunks into an AudioFileCreator
     * that writes resampled.sing at the target rate beside it. It then renames the original to
     * song.old, gives the new file the original name, and writes resampling.done. It returns false
     * on any exception.
     */
    fun resampleAudio(audioFile: File, samplingRate:Int, channel:Int, targetSamplingRate: Int, progressRatio:Float, playerListener: AudioFileListener, callCount: Int): Boolean {
        try {
            var afterAudio = File(audioFile.parentFile, "resampled.sing")
            val ism = FileInputStream(audioFile)
            val listener = ResampleProgressListener(progressRatio, callCount, playerListener)
            var wavWriter = AudioFileCreator().apply {
                val start = System.currentTimeMillis()
                val formatter = TimeFormatter
                Log.d(TAG, "progressRatio : ${progressRatio},   callCount : ${callCount},")

                // Opens the writer with the source rate and channel count, 16 bits, and the target
                // rate, writing raw data to resampled.sing.
                startRecording(samplingRate, channel, 16, 4096, afterAudio, targetSamplingRate, AudioFileCreator.WriteDataFormat.RAW, false)
                // skip the header
                ism.read(ByteArray(AudioFileCreator.headerSize))
                val ar = ByteArray(4096)
                val length = audioFile.length() - AudioFileCreator.headerSize
                // Chunk count used for progress. For example, 409600 payload bytes is 100 chunks,
                // so chunk 50 reports 50%.
                val totalSize = (length / ar.size).toFloat()
                Log.d(TAG, "Total byte ${length}, totalFrameSize : ${totalSize}")

                var len: Int
                var count = 1
                do {
                    len = ism.read(ar)
                    if (len != -1) {
                        // ar is reused by the next read, so each enqueued buffer is a copy trimmed
                        // to the bytes actually read.
                        val tar = ar.copyOf(len)
                        enqueueBuffer(tar, len)
                        listener.onAudioFileProgress((count * 100.0f / totalSize).toInt())
                        count++
                        Log.d(TAG, "count ${count}, totalFrameSize : ${totalSize}")
                    }
                } while (len != -1)
                ism.close()
                // Called only after every chunk is enqueued, so the writer sees the whole input
                // before finishing.
                stopRecording()
                val timeDiff = formatter.invoke((System.currentTimeMillis() - start).toInt())
                Log.i(TAG, "=============== Resampling Done (${timeDiff}) =====")
            }
            // Captures the original path before the rename below moves the file away from it.
            val orginFile = audioFile.absoluteFile
            // The old file is kept under a fixed name in the same folder; song and voice live in
            // different folders, so their backups do not meet.
            audioFile.renameTo(File(audioFile.parentFile, "song.old"))
            afterAudio.renameTo(orginFile)

            writeFlagFile(true, File(audioFile.parentFile, ActiveProject.CheckResamplingDone.filename))
            // Done is told only now that the resampled file carries the original name.
            listener.onAudioFileDone()

            Log.i(TAG, "Create resampled audio file -> ${afterAudio.absolutePath}")
            return true
        }
        catch(e: Exception) {
            Log.e(TAG, "resamplingSingAudio failed. : ${e}")
        }
        return false
    }


    /**
     * Reads seven little-endian 4-byte integers and compares the seventh, bytes 24 to 27, with the
     * given rate. For example, a header of 44100 against a default of 48000 gives true. A missing
     * file throws and gives false. An empty or short file leaves zero bytes, reads 0 and so gives
     * true.
     */
    fun needsResampling(audioFile: File,  samplingRate: Int) : Boolean {
        try {
            var reader = DataInputStream(FileInputStream(audioFile))
            val verifySamplingRateIndex = 6

            var readBytesPerValue = arrayOf(4, 4, 4, 4, 4, 4,
                                4, 4, 4, 4)
            var result = false
            for (i in 0 until 7)
            {
                var bytes = ByteArray(readBytesPerValue[i])
                reader.read(bytes)

                var bbuffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
                val read = bbuffer.int

                when (i) {
                    verifySamplingRateIndex -> {
                        Log.i(TAG, "Sampling rate : ${read}")
                        result = (read != samplingRate)
                    }
                }
            }
            Log.i(TAG, "Do resampling -> $result")
            return result
        }
        catch (e : Exception) {
            Log.e(TAG, "doesHaveToDoResampling()? ->  \n ${e.toString()}" )
        }
        return false
    }

    /**
     * Take settings stored as take_info.json through Gson under the names given by SerializedName.
     * Because the class has a no-argument constructor, fields missing from the JSON keep the
     * defaults declared here.
     */
    class TakeInfo : Comparable<TakeInfo> {


        @SerializedName("removeVocal")
        var removeVocal: Boolean = false
            get() {
                return field
            }

            set(value) {
                field = value
            }

        @SerializedName("speed")
        var speed: Int = 0
            get() {
                return field
            }
            set(value) {
                field = value
            }

        @SerializedName("pitch")
        var pitch: Int = 0
            get() {
                return field
            }
            set(value) {
                field = value
            }

        @SerializedName("chorus")
        var chorus: Int = 0
            get() {
                return field
            }
            set(value) {
                field = value
            }

        /**
         * Start position in milliseconds; legacy takes convert it from a sample count.
         */
        @SerializedName("startPosMS")
        var startPosMS: Int = 0
            get() {
                return field
            }
            set(value) {
                field = value
            }

        /**
         * Voice sync delay in milliseconds, never negative for converted legacy takes;
         * createRecItem passes it on divided by 10.
         */
        @SerializedName("delayMS")
        var delayMS: Int = 0
            get() {
                return field
            }
            set(value) {
                field = value
            }

        /**
         * Take length in milliseconds, copied to the list item's duration.
         */
        @SerializedName("lengthMS")
        var lengthMS: Int = 0
            get() {
                return field
            }
            set(value) {
                field = value
            }

        @SerializedName("memo")
        var memo: String? = null
            get() {
                return field
            }
            set(value) {
                field = value
            }

        @SerializedName("sfx")
        var sfx: Int = 0
            get() {
                return field
            }
            set(value) {
                field = value
            }

        @SerializedName("maxVolume")
        var maxVolume: Int = 0
            get() {
                return field
            }
            set(value) {
                field = value
            }

        @SerializedName("noiseGate")
        var noiseGate: Boolean = false
            get() {
                return field
            }
            set(value) {
                field = value
            }

        @SerializedName("soundEffect")
        var soundEffect: Int = 0
            get() {
                return field
            }
            set(value) {
                field = value
            }

        @SerializedName("filter")
        var filter: Boolean = false
            get() {
                return field
            }
            set(value) {
                field = value
            }

        @SerializedName("version")
        var version: Int = CURRENT_VERSION
            get() {
                return field
            }
            set(value) {
                field = value
            }

        /**
         * Default reverb level 2 for a new take; legacy takes overwrite it from their file.
         */
        @SerializedName("reverb")
        var reverb: Int = 2
            get() {
                return field
            }
            set(value) {
                field = value
            }

        @SerializedName("songVolume")
        var songVolume: Int = 100
            get() {
                return field
            }
            set(value) {
                field = value
            }

        @SerializedName("voiceVolume")
        var voiceVolume: Int = 100
            get() {
                return field
            }
            set(value) {
                field = value
            }

        /**
         * Written as "yyyy-MM-dd HH:mm:ss"; sorting, compareTo and createRecItem's parse all
         * depend on that exact form.
         */
        @SerializedName("date")
        var date = ""
            get() {
                return field
            }
            set(value) {
                field = value
            }

        /**
         * Absolute take folder; voice.sing and take_info.json are resolved inside it, and deleting
         * a take removes this folder.
         */
        @SerializedName("currentTakePath")
        var currentTakePath = ""
            get() {
                return field
            }
            set(value) {
                field = value
            }

        /**
         * Ascending by date string; TakeDateComparator gives the reverse, newest-first order used
         * by the lists.
         */
        override fun compareTo(other: TakeInfo) = date.compareTo((other.date))

        /**
         * Multi-line text for log output only.
         */
        override fun toString(): String {
            return  "\n                | TakeInfo----------------------------------\n" +
                    "                | version $version\n" +
                    "                | removeVocal $removeVocal\n" +
                    "                | speed $speed\n" +
                    "                | pitch $pitch\n" +
                    "                | reverb $reverb\n" +
                    "                | chorus $chorus\n" +
                    "                | songVolue $songVolume\n" +
                    "                | voiceVolume $voiceVolume\n" +
                    "                | startPosMS $startPosMS\n" +
                    "                | delayMS $delayMS\n" +
                    "                | lengthMS $lengthMS\n" +
                    "                | date $date\n" +
                    "                | memo $memo\n" +
                    "                | sfx $sfx\n" +
                    "                | maxVolume $maxVolume\n" +
                    "                | noiseGate $noiseGate\n" +
                    "                | soundEffect $soundEffect\n" +
                    "                | filter $filter\n" +
                    "                | currentTakePath $currentTakePath\n" +
                    "                | -----------------------------------------\n                |"

        }
    }

    /**
     * Project-level data stored as project_info.json. samplingRate and channels describe the audio
     * in song.sing and act as the source format when resampling. currentProjectPath is the
     * absolute project folder that song.sing is resolved against.
     */
    class ProjectInfo {

        @SerializedName("version")
        var version: Int = CURRENT_VERSION
            get() {
                return field
            }
            set(value) {
                field = value
            }


        @SerializedName("title")
        var title: String = ""
            get() {
                return field
            }
            set(value) {
                field = value
            }

        @SerializedName("artist")
        var artist: String? = null
            get() {
                return field
            }
            set(value) {
                field = value
            }

        @SerializedName("albumTitle")
        var albumTitle: String? = null
            get() {
                return field
            }
            set(value) {
                field = value
            }


        @SerializedName("originalAudioPath")
        var originalAudioPath: String = ""
            get() {
                return field
            }
            set(value) {
                field = value
            }

        /**
         * 48000 Hz and 2 channels apply only until an extractor, a legacy file or JSON sets real
         * values.
         */
        @SerializedName("samplingRate")
        var samplingRate: Int = 48000
            get() {
                return field
            }
            set(value) {
                field = value
            }

        @SerializedName("channels")
        var channels: Int = 2
            get() {
                return field
            }
            set(value) {
                field = value
            }

        @SerializedName("currentProjectPath")
        var currentProjectPath: String = ""
            get() {
                return field
            }
            set(value) {
                field = value
            }


        /**
         * Multi-line text for log output only.
         */
        override fun toString(): String {
            return  "\n                | Project Info----------------------------------\n" +
                    "                | version $version\n" +
                    "                | title $title\n" +
                    "                | artist $artist\n" +
                    "                | album title $albumTitle\n" +
                    "                | org audio path  $originalAudioPath\n" +
                    "                | samplingRate $samplingRate\n" +
                    "                | channel $channels\n" +
                    "                | currentProjectPath $currentProjectPath\n" +
                    "                | -----------------------------------------\n                |"

        }

    }

}
