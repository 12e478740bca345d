package com.branoro.ac.meisdk.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One row of the chat: a text the assistant sent (RECEIVE) or the user sent (SEND_TEXT), a voice
 * note (SEND_VOICE), an article with a small or big image (SMALL_IMG, BIG_IMG) or a time row
 * (TIME). sendTime is "yyyy-MM-dd HH:mm:ss".
 */
public class ChatMsgModel {

    public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public enum Type {
        RECEIVE, SEND_TEXT, SEND_VOICE, SMALL_IMG, BIG_IMG, TIME
    }

    private Type type;
    private String msg;
    private String image;
    private String title;
    private String content;
    private String url;
    private String sendTime;
    private String showTime;

    public ChatMsgModel() {
    }

    public ChatMsgModel(Type type, String msg) {
        this.type = type;
        this.msg = msg;
        this.sendTime = now();
    }

    public static String now() {
        return new SimpleDateFormat(TIME_FORMAT, Locale.getDefault()).format(new Date());
    }

    /** A time row showing the given text. */
    public static ChatMsgModel timeRow(String showTime) {
        ChatMsgModel m = new ChatMsgModel(Type.TIME, null);
        m.showTime = showTime;
        return m;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getShowTime() {
        return showTime;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }
}
