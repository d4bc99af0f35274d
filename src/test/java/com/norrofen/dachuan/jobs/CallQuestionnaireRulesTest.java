/*
 * Opens the inquiry screen for call type 4 and taps options by their text through CallDesk,
 * checking after each tap whether Next is enabled. Finally Next saves the answers into UserData's
 * call info, where a map keys each answered item by name to the ids of its chosen options.
 */
package com.norrofen.dachuan.jobs;

import android.content.Intent;
import android.view.View;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.view.activity.car.call.CallInquiryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import host.CallDesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The questionnaire rules of J48 (bzct_data.json, general type 4): Next needs every required item
 * whatever the order of answering; a single-choice item keeps one option, a multiple-choice one
 * keeps all; tapping a chosen option clears it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class CallQuestionnaireRulesTest {

    @Test
    public void requiredItemsAndChoices() {
        // The screen reads the call info from UserData, so it is saved before the activity is
        // built.
        UserData.getInstance(RuntimeEnvironment.getApplication()).saveCallZhengInfo("{\"patientId\":\"2001\",\"type\":4,\"department\":\"1\"}");
        // The extra type 4 selects the general questionnaire.
        Intent intent = new Intent().putExtra("type", 4);
        CallInquiryActivity inquiry = Robolectric.buildActivity(CallInquiryActivity.class, intent).setup().get();
        View root = inquiry.getWindow().getDecorView();
        View next = root.findViewById(R.id.next_btn);

        CallDesk.tap(root, "便秘");
        CallDesk.tap(root, "夜尿多");
        assertFalse("寒热 and 汗出 are still open", next.isEnabled());
        CallDesk.tap(root, "怕冷");
        CallDesk.tap(root, "怕热"); // single choice: replaces 怕冷
        assertFalse("汗出 is still open", next.isEnabled());
        CallDesk.tap(root, "盗汗");
        assertTrue(next.isEnabled());
        CallDesk.tap(root, "盗汗"); // cleared again
        assertFalse(next.isEnabled());
        CallDesk.tap(root, "自汗");
        CallDesk.tap(root, "口苦"); // multiple choice
        CallDesk.tap(root, "口黏");
        assertTrue(next.isEnabled());

        // Only now is the map saved; the asserts read it back from UserData.
        next.performClick();
        Map<String, Map<String, String>> saved = UserData.getInstance(inquiry).getCallZhengInfo().getInquiryOptionsMap();
        // Four items were answered: 寒热 keeps only 怕热 after 怕冷 was replaced, 汗出 keeps 自汗 after 盗汗
        // was cleared, and 二便 and 饮食口味 keep both of their picks.
        assertEquals(4, saved.size());
        assertEquals(set("4002"), saved.get("寒热").keySet());
        assertEquals(set("4010"), saved.get("汗出").keySet());
        assertEquals(set("4025", "4031"), saved.get("二便").keySet());
        assertEquals(set("4020", "4023"), saved.get("饮食口味").keySet());
    }

    /**
     * Builds an expected key set; order does not matter for the comparison.
     */
    private static Set<String> set(String... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }
}
