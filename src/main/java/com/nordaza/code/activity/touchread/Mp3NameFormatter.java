/*
 * Builds the encoded names under which point-read mp3 and image files are stored, and turns
 * encoded text back into plain text. Encoding strips the extension and passes the base name to
 * DESUtil.encode. It then makes the result usable in a file name by mapping '+' to '-' and '/' to
 * '_' and by dropping '=' and line breaks. decodeBase64Des undoes that character mapping and
 * restores the padding before calling DESUtil.decode. decodeStream reads a whole stream, decodes
 * it that way and wraps the text in a new UTF-8 stream.
 */
package com.nordaza.code.activity.touchread;

import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.DESUtil;
import com.nordaza.code.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 点读mp3文件名命名 解密
 *
 */

public class Mp3NameFormatter {

    /**
     * getFileName picks from this array or encryptedFileNames by the same index, so both arrays
     * must keep matching order and length.
     */
    public static final String[] fileNames = new String[] { "book.json", "chapters.json" };
    public static final String[] encryptedFileNames = new String[] { "hol0zA7e6bA.json", "chapters.json" };

    /**
     * For example, (true, "a.mp3") gives "encrypta.mp3", and (false, "a.mp3") gives "a.mp3".
     */
    public static String withEncryptPrefix(boolean forceEncrypt, String name) {
        return forceEncrypt ? "encrypt" + name : name;
    }

    public static String getFileName(boolean forceEncrypt, int index) {
        return forceEncrypt ? encryptedFileNames[index] : fileNames[index];
    }

    public static String decodeBase64Des(String codedString) {
        if (!CheckUtil.isEmpty(codedString)) {
            codedString = codedString.replaceAll("-", "+").replaceAll("_", "/");
            // Pads to a multiple of four using base64Padding indexed by length % 4. For example, a
            // 10-character string gets "==" appended. Null or empty input skips all of this and is
            // returned unchanged.
            codedString += base64Padding[codedString.length() % 4];

            codedString = DESUtil.decode(codedString);
        }
        return codedString;
    }

    public static String toEncodedMp3Path(String mp3PathName) {
        String fileName = "";
        String parentPath = "";
        // lastIndexOf gives -1 when there is no '/', so the file name becomes the whole string and
        // the parent becomes "".
        fileName = mp3PathName.substring(mp3PathName.lastIndexOf("/") + 1, mp3PathName.length());
        parentPath = mp3PathName.substring(0, mp3PathName.lastIndexOf("/") + 1);
        // 出错时返回所在目录
        mp3PathName = parentPath;
        try {
            // Only a lowercase ".mp3" ending triggers the upper-casing, so "a.mp3" becomes "A.MP3"
            // before the extension is removed.
            String mp3Name = fileName.endsWith(".mp3") ? fileName.toUpperCase() : fileName;
            String tmpMp3Name = mp3Name.replaceAll(new String(".mp3|.MP3"), "");
            tmpMp3Name = DESUtil.encode(tmpMp3Name);
            tmpMp3Name = tmpMp3Name.replaceAll(new String("\\+"), "-");
            tmpMp3Name = tmpMp3Name.replaceAll("/", "_");
            tmpMp3Name = tmpMp3Name.replaceAll("=|\n|\r", "");
            mp3PathName = parentPath + tmpMp3Name + ".mp3";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mp3PathName;
    }

    /**
     * 文件名DES加密。
     * 逻辑:
     * 1.取文件名(去掉后缀名)
     * 2.进行DES加密，替换 + 和 /，去掉 = 和换行
     * 返回加密后+.mp3(.jpg)
     */
    public static String encodeFileName(String fileName) {
        Log.w("getECodeName decode 0::" + fileName);
        String encodeName = "";
        String suffixName = "";
        if (CheckUtil.isEmpty(fileName)) {
            return encodeName;
        }
        String tmpFileName = fileName;
        try {
            if (fileName.endsWith(".mp3")) {
                suffixName = ".mp3";
            } else if (fileName.endsWith(".jpg")) {
                suffixName = ".jpg";
            } else {
                suffixName = ".jpg";
            }
            // Any name not ending in ".mp3" is treated as ".jpg". So "x.png" has nothing stripped,
            // is encoded whole and comes back with ".jpg" appended.
            tmpFileName = fileName.replaceAll(suffixName, "");
            tmpFileName = DESUtil.encode(tmpFileName);
            tmpFileName = tmpFileName.replaceAll(new String("\\+"), "-");
            tmpFileName = tmpFileName.replaceAll("/", "_");
            tmpFileName = tmpFileName.replaceAll("=|\n|\r", "");
            encodeName = tmpFileName + suffixName;
            Log.w("getECodeName decode::" + encodeName);
        } catch (Exception e) {
            // On failure the result is whatever tmpFileName held when the exception occurred,
            // without a suffix.
            encodeName = tmpFileName;
            e.printStackTrace();
        }


        return encodeName;
    }


    /**
     * Index 4 is never reached, because length % 4 is always 0 to 3.
     */
    private static final String[] base64Padding = { "", "===", "==", "=", "" };

    /**
     * 解密
     */
    public static InputStream decodeStream(InputStream fis) {
        try {
            String result = readStreamToString(fis);
            result = decodeBase64Des(result);
            Log.w("getPointData getDeCode getDecodeInputStream::" + result);
            // If reading or decoding throws, this line is skipped and the caller gets back the
            // stream it passed in.
            fis = new ByteArrayInputStream(result.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fis;
    }

    public static String readStreamToString(InputStream inputStream) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int read = 0;
        // Reads one byte per call. baos.toString() decodes the collected bytes with the platform
        // default charset.
        while ((read = inputStream.read()) != -1) {
            baos.write(read);
        }
        return baos.toString();
    }
}
