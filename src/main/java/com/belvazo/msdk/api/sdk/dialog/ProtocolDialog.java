/*
 * Builds a title-less Dialog from the app's layout, found by resource name, loads the given URL
 * into its WebView, and reports the user's choice to a ProtocolListener. Agree dismisses the
 * dialog and calls onSuccess. Refuse, and any other cancel, both go through the cancel listener to
 * onFailure, so at most one of the two methods fires per dialog.
 */
package com.belvazo.msdk.api.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.sy37sdk.utils.Util;

/** Shows an agreement page with agree and decline buttons; a cancel counts as decline. */
public class ProtocolDialog {

    public interface ProtocolListener {
        void onSuccess();

        void onFailure();
    }

    public static void showProtocolDialog(Context context, String url, boolean cancelable, final ProtocolListener listener) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        String packageName = context.getPackageName();
        // The layout and view ids are looked up by name in the app package; a missing name gives
        // id 0, and inflation or the view lookup then fails.
        View contentView = LayoutInflater.from(context).inflate(Util.getIdByName("sy37_m_protocol_dialog", "layout", packageName, context), null);
        ((WebView) contentView.findViewById(Util.getIdByName("sy37_m_protocol_wv", "id", packageName, context))).loadUrl(url);
        contentView.findViewById(Util.getIdByName("sy37_m_protocol_agree_btn", "id", packageName, context)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // dismiss rather than cancel, so the cancel listener and its onFailure do not also
                // run.
                dialog.dismiss();
                listener.onSuccess();
            }
        });
        contentView.findViewById(Util.getIdByName("sy37_m_protocol_refuse_btn", "id", packageName, context)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // cancel runs the cancel listener through a posted message, so onFailure arrives
                // on a later turn of the main looper.
                dialog.cancel();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialogInterface) {
                listener.onFailure();
            }
        });
        // When false, back presses do not cancel, which leaves the two buttons as the only way
        // out.
        dialog.setCancelable(cancelable);
        dialog.setContentView(contentView);
        dialog.show();
    }
}
