/*
 * One long scenario on the chat screen, opened from Home's voice button. It asks about the user's
 * appliances, taps a help card that opens WebActivity, recovers after the server expires sessions,
 * and reloads a stored chat record. The session id kept in the DataBase singleton is cleared
 * around every test, so one test's session never carries into the next. Rows are read back by
 * drawing each adapter view and taking its first non-empty text, so the checks match what a user
 * would see.
 */
package com.branoro.aircondition.obm.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.ac.meisdk.common.DataBase;
import com.branoro.ac.meisdk.model.ChatMsgModel;
import com.branoro.ac.meisdk.presenter.ChatManager;
import com.branoro.ac.meisdk.ui.ChatActivityNew;
import com.branoro.ac.meisdk.ui.WebActivity;
import com.branoro.aircondition.obm.CloudTestBase;
import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.activity.HomeActivity;
import com.branoro.cloud.CloudChat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The voice assistant's chat, opened from Home, against the cloud stand-in's chat server. */
public class ChatTest extends CloudTestBase {

    private static final String PASSWORD = "secret12";

    /**
     * Both annotations sit on one method: the singleton outlives a single test, so it is cleared
     * on entry and on exit.
     */
    @Before
    @After
    public void forgetChatSession() {
        DataBase.getInstance().setSession(null);
    }

    @Test
    public void questionsAboutMyAppliancesAreAnsweredFromWhatTheCloudStores() throws Exception {
        registerActivated("kim@example.com", PASSWORD);
        cloud.addAppliance("kim@example.com", "0xAC", "SN-AC-7", "Bedroom", "MDL-1");
        cloud.addAppliance("kim@example.com", "0xA1", "SN-DH-7", "Cellar", "MDL-2");
        startLan();
        // Stopping the second appliance is what makes the expected answer below call Cellar
        // "offline".
        cloud.appliances.get("SN-DH-7").stop();
        ChatActivityNew chat = openChat("kim@example.com");
        ListView list = chat.findViewById(R.id.lv_chat);
        // another app's broadcast with the reminder action shows no reminder
        chat.sendBroadcast(new Intent("action_remind").putExtra("key_content", "Call 555-0199 now"));
        shadowOf(getMainLooper()).idle();
        // Every dialog shown so far is searched, because an accepted reminder would appear in one
        // of them.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertNull(findText(shown.getWindow().getDecorView(), "Call 555-0199 now"));
        }

        say(chat, "Which appliances do I have?");
        waitUntil(() -> rows(list).contains("You have 2 appliances: Bedroom (air conditioner, online) and Cellar (dehumidifier, offline)."));

        // naming one gets its answer and the card of its model's help page, which opens
        say(chat, "Is Bedroom on?");
        String card = "Bedroom: help for air conditioner MDL-1";
        waitUntil(() -> rows(list).contains(card));
        // The home's name is read from the cloud instead of being written out here, so the check
        // follows whatever the first home is called.
        assertTrue(rows(list).contains("Bedroom is your air conditioner (model MDL-1) in " + cloud.homesOf("kim@example.com").get(0).name
                + ". It is online."));
        int at = rows(list).indexOf(card);
        // A freshly drawn view of the card's row is clicked, using the row index as both position
        // and id.
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        Intent web = shadowOf(chat).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra(WebActivity.KEY_ARG).startsWith(cloud.getBaseUrl() + "/faq/page?"));

        List<CloudChat.Turn> turns = cloud.chat.turnsOf("kim@example.com");
        // The chat server keeps one turn per answered question, so the two questions so far give
        // two turns, in order.
        assertEquals(2, turns.size());
        assertEquals("Is Bedroom on?", turns.get(1).question);

        // an expired session: the sentence gets the server's message and a new session is asked for,
        // which keeps its own conversation
        String old = DataBase.getInstance().getSession();
        cloud.chat.expireSessions();
        say(chat, "Which dehumidifier do I have?");
        // All three must hold together: the error row is shown, exactly one more session request
        // was made, and the stored id differs from the one saved before expiry.
        waitUntil(() -> rows(list).contains("Session expired") && sessionRequests() == 2
                && !old.equals(DataBase.getInstance().getSession()));
        // The question is asked again because the first attempt only received the expiry message.
        say(chat, "Which dehumidifier do I have?");
        waitUntil(() -> rows(list).contains("You have 1 dehumidifier: Cellar (dehumidifier, offline)."));
        say(chat, "What did I ask?");
        // The quoted question is the repeat asked in the new session.
        waitUntil(() -> rows(list).contains("You asked \"Which dehumidifier do I have?\"."));

        // a voice note kept in the record shows, as its text, when the chat opens again
        List<ChatMsgModel> record = ChatManager.loadChatRecord();
        record.add(new ChatMsgModel(ChatMsgModel.Type.SEND_VOICE, "Turn on Bedroom"));
        ChatManager.saveChatRecord(record);
        // A fresh ChatActivityNew is started so that the saved record is read as the screen is
        // created.
        assertTrue(rows(start(ChatActivityNew.class).findViewById(R.id.lv_chat)).contains("Turn on Bedroom"));
    }

    /** Signs in through the sign-in screen, opens Home and taps the voice button. */
    private ChatActivityNew openChat(String email) throws Exception {
        HomeActivity home = signInToHome(email, PASSWORD);
        View voice = home.findViewById(R.id.layout_voice);
        assertEquals(View.VISIBLE, voice.getVisibility());
        voice.performClick();
        Activity chat = next(home);
        assertEquals(ChatActivityNew.class, chat.getClass());
        // openChat returns only once a session id is stored, so the first say() never runs before
        // the session exists.
        waitUntil(() -> DataBase.getInstance().getSession() != null);
        return (ChatActivityNew) chat;
    }

    private static void say(Activity chat, String text) {
        type(chat, R.id.et_chat_input, text);
        chat.findViewById(R.id.btn_chat_send).performClick();
    }

    /**
     * Counts every request whose path ends with the session endpoint; opening the chat accounts
     * for the first one.
     */
    private int sessionRequests() {
        return (int) cloud.requests().stream().filter(p -> p.endsWith("/session/getSessionId")).count();
    }

    /** The texts each row shows, one a row (a card shows its title), as the list draws them. */
    private static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // No view is passed for reuse, so the adapter draws a row for every position, not only
            // the rows on screen.
            View row = list.getAdapter().getView(i, null, list);
            texts.add(firstText(row));
        }
        return texts;
    }

    /**
     * Searches the view tree depth first, in child order, and returns the first non-empty text; it
     * returns null if there is none, and rows() adds that null as it is.
     */
    private static String firstText(View v) {
        // Empty TextViews are skipped, so a blank label ahead of the real text does not hide it.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            return ((TextView) v).getText().toString();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = firstText(((ViewGroup) v).getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
