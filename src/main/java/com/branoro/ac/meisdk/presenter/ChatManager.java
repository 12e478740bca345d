package com.branoro.ac.meisdk.presenter;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.branoro.ac.meisdk.common.BaseChatActivity;
import com.branoro.ac.meisdk.common.DataBase;
import com.branoro.ac.meisdk.model.ChatMsgModel;
import com.branoro.ac.meisdk.model.ResultModel;
import com.branoro.ac.meisdk.utils.RequestUtils;
import com.branoro.ac.meisdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat's presenter. It sends what the user says to the chat server and hands the answer to
 * the chat screen: a text to show and speak (showRespMsg), a text only to show (onlyShowRespMsg,
 * "silent": true) and an article card (handleGraphic). It also keeps each user's chat record on
 * the device (the last MAX_RECORD rows).
 *
 * Answer of PATH_DIALOG: result = {"text": "...", "silent": false,
 * "graphic": {"title", "content", "image", "url", "size": "big"|"small"}}.
 */
public class ChatManager {

    public static final String PATH_SESSION = "/v1/plugin2base/session/getSessionId";
    public static final String PATH_DIALOG = "/v1/plugin2base/dialog/text";

    static final int MAX_RECORD = 200;
    private static final String PREFS = "meisdk_chat_record";

    private final BaseChatActivity mView;

    public ChatManager(BaseChatActivity view) {
        this.mView = view;
    }

    /** Sends the user's words; false when the request could not be sent. */
    public boolean sendText(String text) {
        org.json.JSONObject params = new org.json.JSONObject();
        try {
            params.put("text", text);
        } catch (org.json.JSONException e) {
            return false;
        }
        return RequestUtils.request(mView, PATH_DIALOG, params);
    }

    /** Hands a chat server answer to the screen; false when the reply is not a dialog answer. */
    public boolean handleReply(String url, ResultModel result) {
        if (url == null || !url.endsWith(PATH_DIALOG)) {
            return false;
        }
        String json = result.getResultObj().getResult();
        if (StringUtils.isEmpty(json)) {
            return true;
        }
        JSONObject answer;
        try {
            answer = JSON.parseObject(json);
        } catch (Exception e) {
            // A plain text result is the answer itself.
            mView.showRespMsg(json);
            return true;
        }
        if (answer == null) {
            return true;
        }
        String text = answer.getString("text");
        if (StringUtils.isNotEmpty(text)) {
            if (answer.getBooleanValue("silent")) {
                mView.onlyShowRespMsg(text);
            } else {
                mView.showRespMsg(text);
            }
        }
        JSONObject graphic = answer.getJSONObject("graphic");
        if (graphic != null) {
            mView.handleGraphic(graphic);
        }
        return true;
    }

    /** The article card of a graphic answer. */
    public static ChatMsgModel toGraphicMsg(JSONObject graphic) {
        ChatMsgModel m = new ChatMsgModel("big".equalsIgnoreCase(graphic.getString("size"))
                ? ChatMsgModel.Type.BIG_IMG : ChatMsgModel.Type.SMALL_IMG, null);
        m.setTitle(graphic.getString("title"));
        m.setContent(graphic.getString("content"));
        m.setImage(graphic.getString("image"));
        m.setUrl(graphic.getString("url"));
        if (StringUtils.isNotEmpty(graphic.getString("sendTime"))) {
            m.setSendTime(graphic.getString("sendTime"));
        }
        return m;
    }

    /** Keeps the current user's chat record (the last MAX_RECORD rows). */
    public static void saveChatRecord(List<ChatMsgModel> msgs) {
        SharedPreferences sp = prefs();
        if (sp == null || msgs == null) {
            return;
        }
        List<ChatMsgModel> keep = msgs.size() > MAX_RECORD
                ? new ArrayList<>(msgs.subList(msgs.size() - MAX_RECORD, msgs.size()))
                : new ArrayList<>(msgs);
        sp.edit().putString(recordKey(), JSON.toJSONString(keep)).apply();
    }

    /** The current user's chat record, oldest first (empty when there is none). */
    public static List<ChatMsgModel> loadChatRecord() {
        SharedPreferences sp = prefs();
        List<ChatMsgModel> list = new ArrayList<>();
        if (sp == null) {
            return list;
        }
        String json = sp.getString(recordKey(), null);
        if (StringUtils.isNotEmpty(json)) {
            try {
                List<ChatMsgModel> saved = JSON.parseArray(json, ChatMsgModel.class);
                if (saved != null) {
                    list.addAll(saved);
                }
            } catch (Exception e) {
                sp.edit().remove(recordKey()).apply();
            }
        }
        return list;
    }

    private static String recordKey() {
        String user = DataBase.getInstance().getUserId();
        return "record_" + (user == null ? "" : user);
    }

    private static SharedPreferences prefs() {
        Context ctx = DataBase.getInstance().getContext();
        return ctx == null ? null : ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
