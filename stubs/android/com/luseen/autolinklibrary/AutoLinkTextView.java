// Small working replacement for AutoLinkTextView (not the vendor's code). A TextView that marks
// every match of the custom regex in the text given to setAutoLinkText as a clickable link in the
// custom colour (underlined when enabled); a tap reports the mode and the matched text.
package com.luseen.autolinklibrary;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class AutoLinkTextView extends TextView {

    private static final int DEFAULT_COLOR = Color.RED;

    private final List<AutoLinkMode> modes = new ArrayList<>();
    private String customRegex;
    private int customModeColor = DEFAULT_COLOR;
    private boolean underLine;
    private AutoLinkOnClickListener listener;

    public AutoLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addAutoLinkMode(AutoLinkMode... autoLinkModes) {
        for (AutoLinkMode m : Arrays.asList(autoLinkModes)) {
            if (m != null && !modes.contains(m)) {
                modes.add(m);
            }
        }
    }

    public void setCustomRegex(String regex) {
        customRegex = regex;
    }

    public void setCustomModeColor(int color) {
        customModeColor = color;
    }

    public void enableUnderLine() {
        underLine = true;
    }

    public void setAutoLinkOnClickListener(AutoLinkOnClickListener autoLinkOnClickListener) {
        listener = autoLinkOnClickListener;
    }

    public void setAutoLinkText(String text) {
        if (text == null) {
            text = "";
        }
        SpannableString spannable = new SpannableString(text);
        boolean linked = false;
        // Only the custom-regex mode is matched here, whereas the library's AutoLinkTextView also
        // links hashtags, mentions, URLs, phone numbers and emails when those modes are added.
        if (modes.contains(AutoLinkMode.MODE_CUSTOM) && customRegex != null && customRegex.length() > 0) {
            Pattern pattern;
            try {
                pattern = Pattern.compile(customRegex);
            } catch (PatternSyntaxException e) {
                pattern = null;
            }
            if (pattern != null) {
                Matcher matcher = pattern.matcher(text);
                while (matcher.find()) {
                    if (matcher.end() <= matcher.start()) {
                        continue;
                    }
                    final String matched = matcher.group();
                    spannable.setSpan(new LinkSpan(AutoLinkMode.MODE_CUSTOM, matched),
                            matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    linked = true;
                }
            }
        }
        if (linked) {
            setMovementMethod(LinkMovementMethod.getInstance());
            // Long presses still reach the view's own listener.
            setLongClickable(true);
        }
        setText(spannable);
    }

    private class LinkSpan extends ClickableSpan {
        private final AutoLinkMode mode;
        private final String matched;

        LinkSpan(AutoLinkMode mode, String matched) {
            this.mode = mode;
            this.matched = matched;
        }

        @Override
        public void onClick(View widget) {
            if (listener != null) {
                listener.onAutoLinkTextClick(mode, matched);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(customModeColor);
            ds.setUnderlineText(underLine);
        }
    }
}
