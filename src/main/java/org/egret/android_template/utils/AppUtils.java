package org.egret.android_template.utils;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件与 json 工具  File and json helpers of the update screen
 */
public class AppUtils {

    private static final String TAG = "AppUtils";

    /**
     * 创建文件，缺少的上级目录一并创建  Creates the file and any missing parent folders
     */
    public static void createFile(String path) throws IOException {
        // A path with no folder part, such as "a.txt", has a null parent, so nothing is made for
        // it.
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // An existing file is left as it is, not emptied; copyFile's FileOutputStream empties it
        // afterwards.
        if (!file.exists()) {
            file.createNewFile();
        }
    }

    /**
     * 读取文件内容，读不到时返回 null  The file's text, or null when it can't be read
     */
    public static String readFile(File file) {
        // A missing file throws FileNotFoundException, an IOException, so it also gives null.
        try {
            return readStream(new FileInputStream(file));
        } catch (IOException e) {
            Log.i(TAG, e.toString());
            return null;
        }
    }

    /**
     * 文本转 json，不是 json 对象时返回 null  The text as a JSON object, or null when it is none
     */
    public static JSONObject getJsonByStr(String str) {
        if (str == null) {
            return null;
        }
        try {
            return new JSONObject(str);
        } catch (JSONException e) {
            Log.i(TAG, e.toString());
            return null;
        }
    }

    /**
     * 读取 assets 下的文件（如 game/filelist.json）或磁盘上的绝对路径文件
     * Reads an asset path such as game/filelist.json, or a file path on disk
     */
    public static String readString(Context context, String path) {
        // Only a path starting with the separator is read from disk; any other is taken as an
        // asset name.
        if (path.startsWith(File.separator)) {
            return readFile(new File(path));
        }
        try {
            return readStream(context.getAssets().open(path));
        } catch (IOException e) {
            Log.i(TAG, e.toString());
            return null;
        }
    }

    /**
     * 文件是否存在；type 2 为磁盘上的文件，其余为 assets 中的文件
     * Whether the file exists: type 2 a file on disk, else an asset
     */
    public static boolean isFileExistCfg(Context context, String path, int type) {
        if (type == 2) {
            return new File(path).isFile();
        }
        try {
            // Opening is the only check made on an asset; the stream is closed at once.
            context.getAssets().open(path).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Errors are only logged, so the caller can't tell a failed copy. If the source can't be
     * opened, the target is still left created and empty.
     */
    public static void copyFile(String from, String to) {
        try {
            createFile(to);
            copy(new FileInputStream(from), new FileOutputStream(to));
        } catch (IOException e) {
            Log.i(TAG, e.toString());
        }
    }

    private static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        // The whole content is decoded at once, so a UTF-8 character split across two 4 KB reads
        // still comes out whole.
        return out.toString("UTF-8");
    }

    /**
     * Both streams are always closed, even when reading or writing throws, so callers must not use
     * them afterwards.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] bytes = new byte[1024 * 4];
            int c;
            while ((c = in.read(bytes)) != -1) {
                out.write(bytes, 0, c);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
