/*
 * WebView-based rich text editor. The constructor loads PAGE, an editable div with a small RE
 * script object, and registers Bridge under the name RE_Android. Each public setter builds a
 * script string and passes it to js. js queues scripts until onPageFinished sets isReady, then the
 * queue is replayed in order. Text arguments are URL-encoded by enc in Java and decoded by RE.d in
 * the page, so quotes and newlines cannot break the single-quoted JavaScript literals. Edits made
 * in the page come back through Bridge, which posts to the main thread to update mContents and
 * notify the listener.
 */
package com.norrofen.dachuan.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 富文本编辑器：WebView里一个可编辑的div，格式命令通过 document.execCommand 执行，
 * 内容变化经 JS 接口回传。getHtml 返回最近一次设置或编辑后的HTML。
 */
public class RichEditor extends WebView {

    public interface OnTextChangeListener {
        void onTextChange(String text);
    }

    /**
     * RE.d turns '+' into %20 before decodeURIComponent, because URLEncoder encodes spaces as '+'.
     * RE.exec reports a change only when innerHTML actually differs. insertImage escapes double
     * quotes in the decoded URL and alt text before building the img tag.
     */
    private static final String PAGE = "<!DOCTYPE html><html><head>"
            + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">"
            + "<style>html,body{margin:0;padding:0;}#editor{outline:0;min-height:100%;word-wrap:break-word;}"
            + "#editor:empty:before{content:attr(placeholder);color:#999;}img{max-width:100%;}</style></head>"
            + "<body><div id=\"editor\" contenteditable=\"true\"></div><script>"
            + "var RE={};RE.editor=document.getElementById('editor');"
            + "RE.d=function(s){return decodeURIComponent(s.replace(/\\+/g,'%20'));};"
            + "RE.changed=function(){RE_Android.onChange(RE.editor.innerHTML);};"
            + "RE.editor.addEventListener('input',RE.changed);"
            + "RE.setHtml=function(h){RE.editor.innerHTML=RE.d(h);};"
            + "RE.exec=function(c,v){var b=RE.editor.innerHTML;RE.editor.focus();document.execCommand(c,false,v?RE.d(v):null);"
            + "if(RE.editor.innerHTML!=b){RE.changed();}};"
            + "RE.insertImage=function(u,a){RE.exec('insertHTML','<img src=\"'+RE.d(u).replace(/\"/g,'&quot;')+'\" alt=\"'+RE.d(a).replace(/\"/g,'&quot;')+'\"><br>');};"
            + "</script></body></html>";

    /**
     * Set once the page has finished loading. Until then, js holds scripts in pending.
     */
    private boolean isReady = false;
    /**
     * Created lazily by js and emptied after onPageFinished replays it.
     */
    private List<String> pending;
    /**
     * Holds the last HTML set from Java or reported by the page. It starts empty rather than null.
     */
    private String mContents = "";
    private OnTextChangeListener mTextChangeListener;
    /**
     * JavascriptInterface methods are called on a WebView background thread, so Bridge hands its
     * work to the main looper through this handler.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public RichEditor(Context context) {
        this(context, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public RichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        // The name must match the RE_Android object that RE.changed calls in the page.
        addJavascriptInterface(new Bridge(), "RE_Android");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                isReady = true;
                if (pending != null) {
                    // Queued scripts run in the order they were added. For example, a setHtml
                    // issued before setPlaceholder still runs first.
                    for (String js : pending) {
                        evaluateJavascript(js, null);
                    }
                    pending.clear();
                }
            }
        });
        // The base URL lets relative image sources resolve against the app's asset folder.
        loadDataWithBaseURL("file:///android_asset/", PAGE, "text/html", "utf-8", null);
    }

    private class Bridge {
        @JavascriptInterface
        public void onChange(final String html) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The update runs only when the posted Runnable executes, so a getHtml call
                    // made right after an edit may still return the older HTML.
                    mContents = html;
                    if (mTextChangeListener != null) {
                        mTextChangeListener.onTextChange(html);
                    }
                }
            });
        }
    }

    /** 页面加载完之前的脚本先排队 */
    private void js(String script) {
        if (isReady) {
            evaluateJavascript(script, null);
        } else {
            if (pending == null) pending = new ArrayList<>();
            pending.add(script);
        }
    }

    private static String enc(String s) {
        try {
            // A null argument becomes an empty string, and an encoding failure sends an empty
            // string. Example: "a b'c" becomes "a+b%27c", which RE.d decodes back to "a b'c".
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    private static String css(int color) {
        // Drops the alpha byte and prints six hex digits. For example, 0xFF3366CC becomes
        // "#3366CC".
        return String.format("#%06X", 0xFFFFFF & color);
    }

    private void exec(String command) {
        // The command name is inserted without enc, so it must be a plain execCommand name.
        js("RE.exec('" + command + "');");
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        mTextChangeListener = listener;
    }

    public void setHtml(String contents) {
        // mContents is updated immediately, so getHtml returns the new value even before the page
        // has loaded it.
        mContents = contents == null ? "" : contents;
        js("RE.setHtml('" + enc(mContents) + "');");
    }

    public String getHtml() {
        return mContents;
    }

    public void setPlaceholder(String placeholder) {
        js("RE.editor.setAttribute('placeholder',RE.d('" + enc(placeholder) + "'));");
    }

    public void setInputEnabled(boolean enabled) {
        // A boolean prints as "true" or "false", which are the string values contentEditable
        // accepts.
        js("RE.editor.contentEditable='" + enabled + "';");
    }

    public void setEditorFontSize(int px) {
        js("RE.editor.style.fontSize='" + px + "px';");
    }

    public void setEditorFontColor(int color) {
        js("RE.editor.style.color='" + css(color) + "';");
    }

    public void setEditorBackgroundColor(int color) {
        setBackgroundColor(color);
        // Both the WebView and the page body get the color, so the same color shows behind the
        // editor and the rest of the page.
        js("document.body.style.backgroundColor='" + css(color) + "';");
    }

    /** 内边距作用在编辑区（CSS像素） */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // super is not called, so the WebView's own padding stays unchanged. CSS shorthand order
        // is top, right, bottom, left.
        js("RE.editor.style.padding='" + top + "px " + right + "px " + bottom + "px " + left + "px';");
    }

    public void setTextColor(int color) {
        // foreColor acts on the current selection or the next typed text, whereas
        // setEditorFontColor colors the whole editor.
        js("RE.exec('foreColor','" + enc(css(color)) + "');");
    }

    public void insertImage(String url, String alt) {
        // Runs through RE.exec with insertHTML, so the image lands at the caret and a change is
        // reported.
        js("RE.insertImage('" + enc(url) + "','" + enc(alt) + "');");
    }

    public void setBold() {
        exec("bold");
    }

    public void setItalic() {
        exec("italic");
    }

    public void setUnderline() {
        exec("underline");
    }

    public void setStrikeThrough() {
        exec("strikeThrough");
    }

    public void setSuperscript() {
        exec("superscript");
    }

    public void setSubscript() {
        exec("subscript");
    }

    public void setNumbers() {
        exec("insertOrderedList");
    }

    public void setBullets() {
        exec("insertUnorderedList");
    }

    public void setAlignLeft() {
        exec("justifyLeft");
    }

    public void setAlignCenter() {
        exec("justifyCenter");
    }

    public void setAlignRight() {
        exec("justifyRight");
    }

    public void setIndent() {
        exec("indent");
    }

    public void setOutdent() {
        exec("outdent");
    }

    public void setBlockquote() {
        // formatBlock takes a tag. The angle brackets are encoded like any other argument and
        // decoded in the page.
        js("RE.exec('formatBlock','" + enc("<blockquote>") + "');");
    }
}
