/*
 * Runs the voice-assistant chat screen. onCreate builds the views, loads the saved record into
 * mMsgs, asks for a session when none is held, and then starts text-to-speech. A typed or
 * recognised sentence is added as a row and sent through ChatManager.sendText. The reply comes
 * back through onSucceed to ChatManager.handleReply, which calls showRespMsg, onlyShowRespMsg or
 * handleGraphic here. Each of those ends in addMessage, which inserts any time row, saves the
 * whole list and scrolls to the bottom. The adapter shares mMsgs, so every change to the list is
 * followed by notifyDataSetChanged.
 */
package com.branoro.ac.meisdk.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.branoro.ac.meisdk.R;
import com.branoro.ac.meisdk.adapter.ChatListAdapter;
import com.branoro.ac.meisdk.common.BaseChatActivity;
import com.branoro.ac.meisdk.common.DataBase;
import com.branoro.ac.meisdk.model.ChatMsgModel;
import com.branoro.ac.meisdk.model.ResultModel;
import com.branoro.ac.meisdk.presenter.ChatManager;
import com.branoro.ac.meisdk.utils.RequestUtils;
import com.branoro.ac.meisdk.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The chat with the voice assistant. The user types (or, where the device offers speech input,
 * says) a sentence; it is shown, sent to the chat server, and the answer is shown and spoken.
 * Article answers show as cards that open in WebActivity. The record is kept per user.
 */
public class ChatActivityNew extends BaseChatActivity {

    /**
     * Request code for the speech recogniser; onActivityResult only acts on results that carry
     * this code.
     */
    private static final int REQUEST_SPEECH = 100;
    /** A time row is put before a message that comes this long after the one before it. */
    private static final long TIME_ROW_GAP_MS = 5 * 60 * 1000L;

    /**
     * This one list object is handed to ChatListAdapter. It is changed in place and never
     * replaced, so the adapter always shows its current contents.
     */
    private final List<ChatMsgModel> mMsgs = new ArrayList<>();
    private ChatListAdapter mAdapter;
    private ChatManager mChatManager;
    private ListView mListView;
    private EditText mInput;
    private TextToSpeech mTts;
    /**
     * Stays false until the asynchronous onInit reports SUCCESS; until then startSpeaking does
     * nothing.
     */
    private boolean mTtsReady;
    /**
     * Set by toNextPage when an article opens and cleared in resumeAction; while it is set,
     * answers are shown but not spoken.
     */
    private boolean mToNextPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_new);
        mChatManager = new ChatManager(this);
        // initView must run before loadData, because loadData uses the adapter and list view that
        // initView creates.
        initView();
        loadData();
        // Created with the application context; onInit may arrive later, so answers received
        // before then are not spoken.
        mTts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                mTtsReady = status == TextToSpeech.SUCCESS;
            }
        });
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_chat_title)).setText(R.string.voice_chat_title);
        findViewById(R.id.iv_chat_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mListView = (ListView) findViewById(R.id.lv_chat);
        mAdapter = new ChatListAdapter(this, mMsgs);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any row can be tapped; openArticle ignores rows without a URL, so in effect only
                // article cards open.
                openArticle(mMsgs.get(position));
            }
        });
        mInput = (EditText) findViewById(R.id.et_chat_input);
        mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's Send action sends the text; any other action returns false
                // and is left to the editor.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendInput();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.btn_chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendInput();
            }
        });
        findViewById(R.id.iv_chat_voice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When mayRequestMicrophone returns false, voice input is started later from
                // onRequestPermissionsResult if the permission is granted.
                if (mayRequestMicrophone()) {
                    startVoiceInput();
                }
            }
        });
    }

    @Override
    public void loadData() {
        // Clearing first means a repeated loadData does not add the record's rows twice.
        mMsgs.clear();
        mMsgs.addAll(ChatManager.loadChatRecord());
        if (mMsgs.isEmpty()) {
            // An empty record gets a greeting row through addMessage, so the greeting also gets a
            // time row and is saved.
            addMessage(new ChatMsgModel(ChatMsgModel.Type.RECEIVE, getString(R.string.voice_greeting)));
        } else {
            mAdapter.notifyDataSetChanged();
            mListView.setSelection(mMsgs.size() - 1);
        }
        // A held session is reused; setupWithUserInfo clears it when the user changes, so a new
        // user triggers this request.
        if (StringUtils.isEmpty(DataBase.getInstance().getSession())) {
            RequestUtils.request(this, ChatManager.PATH_SESSION);
        }
    }

    @Override
    protected void resumeAction() {
        mToNextPage = false;
    }

    private void sendInput() {
        String text = mInput.getText().toString().trim();
        // The text is trimmed first, so input made only of spaces counts as empty and is not sent.
        if (text.isEmpty()) {
            showToast(R.string.voice_input_empty);
            return;
        }
        mInput.setText("");
        sendText(text);
    }

    private void sendText(String text) {
        // The user's row is shown before the request goes out; if the request cannot be sent, an
        // error row follows without speech.
        addMessage(new ChatMsgModel(ChatMsgModel.Type.SEND_TEXT, text));
        if (!mChatManager.sendText(text)) {
            onlyShowRespMsg(getString(R.string.voice_network_error));
        }
    }

    /** Adds a row at the end, after a time row when the chat was quiet for a while, and keeps the record. */
    private void addMessage(ChatMsgModel msg) {
        if (needsTimeRow(msg)) {
            mMsgs.add(ChatMsgModel.timeRow(timeText(msg.getSendTime())));
        }
        mMsgs.add(msg);
        // The whole list is saved on every change, and ChatManager keeps only the last MAX_RECORD
        // rows of it.
        ChatManager.saveChatRecord(mMsgs);
        mAdapter.notifyDataSetChanged();
        mListView.setSelection(mMsgs.size() - 1);
    }

    private boolean needsTimeRow(ChatMsgModel msg) {
        if (mMsgs.isEmpty()) {
            return true;
        }
        Date now = parse(msg.getSendTime());
        Date last = parse(mMsgs.get(mMsgs.size() - 1).getSendTime());
        // A time row is added for the first row, for an unreadable time, or for a gap of at least
        // five minutes. For example, 10:00:00 then 10:05:00 is 300000 ms and gets a time row,
        // while 10:04:59 does not. Time rows carry their own sendTime, so the next gap is measured
        // from that row.
        return now == null || last == null || now.getTime() - last.getTime() >= TIME_ROW_GAP_MS;
    }

    private static Date parse(String time) {
        if (time == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(ChatMsgModel.TIME_FORMAT, Locale.getDefault()).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    private static String timeText(String sendTime) {
        Date d = parse(sendTime);
        // Time rows show the time to the minute; an unreadable time gives a row with empty text.
        return d == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(d);
    }

    private void openArticle(ChatMsgModel msg) {
        if (msg == null || StringUtils.isEmpty(msg.getUrl())) {
            return;
        }
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra(WebActivity.KEY_TITLE, msg.getTitle());
        intent.putExtra(WebActivity.KEY_ARG, msg.getUrl());
        startActivity(intent);
        // Stops any speech and mutes answers until resumeAction clears the flag.
        toNextPage();
    }

    private void startVoiceInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.voice_speak_now));
        try {
            // Devices without a speech recogniser throw ActivityNotFoundException, which is shown
            // as a toast.
            startActivityForResult(intent, REQUEST_SPEECH);
        } catch (ActivityNotFoundException e) {
            showToast(R.string.voice_not_available);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SPEECH && resultCode == RESULT_OK && data != null) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results != null && !results.isEmpty() && StringUtils.isNotEmpty(results.get(0))) {
                // Cancelled or empty results are ignored; the first result is the recogniser's
                // best match and is sent trimmed.
                sendText(results.get(0).trim());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts voice input only when the microphone request's first result is a grant.
        if (requestCode == REQUEST_MICROPHONE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startVoiceInput();
        }
    }

    @Override
    public void onSucceed(String url, ResultModel result) {
        super.onSucceed(url, result);
        // handleReply returns false for URLs that are not dialog requests, such as the session
        // request, and does nothing with them.
        mChatManager.handleReply(url, result);
    }

    @Override
    public void onFailure(String url, ResultModel resultModel) {
        // An expired session ("5002") is renewed by the base; the sentence is not resent.
        super.onFailure(url, resultModel);
        if (url.endsWith(ChatManager.PATH_DIALOG)) {
            // Only a failed dialog request adds a row; the server's message is preferred, and a
            // general text is used when it is empty.
            onlyShowRespMsg(StringUtils.isNotEmpty(resultModel.getMsg())
                    ? resultModel.getMsg() : getString(R.string.voice_reply_failed));
        }
    }

    @Override
    public void onError(String url, Exception ex) {
        super.onError(url, ex);
        if (url.endsWith(ChatManager.PATH_DIALOG)) {
            onlyShowRespMsg(getString(R.string.voice_network_error));
        }
    }

    @Override
    public void onlyShowRespMsg(String message) {
        addMessage(new ChatMsgModel(ChatMsgModel.Type.RECEIVE, message));
    }

    @Override
    public void showRespMsg(String message) {
        onlyShowRespMsg(message);
        startSpeaking(message);
    }

    @Override
    public void startSpeaking(String text) {
        if (mTts != null && mTtsReady && !mToNextPage && StringUtils.isNotEmpty(text)) {
            // QUEUE_FLUSH drops any speech still playing, so only the newest answer is heard.
            mTts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "chat");
        }
    }

    @Override
    public void handleGraphic(JSONObject jsonObject) {
        addMessage(ChatManager.toGraphicMsg(jsonObject));
    }

    /** The user leaves the chat for a linked page: the assistant stops speaking. */
    public void toNextPage() {
        mToNextPage = true;
        if (mTts != null) {
            mTts.stop();
        }
    }

    @Override
    protected void onDestroy() {
        if (mTts != null) {
            // Releases the speech engine; setting the field to null makes later startSpeaking
            // calls do nothing.
            mTts.shutdown();
            mTts = null;
        }
        super.onDestroy();
    }
}
