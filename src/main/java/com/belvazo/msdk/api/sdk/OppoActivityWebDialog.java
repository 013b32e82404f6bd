/*
 * Shows a full-screen dialog with a web view that loads the URL given to setUrl. onCreate inflates
 * the layout by resource name and, only when a URL is present, wires up the web view, a download
 * listener, a JavaScript bridge and the close button. It then posts a delayed message to
 * showWebHandler, which loads the page or handles the empty or offline case. The close button,
 * closeHandler, the page's enClose call and a back press with no web history set the BelvaZo
 * floating status to true; the game-center jump dismisses without doing so.
 */
package com.belvazo.msdk.api.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.nearme.game.sdk.GameCenterSDK;
import com.belvazo.msdk.BelvaZoCore;
import com.belvazo.msdk.views.ProgressWebView;
import com.sy37sdk.core.BelvaZo;
import com.sy37sdk.utils.Util;

public class OppoActivityWebDialog extends Dialog {
  /**
   * Bundled asset page shown instead of mUrl when the network check fails.
   */
  public static final String ERROR_URL = "file:///android_asset/37wan_net/nerworkError.html";
  private ImageButton closeBtn;
  private ProgressWebView containerWebView;
  private Context context;
  /**
   * Any message dismisses the dialog; it is sent with a 1000 ms delay so the empty-URL toast is
   * seen before closing.
   */
  private Handler closeHandler = new Handler()
  {
    public void dispatchMessage(Message message)
    {
      super.dispatchMessage(message);
      BelvaZo.getInstance().setSQFolatStatus(true);
      OppoActivityWebDialog.this.dismiss();
    }
  };
  private String mUrl;
  private View navLayout;
  /**
   * Handler() binds to the looper of the thread that builds the dialog, so the web view is touched
   * on that thread.
   */
  private Handler showWebHandler = new Handler()
  {
    public void dispatchMessage(Message message)
    {
      super.dispatchMessage(message);
      // With an empty URL, onCreate never looks up containerWebView, so this branch must return
      // before the code below uses it.
      if (TextUtils.isEmpty(OppoActivityWebDialog.this.mUrl))
      {
        Toast.makeText(OppoActivityWebDialog.this.context, "主人，网址是空的，即将为您关闭..", Toast.LENGTH_SHORT).show();
        OppoActivityWebDialog.this.closeHandler.sendEmptyMessageDelayed(0, 1000L);
        return;
      }
      // Offline: the bundled error page is loaded instead, and the nav bar is hidden.
      if (Util.isNetworkConnected(OppoActivityWebDialog.this.context))
      {
        OppoActivityWebDialog.this.containerWebView.loadUrl(OppoActivityWebDialog.this.mUrl);
        return;
      }
      OppoActivityWebDialog.this.loadErrorHtml(OppoActivityWebDialog.this.containerWebView);
    }
  };
  private TextView titleTV;
  
  public OppoActivityWebDialog(Context context, int theme)
  {
    super(context, theme);
    this.context = context;
  }
  
  public OppoActivityWebDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
  {
    super(context, cancelable, cancelListener);
    this.context = context;
  }
  
  public OppoActivityWebDialog(Context context)
  {
    // The theme is a style named "Dialog", looked up by name in the host package's resources.
    this(context, Util.getIdByName("Dialog", "style", context.getPackageName(), context));
    this.context = context;
  }

  private void loadErrorHtml(WebView webView)
  {
    // The nav bar stays hidden on the error page.
    this.navLayout.setVisibility(View.GONE);
    webView.loadUrl(ERROR_URL);
  }
  
  /**
   * Call this before show(): onCreate reads mUrl once to decide whether to set up the web view.
   */
  public void setUrl(String url)
  {
    this.mUrl = url;
    BelvaZoCore.sendLog("SQWebContainer mUrl --> " + this.mUrl);
  }
  
  protected void onCreate(Bundle savedInstanceState)
  {
    // The window is made match-parent before super.onCreate so the dialog fills the screen.
    Window window = getWindow();
    window.getDecorView().setPadding(0, 0, 0, 0);
    WindowManager.LayoutParams attributes = getWindow().getAttributes();
    attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
    attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
    window.setAttributes(attributes);
    super.onCreate(savedInstanceState);
    // The layout and view ids are resolved by name at runtime rather than through R constants.
    View contentView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(Util.getIdByName("sy37_m_web_container_dialog", "layout", this.context.getPackageName(), this.context), null);
    this.navLayout = contentView.findViewById(Util.getIdByName("sy37_m_web_container_nav_ly", "id", this.context.getPackageName(), this.context));
    this.navLayout.setVisibility(View.GONE);
    this.closeBtn = contentView.findViewById(Util.getIdByName("sy37_m_web_container_close_imgbtn", "id", this.context.getPackageName(), this.context));
    this.titleTV = contentView.findViewById(Util.getIdByName("sy37_m_web_container_title_tv", "id", this.context.getPackageName(), this.context));
    if (!TextUtils.isEmpty(this.mUrl))
    {
      this.containerWebView = contentView.findViewById(Util.getIdByName("sy37_m_web_container_wv", "id", this.context.getPackageName(), this.context));
      // Making the root background fully transparent; each link is null-checked because the layout
      // may lack a background.
      if (this.containerWebView != null && this.containerWebView.getRootView() != null && this.containerWebView.getRootView().getBackground() != null) {
        this.containerWebView.getRootView().getBackground().setAlpha(0);
      }
      DownloadListener downloadListener = new DownloadListener()
      {
        // Downloads are not handled in the web view; the URL is passed to whichever app handles
        // ACTION_VIEW for it.
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength)
        {
          System.out.println("SQWebContainerDialog收到web下载请求，url：" + url);
          Uri uri = Uri.parse(url);
          OppoActivityWebDialog.this.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
      };
      this.containerWebView.setDownloadListener(downloadListener);
      // Page scripts reach JsObj's annotated methods under the name "fee".
      this.containerWebView.addJavascriptInterface(new JsObj(context), "fee");
      this.closeBtn.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          BelvaZo.getInstance().setSQFolatStatus(true);
          OppoActivityWebDialog.this.dismiss();
        }
      });
    }
    // Loading starts 200 ms after onCreate, through showWebHandler, which also handles an empty URL.
    this.showWebHandler.sendEmptyMessageDelayed(0, 200L);
    setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
  }

  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // getRepeatCount() == 0 ignores the key repeats of a held back key, so each press steps back
    // at most one page.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
    {
      if (this.containerWebView != null && this.containerWebView.canGoBack())
      {
        this.containerWebView.goBack();
        return true;
      }
      // No history left: the status is reset and the default Dialog handling, which may cancel it,
      // takes over.
      BelvaZo.getInstance().setSQFolatStatus(true);
    }
    return super.onKeyDown(keyCode, event);
  }
  
  /**
   * WebView calls these methods on a background thread, so each one posts its UI work to the main
   * thread.
   */
  public class JsObj
  {
    private Context context;
    
    public JsObj(Context context)
    {
      this.context = context;
    }
    
    @JavascriptInterface
    public void enClose()
    {
      // The cast requires the context passed in to be an Activity, or this call throws
      // ClassCastException.
      BelvaZoCore.sendLog("wap 调用enClose");
      ((Activity)this.context).runOnUiThread(new Runnable()
      {
        public void run()
        {
          BelvaZo.getInstance().setSQFolatStatus(true);
          OppoActivityWebDialog.this.dismiss();
        }
      });
    }
    
    @JavascriptInterface
    public void enJumpOppoGameCenter()
    {
      BelvaZoCore.sendLog("wap 调用enJumpOppoGameCenter");
      // Posting to the main looper avoids the Activity cast that enClose depends on.
      new Handler(Looper.getMainLooper()).post(new Runnable()
      {
        public void run()
        {
          // Unlike the other close paths, this one leaves the floating status as it is.
          Oppo.isGameOpenGameCenter = true;
          GameCenterSDK.getInstance().launchGameCenter(JsObj.this.context);
          OppoActivityWebDialog.this.dismiss();
        }
      });
    }
  }
}
