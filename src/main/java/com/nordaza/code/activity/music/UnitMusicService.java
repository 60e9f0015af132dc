/*
 * A bound service that plays a playlist of lesson audio files with one MediaPlayer. onBind creates
 * the player, and ServiceBinder hands the service instance to clients, which set the list and call
 * playUnit, pause, resume and seek. Playback is asynchronous: playUnit prepares the file, and the
 * prepared listener starts it, applies any pending seek and begins the progress loop. When a track
 * completes, the play mode decides between replaying the same track and moving to the next one.
 * Next-track choice can be limited to selected entries and stops at a payable entry. State changes
 * reach the UI only as broadcasts sent from the handler.
 */
package com.nordaza.code.activity.music;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.nordaza.code.model.musicentity.MusicUnitEntity;
import com.nordaza.code.util.CheckUtil;

import java.io.File;
import java.util.List;

/**
 * 课程音频播放器服务
 */
public class UnitMusicService extends Service {

    private MediaPlayer player; // 播放器
    private boolean playing = false; // 是否已经播放音频标识
    /**
     * Static, so every instance of the service shares one mode, and setPlayMode or setPlaylist on
     * any instance changes it.
     */
    private static int playMode = 0; // 播放模式: 0--单个循环; 1--列表循环
    private List<MusicUnitEntity> units = null; // 播放列表
    private Binder binder = new ServiceBinder(); // 绑定服务对象
    private int currentIndex = 0; // 当前播放的课时音频索引
    /**
     * Static, like playMode. It holds the millisecond offset that onPrepared seeks to, and it is
     * reset to 0 once used.
     */
    private static long pendingSeek = 0; // 等待跳转位置
    private long seekMillis = 0; // 跳转位置
    /**
     * Message codes for the handler below: progress loop, current-track broadcast, duration
     * broadcast and pay-hint broadcast.
     */
    private final int progressWhat = 1;
    private final int currentWhat = 2;
    private final int durationWhat = 3;
    private final int payHintWhat = 4;
    private UnitMusicService serviceRef = null;
    private int playState = 0; // 播放状态: 0--播放停止; 1--播放中; 2--暂停

    private boolean selectedOnly = false; // 是否只循环播放被选中的音频
    private boolean foundNext = false; // 是否找到下一个被选中的音频

    /**
     * All broadcasts go through this handler so the player callbacks and the public methods share
     * one order of delivery.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == progressWhat) {// 更新播放进度
                broadcastProgress();
            } else if (msg.what == durationWhat) {
                broadcastDuration();
            } else if (msg.what == currentWhat) {
                broadcastCurrentMusic();
            } else if (msg.what == payHintWhat) {

                Intent intent = new Intent();
                intent.setAction("action_show_pay_hint");
                sendBroadcast(intent);
            }
        }
    };

    /**
     * 重写绑定Service方法
     */
    @Override
    public IBinder onBind(Intent arg0) {
        // The player is created on every bind and is not released first, so each bind starts with
        // a new, idle MediaPlayer.
        initPlayer();
        return binder;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * 初始化播放器
     */
    private void initPlayer() {
        // Builds a new MediaPlayer, replacing any held in the player field, and attaches the
        // prepared, completion and error listeners.
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer arg0) {

                player.start();
                // Playback is started before the seek, so a non-zero pendingSeek moves an already
                // running track.
                player.seekTo((int) pendingSeek); // 跳转到安排的位置，如果有的话.
                handler.sendEmptyMessage(durationWhat);
                // Clearing pendingSeek after use stops the next track from jumping to the same
                // offset.
                pendingSeek = 0;// 重置等待跳转位置
                playState = 1;
                playing = true;
                handler.sendEmptyMessage(progressWhat);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer arg0) {
                // The playing check makes the completion work run once per track; playing is
                // cleared first so a repeated callback does nothing.
                if (playing) {
                    playing = false;
                    pendingSeek = 0;
                    stop();
                    // Mode 0 restarts the same player without preparing it again. Mode 1 hands
                    // over to playNext, and any other value simply stops.
                    if (playMode == 0) {// 单次循环
                        if (!CheckUtil.isEmpty(player)) {
                            playState = 1;
                            playing = true;
                            handler.sendEmptyMessage(currentWhat);
                            player.start();
                            handler.sendEmptyMessage(progressWhat);
                        }
                    } else if (playMode == 1) {// 顺序播放
                        playNext();
                    }
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
                // Swaps in a new player. Returning false means the framework also calls the old
                // player's completion listener for this error.
                initPlayer();
                return false;
            }
        });
    }

    /**
     * 播放下一首
     */
    private void playNext() {
        // Takes the selected-only path if set. Otherwise it scans forward from the current index
        // and uses the first selected entry, stopping with a pay hint if it meets an entry whose
        // is_free is "1" first. Example: with current 0, entry 1 selected and entry 2 payable,
        // entry 1 plays; with current 1, the pay hint is broadcast and nothing plays.
        if (selectedOnly) {
            playNextSelected();
        } else {
            // When the current entry is the last, or the forward scan finds nothing, the search
            // starts over from index 0.
            if (currentIndex + 1 < units.size()) {
                for (int i = currentIndex + 1; i < units.size(); i++) {
                    // The comparison is "1".compareTo(value), so a null is_free value throws here.
                    if ("1".compareTo(units.get(i).getIs_free()) == 0) {
                        Message msg = handler.obtainMessage(payHintWhat);
                        handler.sendMessage(msg);
                        return;
                    }
                    if (units.get(i).isSelect()) {
                        currentIndex = i;
                        handler.sendEmptyMessage(currentWhat);
                        playUnit(currentIndex);
                        return;
                    }
                }
                playFirstAvailable();
            } else {
                playFirstAvailable();
            }
        }
    }

    /**
     * Scans from index 0 with the same pay-hint and selected rules. If no entry is selected and
     * none is payable, index 0 is played anyway.
     */
    private void playFirstAvailable() {
        for (int i = 0; i < units.size(); i++) {
            if ("1".compareTo(units.get(i).getIs_free()) == 0) {
                Message msg = handler.obtainMessage(payHintWhat);
                handler.sendMessage(msg);
                return;
            }
            if (units.get(i).isSelect()) {
                currentIndex = i;
                handler.sendEmptyMessage(currentWhat);
                playUnit(currentIndex);
                return;
            }
        }
        // Index 0 is played whatever its selected or payable state.
        currentIndex = 0;
        handler.sendEmptyMessage(currentWhat);
        playUnit(currentIndex);
    }

    /**
     * Wraps around to the first selected entry when none follows the current one. Does nothing if
     * the player or the list is null or empty.
     */
    private void playNextSelected() {
        if (!CheckUtil.isEmpty(player) && !CheckUtil.isEmpty(units)) {
            if (currentIndex + 1 < units.size()) {
                foundNext = false;
                for (int i = currentIndex + 1; i < units.size(); i++) {

                    if (units.get(i).isSelect()) {
                        currentIndex = i;
                        foundNext = true;
                        break;
                    }
                }
                // If no entry is selected, currentIndex keeps its value and the current track
                // plays again.
                if (!foundNext) {
                    for (int i = 0; i < units.size(); i++) {
                        if (units.get(i).isSelect()) {
                            currentIndex = i;
                            break;
                        }
                    }
                }
            } else {
                for (int i = 0; i < units.size(); i++) {
                    if (units.get(i).isSelect()) {
                        currentIndex = i;
                        break;
                    }
                }
            }

            // Sends the current-index broadcast; playUnit sends another through
            // notifyCurrentChanged.
            handler.sendEmptyMessage(currentWhat);
            playUnit(currentIndex);
        }
    }

    /**
     * 设置播放列表
     *
     * @param units        播放数据源
     * @param currentIndex 当前音频索引
     * @param pendingSeek  等待跳转位置
     * @param playMode     播放模式
     */
    public void setPlaylist(List<MusicUnitEntity> units, int currentIndex, long pendingSeek, int playMode) {
        // Writes to the static pendingSeek and playMode through this, so the values are shared
        // across instances. Nothing is played until playUnit is called.
        this.units = units;
        this.currentIndex = currentIndex;
        this.pendingSeek = pendingSeek;
        this.playMode = playMode;
    }

    /**
     * 设置播放列表
     *
     * @param units 播放数据源
     */
    public void setUnits(List<MusicUnitEntity> units) {
        this.units = units;
    }

    /**
     * 播放音频
     *
     * @param position 课时在列表中的位置
     */
    public void playUnit(int position) {

        // The index is stored before the checks, so it changes even if the file is missing and
        // nothing plays.
        currentIndex = position;

        // 判断音频的存在性
        if (!CheckUtil.isEmpty(this.units) && currentIndex < this.units.size()) {
            // getMp3 is used as a local file path. A missing file is skipped silently, with no
            // broadcast.
            File file = new File(this.units.get(currentIndex).getMp3());
            if (file.exists()) {
                playing = false;
                // Stops the previous track's progress loop, so only one half-second loop runs at a
                // time.
                handler.removeMessages(progressWhat);
                // reset returns the player to idle, which setDataSource requires, whatever state
                // the last track left it in.
                player.reset();
                notifyCurrentChanged(currentIndex);
                try {
                    player.setDataSource(this.units.get(currentIndex).getMp3());
                } catch (Exception e) {
                    e.printStackTrace();
                    // If the source cannot be set, the player stays idle and reset, and no prepare
                    // is tried.
                    return;
                }
                // Preparation runs in the background; playback starts only in onPrepared.
                player.prepareAsync();
            }
        }
    }

    /**
     * 更新当前索引
     *
     * @param currentIndex
     */
    private void notifyCurrentChanged(int currentIndex) {
        this.currentIndex = currentIndex;
        handler.sendEmptyMessage(currentWhat);
    }

    /**
     * 停止播放
     */
    public void stop() {
        // Changes state only if the player is playing, so calling it while paused leaves playState
        // at 2.
        if (!CheckUtil.isEmpty(player)) {
            if (player.isPlaying()) {
                player.stop();
                playing = false;
                playState = 0;
            }
        }
    }

    /**
     * 暂停播放
     */
    public void pause() {
        if (!CheckUtil.isEmpty(player)) {
            if (player.isPlaying()) {
                player.pause();
                playing = false;
                playState = 2;
            }
        }
    }

    /**
     * 继续播放
     */
    public void resume() {
        // Starts the existing player without a null check. This needs a player that is paused or
        // prepared, for example after pause().
        player.start();
        playState = 1;
        playing = true;
        // 更新进度
        handler.sendEmptyMessage(progressWhat);
    }

    /**
     * 跳转到指定位置
     *
     * @param position 位置
     */
    public void seekTo(int position) {
        // Takes milliseconds; unlike seekToSeconds, this does not set pendingSeek.
        player.seekTo(position);
    }

    /**
     * 设置播放模式
     *
     * @param playMode 播放模式
     */
    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    /**
     * 获取播放状态
     *
     * @return 播放状态
     */
    public int getPlayState() {
        return this.playState;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    /**
     * 广播播放进度
     */
    private void broadcastProgress() {
        if (player != null) {
            if (playing) {
                // Both values are in milliseconds, as MediaPlayer reports them.
                long duration = (long) player.getDuration();
                long current = player.getCurrentPosition();
                Intent intent = new Intent();
                intent.setAction("action_update_progress");
                intent.putExtra("action_update_progress", current);
                intent.putExtra("action_update_duration", duration);
                sendBroadcast(intent);
                // Schedules itself every 500 ms while playing is true. Once playing turns false,
                // the next run sends nothing and does not reschedule, which ends the loop.
                handler.sendEmptyMessageDelayed(progressWhat, 500); // 每过半秒给UI线程发消息去更新进度
            }
        }
    }

    /**
     * Sent once after preparation and from broadcastState. It uses int extras, while the progress
     * broadcast uses long extras under the same duration key.
     */
    private void broadcastDuration() {
        if (player != null) {
            int duration = player.getDuration();
            int current = player.getCurrentPosition();
            Intent intent = new Intent();
            intent.setAction("action_update_duration");
            intent.putExtra("action_update_duration", duration);
            intent.putExtra("update_current_duration", current);
            sendBroadcast(intent);
        }
    }

    /**
     * Announces the index of the current track, taken from currentIndex at the moment the message
     * is handled.
     */
    private void broadcastCurrentMusic() {
        Intent it = new Intent();
        it.setAction("action_update_current_music");
        it.putExtra("action_update_current_music", currentIndex);
        sendBroadcast(it);
    }

    /**
     * 销毁
     */
    @Override
    public void onDestroy() {
        // Releases the player and clears the field, so the null checks in stop, pause and the
        // broadcasts skip it afterwards.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * 返回播放状态
     */
    public void broadcastState() {
        // Lets a newly bound client ask for the current index, duration and position again.
        broadcastCurrentMusic();
        broadcastDuration();
    }

    /**
     * 重设跳转位置(重设的位置为秒数)
     *
     * @param seek 待跳转的秒数
     */
    public void seekToSeconds(int seek) {
        if (player != null) {
            // Converts seconds to milliseconds (30 gives 30000) and seeks now. It also stores the
            // value as pendingSeek, so the next prepared track starts at that offset.
            seekMillis = (long) (seek * 1000);
            player.seekTo((int) seekMillis);
            pendingSeek = seekMillis;

        }
    }

    /**
     * Returns the shared static value, including one set through another instance.
     */
    public long getPendingSeek() {
        return pendingSeek;
    }

    public void setPendingSeek(long pendingSeek) {
        this.pendingSeek = pendingSeek;
    }

    /**
     * 返回当前播放数据源
     *
     * @return 数据源
     */
    public List<MusicUnitEntity> getUnits() {
        return units;
    }

    public void setUnits2(List<MusicUnitEntity> units) {
        this.units = units;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /**
     * 设置是否只循环播放被选中的音频
     *
     * @param selectedOnly 是否只循环播放被选中的音频
     */
    public void setSelectedOnly(boolean selectedOnly) {
        this.selectedOnly = selectedOnly;
    }

    public boolean isSelectedOnly() {
        return selectedOnly;
    }

    /**
     * 绑定对象
     */
    class ServiceBinder extends Binder implements IBinder {
        /**
         * Returns the running service itself, so in-process clients call its methods directly.
         */
        public UnitMusicService getService() {
            return UnitMusicService.this;
        }
    }
}
