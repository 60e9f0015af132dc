/*
 * Holds one unit of a book's audio (mp3 and lrc addresses, image, sequence, name and an is_free
 * flag) along with in-memory playback state. None of its fields carry table annotations, so
 * nothing here is written to the database. The entity can nest others of its own type through
 * unitxmls, data and list. The private state fields (selection, playing, playStatus, position,
 * duration and mode) can only be changed through their setters.
 */
package com.nordaza.code.model.musicentity;

import com.nordaza.code.base.BaseModel;

import java.util.List;

/**
 * Apart from is_free, which starts as "0", all public string fields start as "", so unread values
 * are empty rather than null.
 */
public class MusicUnitEntity extends BaseModel {

    //id
    public String id = "";
    //单元id
    public String unitId = "";
    //书籍id
    public String bookId = "";
    //MP3文件地址
    public String mp3 = "";
    //lrc文件地址
    public String lrc = "";
    //图片地址
    public String img_url = "";
    //序号
    public String sequence = "";

    public String mp3_name="";

    //歌词名称
    public String name = "";
    //是否为试听
    public String is_free = "0";

    /**
     * Both flags start false and are only changed through setSelect and setPlaying.
     */
    private boolean isSelect = false;
    private boolean isPlaying = false;

    /**
     * Starts at -1, unlike the other int fields, which start at 0.
     */
    private int playStatus=-1;

    //单元章节
    private List<MusicUnitEntity> unitxmls = null;

    //播放的当前位置
    private int currentMusic = 0;

    /**
     * Held as a long, separately from currentMusic, and 0 until set.
     */
    private long currentDuration = 0;

    //播放模式
    private int musicMode = 0;

    /**
     * Returns the same nested entity reference that was stored, or null if setData was never
     * called.
     */
    public MusicUnitEntity getData() {
        return data;
    }

    public void setData(MusicUnitEntity data) {
        this.data = data;
    }

    private MusicUnitEntity data=null;

    public List<MusicUnitEntity> getList() {
        return list;
    }

    public void setList(List<MusicUnitEntity> list) {
        this.list = list;
    }

    /**
     * Null until setList is called; getList returns this same list object, so changes made by a
     * caller show up in the entity.
     */
    private List<MusicUnitEntity> list=null;




    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMp3() {
        return mp3;
    }

    public void setMp3(String mp3) {
        this.mp3 = mp3;
    }

    public String getLrc() {
        return lrc;
    }

    public void setLrc(String lrc) {
        this.lrc = lrc;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public String getMp3_name() {
        return mp3_name;
    }

    public void setMp3_name(String mp3_name) {
        this.mp3_name = mp3_name;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public int getPlayStatus() {
        return playStatus;
    }

    public void setPlayStatus(int playStatus) {
        this.playStatus = playStatus;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    /**
     * Returns the stored list itself, which is null until setUnitxmls is called.
     */
    public List<MusicUnitEntity> getUnitxmls() {
        return unitxmls;
    }

    public void setUnitxmls(List<MusicUnitEntity> unitxmls) {
        this.unitxmls = unitxmls;
    }

    public int getCurrentMusic() {
        return currentMusic;
    }

    public void setCurrentMusic(int currentMusic) {
        this.currentMusic = currentMusic;
    }

    public long getCurrentDuration() {
        return currentDuration;
    }

    public void setCurrentDuration(long currentDuration) {
        this.currentDuration = currentDuration;
    }

    public int getMusicMode() {
        return musicMode;
    }

    public void setMusicMode(int musicMode) {
        this.musicMode = musicMode;
    }

    /**
     * Returns "0" unless set, because is_free has a non-empty default.
     */
    public String getIs_free() {
        return is_free;
    }

    public void setIs_free(String is_free) {
        this.is_free = is_free;
    }

}
