package com.branoro.ac.oversea.beans;

/**
 * Server message pushed to the app (SDK event 4103). The message text is ';'-separated; its third
 * part is the JSON of {@link Content}.
 */
public class Message {

    private String id;
    private String title;
    private String message;
    private String time;
    private Content content;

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

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "Message{id='" + id + "', title='" + title + "', message='" + message + "', content=" + content + "}";
    }

    public static class Content {

        private String tips;
        private String applianceId;
        private String type;

        public Content() {
        }

        public String getTips() {
            return tips;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }

        public String getApplianceId() {
            return applianceId;
        }

        public void setApplianceId(String applianceId) {
            this.applianceId = applianceId;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return "Content{tips='" + tips + "', applianceId='" + applianceId + "', type='" + type + "'}";
        }
    }
}
