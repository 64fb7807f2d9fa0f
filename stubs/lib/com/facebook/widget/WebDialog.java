/* Stand-in for Facebook SDK 3.x WebDialog (not served): the feed dialog shows the post and completes with a local post id when shared, or with an error when cancelled; nothing is posted anywhere. */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog extends Dialog {
    private OnCompleteListener onCompleteListener;

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private WebDialog(Context context, Bundle params) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(context);
        text.setText(params.getString("name") + "\n" + params.getString("description"));
        layout.addView(text);
        Button share = new Button(context);
        share.setText("Share");
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle values = new Bundle();
                values.putString("post_id", "local_" + System.currentTimeMillis());
                complete(values, null);
            }
        });
        layout.addView(share);
        setContentView(layout);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // A cancel reports a plain FacebookException. The SDK reports
                // FacebookOperationCanceledException here, a subclass callers may check for.
                complete(new Bundle(), new FacebookException());
            }
        });
    }

    private void complete(Bundle values, FacebookException error) {
        if (onCompleteListener != null) {
            onCompleteListener.onComplete(values, error);
        } else {
            dismiss();
        }
    }

    public static class FeedDialogBuilder {
        private final Context context;
        private final Bundle params;
        private OnCompleteListener onCompleteListener;

        /**
         * The session is ignored here. The SDK's builder rejects a null or unopened session with
         * FacebookException.
         */
        public FeedDialogBuilder(Context context, Session session, Bundle params) {
            this.context = context;
            this.params = params == null ? new Bundle() : params;
        }

        public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.onCompleteListener = listener;
            return this;
        }

        public WebDialog build() {
            WebDialog dialog = new WebDialog(context, params);
            dialog.onCompleteListener = onCompleteListener;
            return dialog;
        }
    }
}
