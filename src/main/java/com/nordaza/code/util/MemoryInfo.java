/*
 * Reports device memory and uses it to gate a shared flag on the KutingshuoLibrary singleton.
 * Total memory comes from parsing /proc/meminfo and available memory from ActivityManager, and
 * both return 1 when they fail. getMemortCanUsed combines the two and re-checks only while the
 * flag is still true.
 */
package com.nordaza.code.util;

import android.app.ActivityManager;
import android.content.Context;

import com.nordaza.code.base.KutingshuoLibrary;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class MemoryInfo {
    public static long getTotalMemorySize(Context context) {
        long initial_memory = Long.valueOf("1");
        String str1 = "/proc/meminfo";// 系统内存信息文件
        String str2;
        String arrayOfString;

        try {
            FileReader localFileReader = new FileReader(str1);
            BufferedReader localBufferedReader = new BufferedReader(
                    localFileReader, 2048);
            str2 = localBufferedReader.readLine();// 读取meminfo第一行，系统总内存大小
            // Keeps the text from "MemTotal:" onward, so stripping non-digits below leaves only
            // the size: "MemTotal:  3906520 kB" gives 3906520 kB, or 4000276480 bytes.
            str2 = str2.substring(str2.indexOf("MemTotal:"));// 仅获取总内存

            localBufferedReader.close();

            arrayOfString = str2.replaceAll("\\D+", "");

            initial_memory = Integer.parseInt(arrayOfString) * 1024L;// 获得系统总内存，单位是KB，乘以1024转换为Byte

        } catch (IOException e) {
            e.printStackTrace();
            initial_memory = Long.valueOf("1");
        }
        return initial_memory;
    }

    public static long getAvailableMemory(Context context) {
        ActivityManager am = null;
        ActivityManager.MemoryInfo mi = null;
        try {
            am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // mi is created before the query, so if the query throws, mi is still a new object and
            // availMem keeps its default of 0.
            mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (CheckUtil.isEmpty(mi)) {
            return Long.valueOf("1");
        } else {
            return mi.availMem;
        }
    }

    /**
     * 检测内存并更新 memoryCanUsed 标志
     *
     * @return true 已进行检测（检测前标志为 true）
     * false 未检测
     */
    public static boolean getMemortCanUsed(Context context) {
        boolean canUse = false;
        // Once the flag is false, this block is skipped and the flag stays false, because nothing
        // here sets it back.
        if (KutingshuoLibrary.getInstance().memoryCanUsed) {
            long availableMemory = getAvailableMemory(context);
            // Converts bytes to megabytes; the 1-byte fallback becomes 0, which lands in the
            // low-memory branch.
            long totalMemorySize = getTotalMemorySize(context) / 1024 / 1024;
            if (totalMemorySize <= 1024) {
                if (availableMemory > 50 * 1024 * 1024) { //可用内存大于50M时
                    KutingshuoLibrary.getInstance().memoryCanUsed = true;
                } else {
                    KutingshuoLibrary.getInstance().memoryCanUsed = false;
                }
            } else { //总内存大于1G时
                KutingshuoLibrary.getInstance().memoryCanUsed = true;
            }
            canUse = true;
        }
        return canUse;
    }
}
