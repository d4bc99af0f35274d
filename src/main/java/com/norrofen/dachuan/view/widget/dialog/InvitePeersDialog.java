/*
 * Shows a fixed invitation notice with parts of its text emphasised, a tickable option, a close
 * icon and an invite button. onCreate inflates the layout, styles the title, the message and four
 * description labels in initView, then wires the handlers in initEvent. The tick state is held in
 * isSelect. It starts false for each new instance, the option row flips it, and whichever callback
 * fires receives it. Closing dismisses the dialog and then reports, while inviting reports but
 * leaves the dialog open, so closing it after an invite is left to the listener.
 */
package com.norrofen.dachuan.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.library.util.XSize;

/**
 * 邀请同行
 */
public class InvitePeersDialog extends Dialog {

    //接口回调返回值
    public interface OnPrositiveClickListener {
        //邀请按钮
        void onConfirmClick(boolean isSelect);
        //返回按钮
        void onCancelClick(boolean isSelect);
    }

    /**
     * A single optional listener serves both buttons; when it is null, the buttons report nothing.
     */
    private OnPrositiveClickListener prositiveClickListener;


    private Context mContext;

    /**
     * Held only in this instance and not saved anywhere, so every new dialog starts unticked.
     */
    private boolean isSelect = false;

    /**
     * The span offsets in initView are character indices into this text, so any change to the
     * wording must move them too.
     */
    private String content = "系统提示：您还未享有最高收益特权。\n" +
            "您目前每单开方药费金额，平台会向您收取10%的开方金额作为平台服务费。\n" +
            "您的收益还能提升，为了能让更多医生参与创业项目，您只需邀请2位中医同行加入名方中医完成认证审核，即可免去10%平台服务费，获得每单 60% 药费左右的收益特权。" ;

    private TextView titleTv;
    private TextView contentTv;
    private TextView confirmTv;
    private LinearLayout selectLayout;
    private ImageView selectIcon;
    private ImageView closeIcon;

    private TextView descOneTv,descTwoTv,descThreeTv,descFourTv;


    public void setOnPrositiveClickListener(OnPrositiveClickListener prositiveClickListener) {
        this.prositiveClickListener = prositiveClickListener;
    }


    public InvitePeersDialog(@NonNull Context context) {
        super(context, R.style.Attestation_Dialog);
        mContext = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_peers_dialog_layout);
        initView();
        initEvent();
    }

    private void initView() {
        titleTv = (TextView)findViewById(R.id.title_text);
        TextPaint paint = titleTv.getPaint();
        // Fake bold thickens the strokes of the current font instead of switching to a bold
        // typeface.
        paint.setFakeBoldText(true);
        contentTv = (TextView)findViewById(R.id.content_text);
        SpannableString spanString = new SpannableString(content);
        StyleSpan spanBlod = new StyleSpan(Typeface.BOLD);
        // Bold covers characters 53 up to but not including 62. SpannableString throws
        // IndexOutOfBoundsException if an end index passes the text length.
        spanString.setSpan(spanBlod, 53, 62, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // AbsoluteSizeSpan built from a single int takes pixels, so the size goes through
        // XSize.sp2px first.
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(XSize.sp2px(mContext,20.0F));
        // The inclusive flags only matter if text is later inserted at the span edges, but the
        // text is set here once.
        spanString.setSpan(span, 120, 123, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        contentTv.setText(spanString);

        confirmTv = (TextView)findViewById(R.id.invite_text);
        selectLayout = (LinearLayout)findViewById(R.id.select_layout);
        selectIcon = (ImageView)findViewById(R.id.select_icon);
        closeIcon = (ImageView)findViewById(R.id.close_icon);

        descOneTv = (TextView)findViewById(R.id.desc_one_text);
        descOneTv.getPaint().setFakeBoldText(true);
        descTwoTv = (TextView)findViewById(R.id.desc_two_text);
        descTwoTv.getPaint().setFakeBoldText(true);
        descThreeTv = (TextView)findViewById(R.id.desc_three_text);
        descThreeTv.getPaint().setFakeBoldText(true);
        descFourTv = (TextView)findViewById(R.id.desc_four_text);
        descFourTv.getPaint().setFakeBoldText(true);

    }


    private void initEvent() {

        selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the flag and swaps the icon together, so the icon always matches
                // the value that will be reported.
                if(isSelect){
                    isSelect = false;
                    selectIcon.setImageResource(R.mipmap.invite_choice_normal);
                }else {
                    isSelect = true;
                    selectIcon.setImageResource(R.mipmap.invite_choice_delect);
                }
            }
        });

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so the listener acts on a
                // dialog that is already closing.
                dismiss();
                if(prositiveClickListener!=null){
                    prositiveClickListener.onCancelClick(isSelect);
                }

            }
        });

        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No dismiss follows here, so the dialog stays visible after the callback unless
                // the listener closes it.
                if(prositiveClickListener!=null){
                    prositiveClickListener.onConfirmClick(isSelect);
                }

            }
        });
    }


}
