/*
 * Turns a button into a press-and-hold voice recorder. Pressing starts a MediaRecorder that writes
 * an AMR-NB file under MConst.RECODER_DIR_PATH, moving tracks whether the finger has slid far
 * enough up to cancel, and releasing stops the recorder and decides the file's fate. The fields
 * mRecorder, mFilePath, mStartTime, isRecording and wantCancel carry one gesture's state from
 * startRecord through stopRecord, and releaseRecorder is where isRecording is cleared. Cancelled,
 * failed or sub-second recordings are deleted, and only a kept file reaches the listener.
 */
package com.norrofen.dachuan.view.widget.recoder;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import com.norrofen.dachuan.configure.MConst;

import java.io.File;
import java.util.UUID;

/**
 * 按住说话按钮：按下开始录音，松开结束并回调录音文件和秒数；上滑松开取消；不足1秒不发送
 */
public class AudioRecorderButton extends Button {

    /**
     * Receives only recordings that were kept; seconds runs from the recorder's start to the
     * release, so 2350 ms arrives as 2.35.
     */
    public interface AudioFinishRecorderListener {
        void onFinish(float seconds, String filePath);
    }

    /**
     * Upward slide in dp beyond the button's top edge that turns release into cancel; onTouchEvent
     * converts it to pixels with the display density.
     */
    private static final int CANCEL_DISTANCE = 50;

    private AudioFinishRecorderListener mListener;
    private MediaRecorder mRecorder;
    private String mFilePath;
    private long mStartTime;
    /**
     * Set only after MediaRecorder.start succeeds and cleared in releaseRecorder, so later steps
     * can tell whether a file is really being written.
     */
    private boolean isRecording = false;
    private boolean wantCancel = false;

    public AudioRecorderButton(Context context) {
        this(context, null);
    }

    public AudioRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("按住 说话");
    }

    public void setOnAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Reset on each press so a cancel decision from the previous gesture does not
                // carry over.
                wantCancel = false;
                startRecord();
                // If startRecord failed, isRecording is still false and the label stays on the
                // idle text.
                setText(isRecording ? "松开 结束" : "按住 说话");
                return true;
            case MotionEvent.ACTION_MOVE:
                if (isRecording) {
                    // getY is relative to the button's top, so a negative value means above it. At
                    // density 2 the threshold is -100 px: y = -120 cancels and y = -80 does not,
                    // and sliding back down clears the flag again.
                    wantCancel = event.getY() < -CANCEL_DISTANCE * getResources().getDisplayMetrics().density;
                    setText(wantCancel ? "松开手指，取消发送" : "松开 结束");
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setText("按住 说话");
                if (isRecording) {
                    // The length is taken before stopping, so the time spent stopping and
                    // releasing is not counted.
                    float seconds = (System.currentTimeMillis() - mStartTime) / 1000f;
                    boolean ok = stopRecord();
                    // A system ACTION_CANCEL counts like a user cancel, and a failed stop
                    // (MediaRecorder.stop throws when no usable data was recorded) leaves an
                    // unusable file.
                    if (wantCancel || event.getAction() == MotionEvent.ACTION_CANCEL || !ok) {
                        deleteFile();
                    } else if (seconds < 1f) {
                        deleteFile();
                        Toast.makeText(getContext(), "录音时间过短", Toast.LENGTH_SHORT).show();
                    } else if (mListener != null) {
                        mListener.onFinish(seconds, mFilePath);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * 页面暂停时调用：正在录的音作废
     */
    public void destory() {
        if (isRecording) {
            stopRecord();
            deleteFile();
        }
        setText("按住 说话");
    }

    /**
     * Builds a fresh recorder for each press and gives it a random UUID file name, so recordings
     * do not overwrite each other. The calls run source, output format, encoder, output file,
     * prepare, start, which is the order MediaRecorder requires. On any failure the recorder is
     * released and isRecording stays false.
     */
    private void startRecord() {
        try {
            File dir = new File(MConst.RECODER_DIR_PATH);
            if (!dir.exists()) dir.mkdirs();
            mFilePath = new File(dir, UUID.randomUUID().toString() + ".amr").getAbsolutePath();
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(mFilePath);
            mRecorder.prepare();
            mRecorder.start();
            mStartTime = System.currentTimeMillis();
            isRecording = true;
        } catch (Exception e) {
            e.printStackTrace();
            releaseRecorder();
            Toast.makeText(getContext(), "无法录音，请检查麦克风权限", Toast.LENGTH_SHORT).show();
        }
    }

    /** 返回录音是否正常结束 */
    private boolean stopRecord() {
        // Starts as true and drops to false only if stop throws; the recorder is released in both
        // cases so the microphone is freed.
        boolean ok = true;
        try {
            mRecorder.stop();
        } catch (Exception e) {
            ok = false;
        }
        releaseRecorder();
        return ok;
    }

    private void releaseRecorder() {
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
        isRecording = false;
    }

    private void deleteFile() {
        if (mFilePath != null) {
            new File(mFilePath).delete();
        }
    }
}
