/*
 * Reads an lrc file into LyricSentence entries, one for each time tag, and sorts them by start
 * time. loadLyric replaces the list, strips any byte-order mark from each line and hands the line
 * to parseLine, which appends to that same list. getLyricSentences returns the list itself, so it
 * holds the finished result only after loadLyric returns.
 */
package com.nordaza.code.model.musicentity;

import com.nordaza.code.util.IOUtils;
import com.nordaza.code.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 歌词加载: 读取单元包里的 lrc 文件 (UTF-8), 每行 "[mm:ss.xx]歌词", 一行可带多个时间标签;
 * [ti:...] 之类不带时间的标签和没有时间标签的行跳过. 结果按开始时间排序.
 */
public class LyricLoadHelper {

    /**
     * Group 1 is minutes, group 2 seconds, and group 3 an optional fraction after '.' or ':'. For
     * example, "[01:02.5]" gives 01, 02 and 5.
     */
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");

    private List<LyricSentence> lyricSentences = new ArrayList<LyricSentence>();

    /**
     * 解析歌词文件, 读取失败时歌词集合为空
     *
     * @param path lrc 文件的完整路径
     */
    public void loadLyric(String path) {
        // A new list on each call keeps a second load from mixing with the first. If a read fails
        // partway, the lines parsed before the error stay in the list.
        lyricSentences = new ArrayList<LyricSentence>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Without this, a U+FEFF at the start of the file would put the first tag at index
                // 1, and the start == end check would drop that line.
                parseLine(line.replace("\uFEFF", ""));
            }
        } catch (Exception e) {
            Log.w("info", "歌词读取失败: " + path);
        } finally {
            IOUtils.closeQuietly(reader);
        }
        // One line with several tags can add times out of order, as in "[00:30][00:10]x", so the
        // whole list is sorted once at the end.
        Collections.sort(lyricSentences, new Comparator<LyricSentence>() {
            @Override
            public int compare(LyricSentence a, LyricSentence b) {
                return Long.compare(a.getStartTime(), b.getStartTime());
            }
        });
    }

    /**
     * 一行的时间标签都在行首, 最后一个标签之后的内容为歌词
     */
    private void parseLine(String line) {
        Matcher matcher = TIME_TAG.matcher(line);
        List<Long> times = new ArrayList<Long>();
        int end = 0;
        // Only tags that follow one another from index 0 count. "[00:01]a[00:02]" gives the time
        // 1000 and the text "a[00:02]". "[ti:x]" does not match at all, so it adds nothing.
        while (matcher.find() && matcher.start() == end) {
            // "[01:02.5]" gives 1*60000 + 2*1000 = 62000, and the fraction "5" adds 500, for
            // 62500. A four-digit fraction such as "1234" scales to 123.4 and rounds to 123.
            long time = Long.parseLong(matcher.group(1)) * 60000 + Long.parseLong(matcher.group(2)) * 1000;
            String fraction = matcher.group(3);
            if (fraction != null) {
                // 小数部分按位数换算为毫秒: ".5" 为 500, ".50" 为 500, ".500" 为 500
                time += Math.round(Long.parseLong(fraction) * Math.pow(10, 3 - fraction.length()));
            }
            times.add(time);
            end = matcher.end();
        }
        // 只有时间标签的空行也保留, 间奏时高亮离开上一句
        String text = line.substring(end).trim();
        // A line with no leading tag adds nothing, and one with three tags adds three entries with
        // the same text.
        for (int i = 0; i < times.size(); i++) {
            lyricSentences.add(new LyricSentence(times.get(i), text));
        }
    }

    public List<LyricSentence> getLyricSentences() {
        return lyricSentences;
    }
}
