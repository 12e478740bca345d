/*
 * Backs a chat list by turning each ChatMsgModel in a shared list into one of five row kinds:
 * received text, sent text (also used for voice notes), small image card, big image card with a
 * month/day label, and a plain time divider. getItemViewType picks the row kind, getView inflates
 * or recycles the matching layout and binds its holder, and getViewTypeCount keeps ListView's
 * recycled views of different kinds apart. Long-pressing a text bubble opens a popup with copy and
 * delete. Delete asks for confirmation, then removes the message from the same list the adapter
 * reads, saves that list through ChatManager and refreshes the rows.
 */
package com.branoro.ac.meisdk.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.luseen.autolinklibrary.AutoLinkMode;
import com.luseen.autolinklibrary.AutoLinkOnClickListener;
import com.luseen.autolinklibrary.AutoLinkTextView;
import com.branoro.ac.meisdk.R;
import com.branoro.ac.meisdk.common.DataBase;
import com.branoro.ac.meisdk.model.ChatMsgModel;
import com.branoro.ac.meisdk.presenter.ChatManager;
import com.branoro.ac.meisdk.ui.ChatActivityNew;
import com.branoro.ac.meisdk.ui.WebActivity;
import com.branoro.ac.meisdk.utils.GlideRoundTransform;
import com.branoro.ac.meisdk.utils.StringUtils;
import com.branoro.ac.meisdk.views.AlertCenterDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("unused")
public class ChatListAdapter extends BaseAdapter {
    /**
     * Matches http, ftp or https links whose host is either a dotted name ending in a 2 to 6
     * letter suffix or a four-part dotted number form, followed by optional port digits and an
     * optional path; text bubbles use it as their custom auto-link pattern.
     */
    private static final String URL_PATTERN = "((http|ftp|https)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?";
    /**
     * The adapter stores the caller's list object itself, so the delete dialog's removal also
     * changes the caller's list, and every position used here indexes into it.
     */
    List<ChatMsgModel> mChatMsgs;
    private Context mContext;
    LayoutInflater mInflater;
    Resources mResources;

    /**
     * The inflater and resources come from the same context, so avatar sizes and popup dimensions
     * resolve against it.
     */
    public ChatListAdapter(Context mContext, List<ChatMsgModel> mChatMsgs) {

        this.mInflater = LayoutInflater.from(mContext);
        this.mChatMsgs = mChatMsgs;
        mResources = mContext.getResources();
        this.mContext = mContext;


    }

    @Override
    public Object getItem(int position) {

        return this.mChatMsgs.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Row ids are just positions, so a message's id changes when an earlier message is
        // deleted.
        return position;
    }

    @Override
    public int getCount() {

        return mChatMsgs.size();
    }

    /**
     * Builds a row in two phases: first get a holder, either by inflating the layout for the row's
     * view type and caching its views in the tag, or by reading the tag back from a recycled view;
     * then bind the current message. The cast on reuse holds because ListView only hands back a
     * convertView made for the same view type. For the time-divider type the tag is the TextView
     * itself rather than a holder object.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        ViewHolderSmall smallHolder = null;
        ViewHolderBig bigHolder = null;
        TextView bigTime = null;
        final ChatMsgModel entity = this.mChatMsgs.get(position);
        int itemType = getItemViewType(position);
        if (convertView == null) {

            if (itemType == 0) { // receive one msg
                // 收到的消息
                convertView = this.mInflater.inflate(R.layout.item_receive_msg, parent, false);
                holder = new ViewHolder();
                holder.msg = (AutoLinkTextView) convertView.findViewById(R.id.tv_re_text);
                holder.msg.addAutoLinkMode(AutoLinkMode.MODE_CUSTOM);
                holder.msg.setCustomRegex(URL_PATTERN);
                holder.msg.setCustomModeColor(ContextCompat.getColor(mContext, R.color.colorAccent));
                holder.msg.enableUnderLine();
                holder.photo = (ImageView) convertView.findViewById(R.id.iv_re_photo);
                // The received-row avatar is a fixed drawable, rounded using the height_45dp
                // dimension in pixels, and loaded only at inflation, so recycled rows keep it
                // without reloading.
                Glide.with(mContext).load(R.drawable.air_photo_miri).transform(new GlideRoundTransform(mContext, mResources.getDimensionPixelOffset(R.dimen.height_45dp))).into(holder.photo);
                convertView.setTag(holder);
            } else if (itemType == 1) {

                convertView = this.mInflater.inflate(R.layout.item_send_msg, parent, false);
                holder = new ViewHolder();
                holder.msg = (AutoLinkTextView) convertView.findViewById(R.id.tv_send_txt);
                holder.msg.addAutoLinkMode(AutoLinkMode.MODE_CUSTOM);
                holder.msg.setCustomRegex(URL_PATTERN);
                holder.msg.setCustomModeColor(ContextCompat.getColor(mContext, R.color.colorAccent));
                holder.msg.enableUnderLine();
                holder.photo = (ImageView) convertView.findViewById(R.id.iv_send_photo);
                // Sent rows use the stored user's picture URL only when user info exists and the
                // URL is non-empty, otherwise the default drawable; since this runs only on
                // inflation, a recycled sent row keeps whichever avatar it first received.
                if (DataBase.getInstance().getUserInfo() != null && StringUtils.isNotEmpty(DataBase.getInstance().getUserInfo().getUserPicUrl())) {
                    Glide.with(mContext).load(DataBase.getInstance().getUserInfo().getUserPicUrl()).transform(new GlideRoundTransform(mContext, mResources.getDimensionPixelOffset(R.dimen.height_45dp))).into(holder.photo);
                } else {
                    Glide.with(mContext).load(R.drawable.air_photo).transform(new GlideRoundTransform(mContext, mResources.getDimensionPixelOffset(R.dimen.height_45dp))).into(holder.photo);
                }
                convertView.setTag(holder);

            } else if (itemType == 3) {
                // small image
                convertView = this.mInflater.inflate(R.layout.item_small_img_msg, parent, false);
                smallHolder = new ViewHolderSmall();
                smallHolder.photo = (ImageView) convertView.findViewById(R.id.tv_small_img_imgView);
                smallHolder.title = (TextView) convertView.findViewById(R.id.tv_small_msg_text);
                convertView.setTag(smallHolder);

            } else if (itemType == 4) {
                // big image
                convertView = this.mInflater.inflate(R.layout.item_big_img_msg, parent, false);
                bigHolder = new ViewHolderBig();
                bigHolder.photo = (ImageView) convertView.findViewById(R.id.tv_big_img_imgView);
                bigHolder.title = (TextView) convertView.findViewById(R.id.tv_big_img_title);
                bigHolder.articleTime = (TextView) convertView.findViewById(R.id.tv_big_img_time);
                bigHolder.content = (TextView) convertView.findViewById(R.id.tv_big_img_textHint);
                convertView.setTag(bigHolder);

            } else if (itemType == 5) {

                convertView = this.mInflater.inflate(R.layout.item_msg_time, parent, false);
                bigTime = (TextView) convertView.findViewById(R.id.text_msg_time);
                convertView.setTag(bigTime);
            }

        } else {
            if (itemType == 0 || itemType == 1) {
                holder = (ViewHolder) convertView.getTag();
            } else if (itemType == 3) {
                smallHolder = (ViewHolderSmall) convertView.getTag();
            } else if (itemType == 4) {
                bigHolder = (ViewHolderBig) convertView.getTag();
            } else if (itemType == 5) {
                bigTime = (TextView) convertView.getTag();
            }

        }

        // Binding runs on every call, so both listeners are replaced each time and capture this
        // call's position and message.
        if (itemType == 0 || itemType == 1) {

            holder.msg.setAutoLinkText(entity.getMsg());

            // 字符串信息
            holder.msg.setAutoLinkOnClickListener(new AutoLinkOnClickListener() {
                @Override
                public void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String matchedText) {
                    // Only matches of the custom pattern act: the matched text is parsed as a Uri
                    // and sent in an ACTION_VIEW intent, and toNextPage is then called when the
                    // host context is ChatActivityNew.
                    if (AutoLinkMode.MODE_CUSTOM == autoLinkMode) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(matchedText);
                        intent.setData(content_url);
                        mContext.startActivity(intent);
                        if (mContext instanceof ChatActivityNew) {
                            ((ChatActivityNew) mContext).toNextPage();
                        }
                    }
                }
            });
            holder.msg.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returning true marks the long press as consumed, so no regular click follows
                    // it.
                    showPopupWindow(view, position);
                    return true;
                }
            });
        } else if (itemType == 3) {
            Glide.with(mContext).load(entity.getImage()).into(smallHolder.photo);
            smallHolder.title.setText(entity.getTitle());
        } else if (itemType == 4) {
            Glide.with(mContext).load(entity.getImage()).into(bigHolder.photo);
            bigHolder.title.setText(entity.getTitle());
            bigHolder.content.setText(entity.getContent());

            String articleTime = entity.getSendTime();
            // Times must match "yyyy-MM-dd HH:mm:ss". With no time or on a parse failure, the time
            // text is left empty.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            // Cleared first so a recycled card never keeps the previous article's date when this
            // message has no time or fails to parse.
            bigHolder.articleTime.setText("");
            if (articleTime != null) {
                try {
                    Date date = sdf.parse(articleTime);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    // Calendar.MONTH counts from zero, so the first month comes back as 0 and is
                    // shown as 1; the label is the month number and day number, each followed by
                    // its character.
                    int month = calendar.get(Calendar.MONTH) + 1;
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    bigHolder.articleTime.setText(month + "月" + day + "日");
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }


        } else if (itemType == 5) {
            // Divider rows show the model's preformatted show-time string unchanged.
            if (bigTime != null)
                bigTime.setText(entity.getShowTime());
        }


        return convertView;
    }

    /**
     * 将文本中的URLSpan替换为应用内打开的MyURLSpan
     * @param text
     */
    private void setUrlSpan(TextView text){
        // Acts only on spannable text: the text is copied into a builder, all its spans are
        // cleared, and each original URLSpan's range gets a MyURLSpan with the same URL, so any
        // other styling spans on the text are dropped.
        CharSequence textViewStr = text .getText();
        if( textViewStr  instanceof Spannable) {
            int end = textViewStr.length();
            Spannable sp = (Spannable) text.getText();
            URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(textViewStr);
            style.clearSpans();
            for (URLSpan urlSpan : urlSpans) {
                MyURLSpan myURLSpan = new MyURLSpan(urlSpan.getURL());
                // EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge of the link out of
                // the link.
                style.setSpan(myURLSpan, sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
            text.setText(style);
        }
    }

    /**
     * Clickable span that opens a link inside the app: a click starts WebActivity with a fixed
     * title under KEY_TITLE and the URL under KEY_ARG, then calls toNextPage when the host context
     * is ChatActivityNew.
     */
    private class MyURLSpan extends ClickableSpan{
        private String mUrl;
        MyURLSpan(String url) {
            mUrl = url;
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(mContext, WebActivity.class);
            intent.putExtra("KEY_TITLE","更多资讯");
            intent.putExtra("KEY_ARG",mUrl);
            mContext.startActivity(intent);
            if (mContext instanceof ChatActivityNew) {
                ((ChatActivityNew) mContext).toNextPage();
            }
        }
    }


    /**
     * Maps message type to view type: RECEIVE gives 0, SEND_TEXT and SEND_VOICE give 1, SMALL_IMG
     * gives 3, BIG_IMG gives 4, and any other type falls through to 5, the time-divider row; 2 is
     * never returned.
     */
    @Override
    public int getItemViewType(int position) {

        ChatMsgModel entity = this.mChatMsgs.get(position);

        if (entity.getType() == ChatMsgModel.Type.RECEIVE) {// receive one msg
            return 0;
        } else if (entity.getType() == ChatMsgModel.Type.SEND_TEXT) { // if i have msg to send
            return 1;
        } else if (entity.getType() == ChatMsgModel.Type.SEND_VOICE) { // a voice note shows in the sent row, as its text
            return 1;
        } else if (entity.getType() == ChatMsgModel.Type.SMALL_IMG) {
            return 3;
        } else if (entity.getType() == ChatMsgModel.Type.BIG_IMG) {
            return 4;
        }
        return 5;

    }

    /**
     * BaseAdapter requires every view type to be below this count; the largest type returned is 5,
     * so the count must be at least 6, which 2 * 2 + 2 gives.
     */
    @Override
    public int getViewTypeCount() {

        return 2 * 2 + 2;
    }

    public class ViewHolderSmall {
        TextView title;
        ImageView photo;

    }

    public class ViewHolderBig {
        TextView title;
        TextView articleTime;
        TextView content;
        ImageView photo;
    }

    /**
     * Shared by sent and received text rows, so both layouts must supply an avatar ImageView and
     * an AutoLinkTextView.
     */
    public class ViewHolder {

        ImageView photo;
        AutoLinkTextView msg;

    }

    /**
     * 长按弹出的pop
     *
     * @param v
     */
    @SuppressWarnings("deprecation")
    private void showPopupWindow(final View v, final int position) {

        // Inflated without a parent because the popup lives in its own window.
        final View contentView = LayoutInflater.from(mContext).inflate(
                R.layout.layout_item_pop, null, false);
        // The popup's size comes from the voice_item_pop dimensions, and pw.getWidth and
        // pw.getHeight below return those sizes.
        final PopupWindow pw = new PopupWindow(contentView,
                mResources.getDimensionPixelOffset(R.dimen.voice_item_pop_width), mResources.getDimensionPixelOffset(R.dimen.voice_item_pop_height), true);

        // A transparent background together with outside-touchable lets a tap outside the popup
        // close it.
        pw.setBackgroundDrawable(new ColorDrawable(0));
        pw.setOutsideTouchable(true);
        pw.setTouchable(true);
        // The offsets centre the popup over the bubble and lift it above: a dropdown starts below
        // its anchor, so moving up by the anchor height plus the popup height puts it directly
        // above. For a 300 px bubble and a 200 px popup, the x offset is (300 - 200) / 2 = 50.
        pw.showAsDropDown(
                v,
                (v.getWidth() - pw.getWidth()) / 2, -v.getHeight() - pw.getHeight());

        // This image is the popup's background art; each button shows its pressed state by
        // swapping this drawable.
        final ImageView imageView = (ImageView) contentView.findViewById(R.id.iv_pop_up_window);
        // 复制
        final ClipboardManager clip = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // Both touch listeners return true for every event so they receive the whole gesture; the
        // action runs on ACTION_UP, and performClick is called for accessibility services that
        // expect a click.
        contentView.findViewById(R.id.tv_pop_copy).setOnTouchListener(new View.OnTouchListener() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        imageView.setImageResource(R.drawable.voice_pop_bg_copy_pressed);
                        break;
                    case MotionEvent.ACTION_UP:
                        imageView.setImageResource(R.drawable.voice_pop_bg_normal);
                        Toast.makeText(mContext, R.string.voice_text_has_copied, Toast.LENGTH_SHORT).show();
                        // Copies the message at the position captured when the popup opened, as
                        // plain text with no label; the clipboard service may be null, hence the
                        // guard.
                        ClipData myClip = ClipData.newPlainText(null, mChatMsgs.get(position).getMsg());
                        if (clip != null)
                            clip.setPrimaryClip(myClip);
                        pw.dismiss();
                        v.performClick();
                        break;
                }
                return true;
            }
        });
        // 删除
        contentView.findViewById(R.id.tv_pop_delete).setOnTouchListener(new View.OnTouchListener() {

            @SuppressWarnings("deprecation")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        imageView.setImageResource(R.drawable.voice_pop_bg_delete_pressed);
                        break;

                    case MotionEvent.ACTION_UP:
                        imageView.setImageResource(R.drawable.voice_pop_bg_normal);
                        // Delete does not remove anything yet; it opens the confirmation dialog
                        // for this position and then dismisses the popup.
                        showDeleteTipDialog(position);
                        pw.dismiss();
                        v.performClick();
                        break;

                    // A cancelled gesture only restores the normal background and deletes nothing.
                    case MotionEvent.ACTION_CANCEL:
                        imageView.setImageResource(R.drawable.voice_pop_bg_normal);
                        break;
                }
                return true;
            }
        });
    }

    /**
     * 确定删除消息
     * @param position
     */
    private void showDeleteTipDialog(final int position) {
        // The dialog cannot be cancelled, so only its buttons end it. Confirming removes the entry
        // at the position captured at long-press time, saves the whole remaining list through
        // ChatManager, and notifies the list so ListView rebinds every row; later messages shift
        // down one index. The cancel handler is empty.
        AlertCenterDialog alertCenterDialog = new AlertCenterDialog(mContext);
        alertCenterDialog.builder().setTitle(mResources.getString(R.string.voice_clear_one_msg))
                .setCancelable(false).setPositiveButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChatMsgs.remove(position);
                ChatManager.saveChatRecord(mChatMsgs);
                notifyDataSetChanged();
            }
        }).setNegativeButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();
    }
}
