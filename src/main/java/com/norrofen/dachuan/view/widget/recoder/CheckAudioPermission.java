/*
 * Reports whether audio can really be recorded. It first requires the RECORD_AUDIO runtime grant,
 * then opens a 44.1 kHz mono 16-bit AudioRecord, starts it and checks that its state became
 * recording. Any exception counts as no permission, and the finally block releases the recorder
 * whenever one was created.
 */
package com.norrofen.dachuan.view.widget.recoder;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.support.v4.content.ContextCompat;

/**
 * 录音权限检查：除了系统授权，还实际打开一次麦克风，确认能录音
 */
public class CheckAudioPermission {

    public static boolean isHasPermission(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        AudioRecord audioRecord = null;
        try {
            int bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, 1024));
            audioRecord.startRecording();
            boolean recording = audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
            audioRecord.stop();
            return recording;
        } catch (Exception e) {
            return false;
        } finally {
            if (audioRecord != null) audioRecord.release();
        }
    }
}
