package com.nordaza.code.model.entity;

import com.nordaza.code.base.BaseModel;

/**
 * One banner: url is the picture shown, location the page it opens, activityId the campaign it
 * belongs to, share what sharing that page posts. Handed to BannerWebActivity as the
 * "banner_share_info" extra.
 */
public class BannerEntity extends BaseModel {
    /**
     * The fields are private with no setters, so only the reply parser fills them.
     */
    private String url = "";
    private String location = "";
    private String activityId = "";
    /**
     * share is a ListenShareEntity, and every BaseModel is Serializable. That lets the banner go
     * into an extra, but any field type added here must be Serializable too.
     */
    public ListenShareEntity share = null;

    public String getUrl() {
        return url;
    }

    public String getLocation() {
        return location;
    }

    public String getActivityId() {
        return activityId;
    }

    /**
     * The share card of a page: title, subtitle and image shown, location the link shared, name
     * the site credited.
     */
    public static class ShareInfo extends BaseModel {
        private String title = "";
        private String subtitle = "";
        private String image = "";
        private String location = "";
        private String name = "";

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getImage() {
            return image;
        }

        public String getLocation() {
            return location;
        }

        /**
         * The shared link can be swapped before sharing; the other card fields are read-only.
         */
        public void setLocation(String location) {
            this.location = location;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Reply of share/shareinfo for a resource (book, unit, music, video): an empty data.id means the
     * resource has nothing to share. type and relateId are reported back after a share.
     */
    public static class ListenShareEntity extends ShareInfo {
        /**
         * Only id is public here; type and relateId are read through their getters.
         */
        public String id = "";
        private String type = "";
        private String relateId = "";

        /**
         * The share fields are read from data; the outer object is the envelope.
         */
        public ListenShareEntity data = null;

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getRelateId() {
            return relateId;
        }
    }

    /**
     * Reply of share/shareinfo for the teacher portal and web pages; url is the page link with the
     * share parameters added.
     */
    public static class TeacherShare extends ShareInfo {
        private String url = "";

        /**
         * Unlike ListenShareEntity, data here is private and is read through getData.
         */
        private TeacherShare data = null;

        public TeacherShare getData() {
            return data;
        }

        public String getUrl() {
            return url;
        }

        /**
         * This lets the caller replace the link, for example once the share parameters are added.
         */
        public void setUrl(String url) {
            this.url = url;
        }
    }
}
