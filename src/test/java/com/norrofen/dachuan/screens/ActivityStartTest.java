package com.norrofen.dachuan.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.dao.UserDao;
import com.norrofen.dachuan.db.DBHelper;
import com.norrofen.dachuan.entity.car.CallWaitReceiveEntity;
import com.norrofen.dachuan.entity.car.SaveCallInfoEntity;
import com.norrofen.dachuan.entity.patient.PatientDetailEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.StandIn;
import host.Ui;

/**
 * Starts each activity of the manifest (create, start, resume, visible) with the extras that its
 * code reads from getIntent() (keys read from its source, values by type or by name from VALUES; entities
 * by activity from EXTRAS), logged in as doctor 1001 the way the login screen stores it, lets its first
 * server answers come in, and expects no crash.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ActivityStartTest {

    private static final Pattern ACTIVITY = Pattern.compile("<activity\\s+android:name=\"([^\"]+)\"");
    private static final Pattern EXTRA = Pattern.compile("getIntent\\(\\)\\.get(String|Int|Long|Boolean)Extra\\(\"([^\"]*)\"");

    /** values of the seed for extras named so (others: 1, booleans true) */
    private static final Map<String, String> VALUES = new HashMap<>();
    /** extras that the code reads otherwise (entities, JSON), by activity */
    private static final Map<String, Object[]> EXTRAS = new HashMap<>();
    private static final String ORDER = "{huanzheid:'2001',userid:'3001',name:'王小明',age:'35',sex:'1',piece:'7',flag:3,packtype:'1',drugUse:'内服',"
            + "squaretype:1,squareStrType:'汤剂',medicineList:[{medicineId:101,medicinename:'柴胡',maximal:10},{medicineId:102,medicinename:'白芍',maximal:12}]}";

    static {
        VALUES.put("patientId", "2001");
        VALUES.put("userId", "3001");
        VALUES.put("squareId", "2");
        VALUES.put("com.ccp.phone.caller", "1003");
        PatientDetailEntity patient = JSON.parseObject("{id:'2001',userId:'3001',name:'王小明',tel:'13900000001',sex:1,age:35}", PatientDetailEntity.class);
        for (String screen : new String[]{"PatientDetailActivity", "ChoiceReportActivity", "VivsChoiceReportActivity"}) {
            EXTRAS.put(screen, new Object[]{"patient", patient});
        }
        EXTRAS.put("SquareDetailActivity", new Object[]{"patient", patient, "cases", "[{squareId:'1'},{squareId:'2'}]"});
        EXTRAS.put("ReceiveEnableActivity", new Object[]{"call_info", JSON.parseObject(
                "{id:'1',patientName:'王小明',patientSex:1,patientAge:35,patientId:'2001',userId:'3001',doctorId:'1003',patientDescribe:'头痛'}",
                CallWaitReceiveEntity.class)});
        EXTRAS.put("DetailActivity", new Object[]{"type", 2, "id", 101L, "title", "讲堂"});
    }

    private final String name;

    public ActivityStartTest(String name) {
        this.name = name;
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> activities() throws IOException {
        String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), StandardCharsets.UTF_8);
        List<Object[]> all = new ArrayList<>();
        for (Matcher m = ACTIVITY.matcher(manifest); m.find(); ) {
            String activity = m.group(1).startsWith(".") ? "com.norrofen.dachuan" + m.group(1) : m.group(1);
            if (activity.startsWith("com.norrofen.")) all.add(new Object[]{activity}); // the app's own, not a library's
        }
        return all;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void startsWithoutACrash() throws Exception {
        StandIn.ensureStarted();
        System.out.println("== start " + name);
        Context app = RuntimeEnvironment.getApplication();
        DBHelper.instance = null; // as in a new process: the helper keeps the context it was first given
        new UserDao(app, null).doLoginByPass("13800000001", "123456");
        DBHelper.get(app).init(UserData.getInstance(app).getUid() + "");
        // the call draft and the order (a soup form chosen) that the call and prescription screens store
        // before they hand on to the next ones
        UserData.getInstance(app).saveCallZhengInfo(JSON.toJSONString(new SaveCallInfoEntity()));
        UserData.getInstance(app).saveExtractOrder(ORDER);
        UserData.getInstance(app).saveAdviseExtractOrder(ORDER);
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        Intent intent = new Intent(app, type);
        String source = new String(Files.readAllBytes(Paths.get("src/main/java/" + name.replace('.', '/') + ".java")), StandardCharsets.UTF_8);
        for (Matcher m = EXTRA.matcher(source); m.find(); ) {
            String key = m.group(2), value = VALUES.getOrDefault(key, "1");
            switch (m.group(1)) {
                case "String": intent.putExtra(key, value); break;
                case "Int": intent.putExtra(key, Integer.parseInt(value)); break;
                case "Long": intent.putExtra(key, Long.parseLong(value)); break;
                default: intent.putExtra(key, true);
            }
        }
        Object[] extras = EXTRAS.getOrDefault(type.getSimpleName(), new Object[0]);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra((String) extras[i], (Serializable) extras[i + 1]);
        Robolectric.buildActivity(type, intent).setup();
        Ui.settle(300);
    }
}
