/*
 * Robolectric test that starts the voice call screen directly from an intent for an outgoing voice
 * call to doctor 1003. It waits for the callee's name to load, checks that the call-failed text is
 * shown, and checks that the screen then finishes itself.
 */
package com.norrofen.dachuan.jobs;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.view.activity.car.RealTimeCallActivity;
import com.yuntongxun.ecsdk.ECVoIPCallManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.CallDesk;
import host.StandIn;
import host.Ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * J57: the voice call screen, as far as the code enables it: the chats offer no call (J51, J55), and
 * a call placed from the screen's intent fails, since the VoIP stand-in is never connected.
 */
@RunWith(RobolectricTestRunner.class)
public class J57RealTimeCallTest {

    @Test
    public void anOutgoingVoiceCallFailsAndTheScreenCloses() {
        StandIn.ensureStarted();
        CallDesk.logIn("13800000001");
        // Granting audio, camera and phone-state permissions up front keeps the screen from
        // stopping at a permission request before it places the call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        Intent intent = new Intent();
        // 1003 is the callee, whose name 王德仁 the screen fetches and shows below.
        intent.putExtra(RealTimeCallActivity.EXTRA_CALL_NUMBER, "1003");
        intent.putExtra(RealTimeCallActivity.CAR_CALL_NUMBER, "1");
        // The call type goes under a literal key, the one the screen reads alongside its own
        // constants.
        intent.putExtra("com.ccp.phone.call_type", ECVoIPCallManager.CallType.VOICE);
        intent.putExtra(RealTimeCallActivity.EXTRA_OUTGOING_CALL, true);
        final RealTimeCallActivity call = Robolectric.buildActivity(RealTimeCallActivity.class, intent).setup().get();
        final TextView name = call.findViewById(R.id.voice_username);
        // The name arrives from a lookup after setup, so it is awaited rather than read at once.
        Ui.until("the called doctor shows", new Ui.Condition() {
            public boolean holds() {
                return name.getText().toString().contains("王德仁");
            }
        });
        assertEquals("呼叫失败", ((TextView) call.findViewById(R.id.voice_wait_desc)).getText().toString());
        // After the failure the screen closes on its own, so the test polls isFinishing.
        Ui.until("the screen closes", new Ui.Condition() {
            public boolean holds() {
                return call.isFinishing();
            }
        });
    }
}
