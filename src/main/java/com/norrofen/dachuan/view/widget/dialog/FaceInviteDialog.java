/*
 * Dialog that shows a QR code for the url given to the constructor and closes from a close icon.
 * onCreate encodes the url into a bitmap with BitmapUtils.create2DCode and sets it on the image
 * view.
 */
package com.norrofen.dachuan.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.WriterException;
import com.google.zxing.common.BitmapUtils;
import com.norrofen.dachuan.R;

/**
 * 当面邀请：显示邀请链接的二维码，让同行现场扫码
 */
public class FaceInviteDialog extends Dialog {
    /**
     * Passed to the encoder as-is. It is not checked for null or empty here.
     */
    private String url;

    public FaceInviteDialog(@NonNull Context context, String url) {
        super(context, R.style.Attestation_Dialog);
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.face_invite_dialog_layout);
        ImageView qrCodeIcon = (ImageView) findViewById(R.id.qr_code_icon);
        View closeIcon = findViewById(R.id.close_icon);
        try {
            // The code is generated on the main thread inside onCreate. On a WriterException, the
            // stack trace is printed and the image view keeps whatever the layout gave it.
            qrCodeIcon.setImageBitmap(BitmapUtils.create2DCode(url));
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // The close icon only dismisses the dialog; no callback is offered.
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
