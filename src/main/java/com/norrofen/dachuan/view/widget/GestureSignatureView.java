/*
 * Signature pad. onTouchEvent adds each finger stroke to one shared Path, and onDraw strokes that
 * path with a fixed black, round-capped paint. save renders the same path onto a white bitmap and
 * writes it as PNG. clear resets both the path and the touched flag.
 */
package com.norrofen.dachuan.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 手写签名板：记录手指笔画，可清空，可把签名保存为PNG
 */
public class GestureSignatureView extends View {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path path = new Path();
    /**
     * Set only by move events, so a tap without any drag does not count as signed.
     */
    private boolean touched = false;

    public GestureSignatureView(Context context) {
        this(context, null);
    }

    public GestureSignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each down starts a new subpath, so separate strokes stay unconnected inside the
                // single path.
                path.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(event.getX(), event.getY());
                touched = true;
                break;
            default:
                break;
        }
        // Every event triggers a redraw, including up and other actions that leave the path
        // unchanged.
        invalidate();
        return true;
    }

    /**
     * 是否已经签过名（画过笔画）
     */
    public boolean getTouched() {
        return touched;
    }

    /**
     * 清空签名
     */
    public void clear() {
        path.reset();
        touched = false;
        invalidate();
    }

    /**
     * 把签名画到白底位图上，按PNG保存到 path
     */
    public void save(String filePath) throws IOException {
        // The bitmap matches the view size. The minimum of 1 keeps createBitmap from rejecting a
        // zero width or height when the view has not been laid out yet.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White is painted before the path, so the saved PNG has no transparent background.
        canvas.drawColor(Color.WHITE);
        canvas.drawPath(path, paint);
        File file = new File(filePath);
        // Missing parent directories are created here. The mkdirs result is not checked; if
        // creation fails, the FileOutputStream below throws an IOException.
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } finally {
            // The stream is closed and the bitmap recycled even when compress or flush throws.
            out.close();
            bitmap.recycle();
        }
    }
}
