/*
 * Holds a touch-reading book parsed from JSON text: its descriptive fields, a table of contents in
 * catagroy, and one PageListBean per page with its image name, mp3 entry and timed tracks.
 * loadReadBook reads the text through TouchReadActivity.readTextFile and turns it into a model
 * with ModelParser. getMp3BeanList then derives a playlist with one Mp3Bean per page, in page
 * order, scaling the stored times by 1000. Pages without audio get a placeholder entry in that
 * playlist. The playlist is cached in mp3BeanList, so it is built once per model, and
 * getMp3BeanLists returns it without building.
 */
package com.nordaza.code.model.model;

import com.nordaza.code.activity.touchread.Mp3NameFormatter;
import com.nordaza.code.activity.touchread.TouchReadActivity;
import com.nordaza.code.base.BaseModel;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.Log;
import com.nordaza.code.util.ModelParser;

import java.util.ArrayList;
import java.util.List;

public class TouchBookModel extends BaseModel {

    private String id;
    private String title;
    private String grade;
    private String download_url;
    private String edition;
    private String mp3_path_root;
    private String img_path_root;
    private String cover_img;
    private String subject;
    private List<CatagroyBean> catagroy;
    private List<PageListBean> page_list;
    /**
     * Cache filled lazily by getMp3BeanList; it starts empty and is public, so other code can read
     * or change it directly. Entry i belongs to page_list entry i.
     */
    public List<PageListBean.Mp3Bean> mp3BeanList=new ArrayList<>();

    /**
     * ifOff and bookId are passed straight to readTextFile. Any exception, from reading or from
     * parsing, is printed and null is returned, so callers must check for null.
     */
    public static TouchBookModel loadReadBook(boolean ifOff, String bookId) {
        TouchBookModel model =null;
        try {
            String json=TouchReadActivity.readTextFile(ifOff,bookId);
            model = (TouchBookModel) ModelParser.parseModel(json, TouchBookModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * Returns the cache as it is; before getMp3BeanList has run, this is the empty list.
     */
    public List<PageListBean.Mp3Bean> getMp3BeanLists(){
        return mp3BeanList;
    }

    /**
     * Builds only when the cache is empty and page_list is not; otherwise the cached list is
     * returned and mp3RootPath is ignored. A later call with a different root therefore gives back
     * the paths from the first build. If page_list is empty, the returned list stays empty.
     */
    public List<PageListBean.Mp3Bean> getMp3BeanList(String mp3RootPath){
        if(CheckUtil.isEmpty(mp3BeanList)){
            if(!CheckUtil.isEmpty(getPage_list())){
                mp3BeanList.clear();
                for(PageListBean pageBean:getPage_list()){
                    // One bean is added per page whether or not the page has audio, so playlist
                    // positions stay aligned with page indexes.
                    PageListBean.Mp3Bean mp3Bean=new PageListBean.Mp3Bean();
                    if(CheckUtil.isEmpty(pageBean.getMp3())||CheckUtil.isEmpty(pageBean.getMp3().getName())){
                        // pages without audio get a short silent placeholder track
                        mp3Bean.setName(KutingshuoLibrary.getInstance().getHomeDir()+"empty.mp3");
                        // Placeholder timing: duration and seekend are both 1.5*1000 = 1500 and
                        // seekto is 0, so the seek range spans the whole placeholder length.
                        mp3Bean.setDuration(1.5*1000);
                        mp3Bean.setSeekto(0);
                        mp3Bean.setSeekend(1.5*1000);
                    }else {
                        // The stored mp3 name is passed through Mp3NameFormatter.encodeFileName
                        // and appended to mp3RootPath with no separator inserted between them.
                        mp3Bean.setName(mp3RootPath + Mp3NameFormatter.encodeFileName(pageBean.getMp3().getName()));
                        // Times from the JSON are scaled by 1000, so a duration of 12.5 becomes
                        // 12500.
                        mp3Bean.setDuration(pageBean.getMp3().getDuration() * 1000);
                        if (!CheckUtil.isEmpty(pageBean.getTracks())) {
                            // The range runs from the first track's start_time to the last track's
                            // end_time, taking the tracks as stored without sorting. For example,
                            // tracks starting at "2.0" and ending at "8.5" give seekto 2000 and
                            // seekend 8500. Double.parseDouble throws on a null or non-numeric
                            // time, and that exception is not caught here.
                            mp3Bean.setSeekto(Double.parseDouble(pageBean.getTracks().get(0).getStart_time()) * 1000);
                            mp3Bean.setSeekend(Double.parseDouble(pageBean.getTracks().get(pageBean.getTracks().size() - 1).getEnd_time()) * 1000);
                        } else {
                            // A page that has audio but no tracks gets 0 for both seekto and
                            // seekend, unlike the placeholder, whose seekend equals its duration.
                            mp3Bean.setSeekto(0);
                            mp3Bean.setSeekend(0);
                        }
                    }
                    Log.d("getMp3BeanList:::" + mp3Bean.getName() + mp3Bean.getDuration());
                    mp3BeanList.add(mp3Bean);
                }
            }
        }
        return mp3BeanList;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public String getEdition() {
        return edition;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public String getMp3_path_root() {
        return mp3_path_root;
    }

    public void setMp3_path_root(String mp3_path_root) {
        this.mp3_path_root = mp3_path_root;
    }

    public String getImg_path_root() {
        return img_path_root;
    }

    public void setImg_path_root(String img_path_root) {
        this.img_path_root = img_path_root;
    }

    public String getCover_img() {
        return cover_img;
    }

    public void setCover_img(String cover_img) {
        this.cover_img = cover_img;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public List<CatagroyBean> getCatagroy() {
        return catagroy;
    }

    public void setCatagroy(List<CatagroyBean> catagroy) {
        this.catagroy = catagroy;
    }

    public List<PageListBean> getPage_list() {
        return page_list;
    }

    public void setPage_list(List<PageListBean> page_list) {
        this.page_list = page_list;
    }

    /**
     * Returns "" when page_list is empty. Otherwise index must lie inside page_list and that page
     * must have an mp3 entry, or the call throws. Unlike getMp3BeanList, the name comes back raw,
     * without the root path or encodeFileName.
     */
    public String getMp3Name(int index) {
        return CheckUtil.isEmpty(page_list) ? "" : page_list.get(index).getMp3().getName();
    }

    /**
     * Same guard as getMp3Name: "" for an empty page_list, otherwise index must be within range.
     */
    public String getImgName(int index) {
        return CheckUtil.isEmpty(page_list) ? "" : page_list.get(index).getImg_name();
    }

    /**
     * One table-of-contents entry from the catagroy list; every value is kept as a string exactly
     * as parsed.
     */
    public static class CatagroyBean {

        private String unit_name;
        private String page;
        private String unit_num;
        private String class_name;
        /**
         * Stored as a string; nothing in this file converts or reads it.
         */
        private String page_list_index;
        private String class_num;

        public String getUnit_name() {
            return unit_name;
        }

        public void setUnit_name(String unit_name) {
            this.unit_name = unit_name;
        }

        public String getUnit_num() {
            return unit_num;
        }

        public void setUnit_num(String unit_num) {
            this.unit_num = unit_num;
        }

        public String getClass_name() {
            return class_name;
        }

        public void setClass_name(String class_name) {
            this.class_name = class_name;
        }

        public String getPage_list_index() {
            return page_list_index;
        }

        public void setPage_list_index(String page_list_index) {
            this.page_list_index = page_list_index;
        }

        public String getClass_num() {
            return class_num;
        }

        public void setClass_num(String class_num) {
            this.class_num = class_num;
        }

        public String getPage() {
            return page;
        }

        public void setPage(String page) {
            this.page = page;
        }

    }

    /**
     * One page of the book; getMp3BeanList reads its mp3 and tracks to build that page's playlist
     * entry.
     */
    public static class PageListBean {

        private String unit_name;
        private String unit_num;
        /**
         * When this is absent or has an empty name, getMp3BeanList uses the placeholder for the
         * page, while getMp3Name would fail on a missing entry.
         */
        private Mp3Bean mp3;
        private String page_index;
        private String class_name;
        private String img_name;
        private String page;
        private String class_num;
        /**
         * Ordered timed segments of the page; only the first and last entries feed the page's seek
         * range.
         */
        private List<TracksBean> tracks;

        public String getUnit_name() {
            return unit_name;
        }

        public void setUnit_name(String unit_name) {
            this.unit_name = unit_name;
        }

        public String getUnit_num() {
            return unit_num;
        }

        public void setUnit_num(String unit_num) {
            this.unit_num = unit_num;
        }

        public Mp3Bean getMp3() {
            return mp3;
        }

        public void setMp3(Mp3Bean mp3) {
            this.mp3 = mp3;
        }

        public String getPage_index() {
            return page_index;
        }

        public void setPage_index(String page_index) {
            this.page_index = page_index;
        }

        public String getClass_name() {
            return class_name;
        }

        public void setClass_name(String class_name) {
            this.class_name = class_name;
        }

        public String getImg_name() {
            return img_name;
        }

        public void setImg_name(String img_name) {
            this.img_name = img_name;
        }

        public String getPage() {
            return page;
        }

        public void setPage(String page) {
            this.page = page;
        }

        public String getClass_num() {
            return class_num;
        }

        public void setClass_num(String class_num) {
            this.class_num = class_num;
        }

        public List<TracksBean> getTracks() {
            return tracks;
        }

        public void setTracks(List<TracksBean> tracks) {
            this.tracks = tracks;
        }

        /**
         * Serves two roles. Inside a page it holds the parsed name and duration; in mp3BeanList it
         * holds a full file path, a duration scaled by 1000, and a seek range on the same scale.
         */
        public static class Mp3Bean {

            private double duration;
            private String name;
            /**
             * seekto and seekend are public, and in this file only getMp3BeanList sets them.
             */
            public double seekto;
            public double seekend;

            public double getSeekto() {
                return seekto;
            }

            public void setSeekto(double seekto) {
                this.seekto = seekto;
            }

            public double getSeekend() {
                return seekend;
            }

            public void setSeekend(double seekend) {
                this.seekend = seekend;
            }

            public double getDuration() {
                return duration;
            }

            public void setDuration(double duration) {
                this.duration = duration;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }

        /**
         * One timed segment of a page. start_time and end_time are strings that getMp3BeanList
         * parses as numbers; choose starts false and is not read in this file.
         */
        public static class TracksBean {
            private boolean choose = false;
            private String track_id;
            private String down;
            private String right;
            private String end_time;
            private String text;
            private String start_time;
            private String translate;
            private String up;
            private String left;

            public boolean isChoose() {
                return choose;
            }

            public void setChoose(boolean choose) {
                this.choose = choose;
            }

            public String getTrack_id() {
                return track_id;
            }

            public void setTrack_id(String track_id) {
                this.track_id = track_id;
            }

            public String getDown() {
                return down;
            }

            public void setDown(String down) {
                this.down = down;
            }

            public String getRight() {
                return right;
            }

            public void setRight(String right) {
                this.right = right;
            }

            public String getEnd_time() {
                return end_time;
            }

            public void setEnd_time(String end_time) {
                this.end_time = end_time;
            }

            public String getText() {
                return text;
            }

            public void setText(String text) {
                this.text = text;
            }

            public String getStart_time() {
                return start_time;
            }

            public void setStart_time(String start_time) {
                this.start_time = start_time;
            }

            public String getTranslate() {
                return translate;
            }

            public void setTranslate(String translate) {
                this.translate = translate;
            }

            public String getUp() {
                return up;
            }

            public void setUp(String up) {
                this.up = up;
            }

            public String getLeft() {
                return left;
            }

            public void setLeft(String left) {
                this.left = left;
            }
        }
    }
}
