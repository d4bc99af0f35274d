/*
 * Logs doctor 1001 in against the StandIn server, takes the service intent that login queued and
 * starts NettyService from it, then waits until the server's hub reports that doctor online. A raw
 * socket then plays patient 2001: it signs in with t=0, expects a one-line reply with code 0, and
 * sends a t=1 text to 1001. The test polls InquiryDao until the chat-list row for 2001 carries
 * that text, then checks the newest chat entry and the patient's name on the row.
 */
package com.norrofen.dachuan.view.service;

import android.app.Application;
import android.content.Intent;

import com.norrofen.dachuan.dao.InquiryDao;
import com.norrofen.dachuan.entity.ComponentPatientModel;
import com.norrofen.dachuan.entity.inquiry.InquiryListEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

import host.StandIn;
import host.Ui;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * NettyService, started as the login starts it, receives a message that a patient sends over the
 * stand-in's chat socket and stores it in t_hm_msg and the chat list.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSocketTest {

    @Test
    public void patientMessageReachesTheServiceAndIsStored() throws Exception {
        final StandInServer server = StandIn.ensureStarted();
        Ui.logIn("13800000001", "123456");
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric only records started services without running them, so the intent is taken
        // here and the service is built explicitly below from that same intent.
        Intent start = shadowOf(app).getNextStartedService();
        assertNotNull("login starts no service", start);
        assertEquals(NettyService.class.getName(), start.getComponent().getClassName());
        // create() then startCommand(0, 1) drives onCreate and onStartCommand with flags 0 and
        // start id 1, as a real start would.
        ServiceController<NettyService> service = Robolectric.buildService(NettyService.class, start).create().startCommand(0, 1);
        // The patient's message can only be routed to 1001 once the doctor's socket is signed in
        // on the server, so sending before this holds would lose it.
        Ui.until("the doctor's socket is authenticated", new Ui.Condition() {
            public boolean holds() {
                return server.hub().isOnline("1001");
            }
        });

        Socket patient = new Socket("127.0.0.1", server.socketPort());
        try {
            // Without a read timeout, the readLine below would block forever if the server never
            // replies to the sign-in.
            patient.setSoTimeout(10000);
            OutputStream out = patient.getOutputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(patient.getInputStream(), StandardCharsets.UTF_8));
            // Packets are one JSON object per line, so the trailing newline is what lets the
            // server read the packet.
            out.write("{\"t\":0,\"userId\":\"2001\",\"clientType\":1,\"code\":\"patient-2001\"}\n".getBytes(StandardCharsets.UTF_8));
            assertEquals("{\"t\":0,\"code\":0}", in.readLine());
            out.write("{\"t\":1,\"receiveUserId\":\"1001\",\"msgType\":1,\"msgContent\":\"张医生，药吃完了\"}\n".getBytes(StandardCharsets.UTF_8));
            out.flush();

            final InquiryDao dao = new InquiryDao(app, null);
            // The service stores the message off the test thread, so the row is polled rather than
            // read once.
            Ui.until("the chat list shows the message", new Ui.Condition() {
                public boolean holds() {
                    InquiryListEntity row = dao.getInquiryChatInfo("2001").getBean();
                    return row != null && "张医生，药吃完了".equals(row.getLastMsg());
                }
            });
            // Page 1 of up to 20 entries; the assertion expects the new message as the list's last
            // element.
            List<ComponentPatientModel> chat = dao.getPatientChats("2001", 1, 20, 0).getListDatas();
            assertEquals("张医生，药吃完了", chat.get(chat.size() - 1).getControl().getMsgContent());
            InquiryListEntity row = dao.getInquiryChatInfo("2001").getBean();
            // The sent packet carries no name, so this checks the row was filled with more than
            // the message itself.
            assertEquals("王小明", row.getPatientName());
        } finally {
            patient.close();
            service.destroy();
        }
    }
}
