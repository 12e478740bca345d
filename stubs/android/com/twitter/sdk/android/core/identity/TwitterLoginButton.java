// Stand-in for the Twitter Kit login button (not the vendor's code): a plain Button usable in
// XML. It opens no Twitter screen: a click answers on the main thread with the session a test
// handed to Twitter.setSignInSession, or with a failure (cancelled) when there is none.
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterLoginButton extends Button {

    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public TwitterLoginButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (getText() == null || getText().length() == 0) {
            setText("Log in with Twitter");
        }
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authorize();
            }
        });
    }

    public void setCallback(Callback<TwitterSession> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("Callback cannot be null");
        }
        this.callback = callback;
    }

    /** The stand-in answers at once on click, so no activity result is waited for. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void authorize() {
        final Callback<TwitterSession> cb = callback;
        if (cb == null) {
            throw new IllegalStateException("Callback must not be null, did you call setCallback?");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!Twitter.isInitialized()) {
                    cb.failure(new TwitterException("Must initialize Twitter before using getInstance()"));
                    return;
                }
                TwitterSession session = Twitter.getSignInSession();
                if (session == null) {
                    cb.failure(new TwitterException("Authorization failed, request was canceled."));
                } else {
                    cb.success(new Result<>(session));
                }
            }
        });
    }
}
