package com.branoro.ac.oversea.beans;

/**
 * Server message pushed to the app (SDK event 4103). The message text is ';'-separated; its third
 * part is the JSON of {@link Content}.
 */
public class Message {

    private String message;
    private Content content;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "Message{message='" + message + "', content=" + content + "}";
    }

    public static class Content {

        private String tips;

        public Content() {
        }

        public String getTips() {
            return tips;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }

        @Override
        public String toString() {
            return "Content{tips='" + tips + "'}";
        }
    }
}
