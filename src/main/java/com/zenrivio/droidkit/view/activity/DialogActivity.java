/*
 * Shows one confirm/cancel dialog chosen by the "type" extra and turns the user's choice into an
 * action. Trust decisions go to the trusted-device list. Transfer answers and Bluetooth connect
 * requests are posted through EventBusSendMsg. The hotspot case clears a sticky event and opens
 * the settings. show fills one shared layout and wires both buttons, and each button finishes the
 * activity after its action.
 */
package com.zenrivio.droidkit.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import com.zenrivio.droidkit.R;
import com.zenrivio.droidkit.cmodel.connection.CConnectModel;
import com.zenrivio.droidkit.cmodel.transfer.CTransferPairModel;
import com.zenrivio.droidkit.config.RemoteServerConfig;
import com.zenrivio.droidkit.eventbus.CloseNotificationMessage;
import com.zenrivio.droidkit.eventbus.EventBusSendMsg;
import com.zenrivio.droidkit.eventbus.RequestOpenHostPot;
import com.zenrivio.droidkit.eventbus.ScanQrcodeEventMessage;
import com.zenrivio.droidkit.eventbus.TransferAskDialogResult;
import com.zenrivio.droidkit.rx.RxJavaUtil;
import com.zenrivio.protocol.response.transfer.TransferAnswer;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's dialogs, one per "type" extra: trust_ask, transfer_ask, open_ble_connect,
 * open_bluetooth_connect, open_five_star and close_notification. Either button closes the dialog;
 * an unknown type closes it at once.
 */
public class DialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before show looks up its views.
        setContentView(R.layout.activity_dialog);
        Intent intent = getIntent();
        // data and deviceName are read for every type and each case uses only what it needs; a
        // missing extra shows as "null" in the formatted message.
        String data = intent.getStringExtra("data");
        String deviceName = intent.getStringExtra("deviceName");
        // String.valueOf turns a missing type into "null", which matches no case and goes to the
        // default branch instead of throwing a NullPointerException.
        switch (String.valueOf(intent.getStringExtra("type"))) {
            case "trust_ask":
                String serviceId = intent.getStringExtra("serviceId");
                // Both buttons record the decision for serviceId through the trusted-device list:
                // true when trusted, false when refused.
                show(R.string.trust_ask_title, getString(R.string.trust_ask_message, deviceName), R.string.trust, R.string.refuse,
                        () -> RemoteServerConfig.getInstance().getTrustDevice().trust(serviceId, true),
                        () -> RemoteServerConfig.getInstance().getTrustDevice().trust(serviceId, false));
                break;
            case "transfer_ask":
                String groupId = intent.getStringExtra("groupId");
                String ip = intent.getStringExtra("ip");
                // totalCount defaults to 0 when absent and is turned into text for the message.
                String count = String.valueOf(intent.getLongExtra("totalCount", 0));
                show(R.string.transfer_ask_title, getString(R.string.transfer_ask_message, deviceName, count), R.string.allow,
                        R.string.refuse, () -> answerTransfer(groupId, true), () -> {
                            answerTransfer(groupId, false);
                            // the sender waits for the answer; an allowed ask is answered by MainActivity
                            TransferAnswer answer = new TransferAnswer();
                            answer.setGroupId(groupId);
                            answer.setAllow(false);
                            // The refusal is sent through CTransferPairModel inside
                            // RxJavaUtil.syncRun with an empty callback, so nothing further
                            // happens here once it is sent.
                            new RxJavaUtil<>().syncRun("", o -> new CTransferPairModel().transferAnswer(ip, answer, o1 -> {
                            }));
                        });
                break;
            case "open_ble_connect":
                // apps cannot turn the hotspot on: the user does it in the settings; the sticky ask is answered either way
                show(R.string.hotspot_title, getString(R.string.hotspot_message, data), R.string.ok, R.string.cancel, () -> {
                    EventBus.getDefault().removeStickyEvent(RequestOpenHostPot.class);
                    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                }, () -> EventBus.getDefault().removeStickyEvent(RequestOpenHostPot.class));
                break;
            case "open_bluetooth_connect":
                show(R.string.bluetooth_connect_title, getString(R.string.bluetooth_connect_message), R.string.connect, R.string.cancel,
                        () -> {
                            // Posts the Bluetooth data as a ScanQrcodeEventMessage result flagged
                            // as Bluetooth, the same message type a scanned code uses.
                            ScanQrcodeEventMessage message = new ScanQrcodeEventMessage();
                            message.setResult(data);
                            message.setBluetooth(true);
                            EventBusSendMsg.post(message);
                        }, null);
                break;
            case "open_five_star":
                show(R.string.five_star_title, getString(R.string.five_star_message, data), R.string.rate, R.string.later,
                        () -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()))), null);
                break;
            case "close_notification":
                show(R.string.close_notification_title, getString(R.string.close_notification_message), R.string.close,
                        R.string.cancel, () -> {
                            // Subscribers are told before the connection is dropped.
                            EventBusSendMsg.post(new CloseNotificationMessage());
                            new CConnectModel().disConnect();
                        }, null);
                break;
            default:
                finish();
        }
    }

    /**
     * onOk is run without a null check, so every caller passes one; onCancel may be null.
     */
    private void show(int title, String message, int okText, int cancelText, Runnable onOk, Runnable onCancel) {
        ((TextView) findViewById(R.id.tv_dialog_title)).setText(title);
        ((TextView) findViewById(R.id.tv_dialog_message)).setText(message);
        TextView ok = findViewById(R.id.btn_dialog_ok);
        TextView cancel = findViewById(R.id.btn_dialog_cancel);
        ok.setText(okText);
        cancel.setText(cancelText);
        // finish runs after the action, so an activity the action starts is launched before this
        // one closes.
        ok.setOnClickListener(v -> {
            onOk.run();
            finish();
        });
        cancel.setOnClickListener(v -> {
            if (onCancel != null) {
                onCancel.run();
            }
            finish();
        });
    }

    /**
     * Wraps the decision for groupId in a TransferAskDialogResult and hands it to
     * EventBusSendMsg.post.
     */
    private void answerTransfer(String groupId, boolean allow) {
        TransferAskDialogResult result = new TransferAskDialogResult();
        result.setGroupId(groupId);
        result.setAllow(allow);
        EventBusSendMsg.post(result);
    }
}
