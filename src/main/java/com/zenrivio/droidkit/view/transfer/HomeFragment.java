/*
 * Builds the Home screen in code, with no layout file: a vertical column of the connect animation,
 * a state line, a disconnect button, a phone-to-phone button and a records list. onCreateView
 * makes the views. onViewCreated creates the presenter, draws the stored connection state, asks
 * the presenter to list devices and registers for EventBus; onDestroy unregisters. changeConnected
 * may arrive before or after the views exist, so it stores the state and showState draws it when
 * it can. Receives that are no longer running, seen on EventBus, make the presenter list devices
 * again.
 */
package com.zenrivio.droidkit.view.transfer;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrivio.droidkit.R;
import com.zenrivio.droidkit.eventbus.EventBusSendMsg;
import com.zenrivio.droidkit.eventbus.PhoneToPhoneMode;
import com.zenrivio.droidkit.presenter.HomePresenter;
import com.zenrivio.droidkit.util.DensityUtils;
import com.zenrivio.droidkit.view.fragment.BaseFragment;
import com.zenrivio.droidkit.view.viewinterface.ITransferView;
import com.zenrivio.droidkit.widget.HomeAnimView;

import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.taskenum.TaskEnum;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Collection;

/**
 * The Home page: the connect animation while waiting for a computer, the connected computer's
 * name, the phone-to-phone entry and the transfer records.
 */
public class HomeFragment extends BaseFragment implements ITransferView {
    /**
     * Null until onViewCreated; the click lambda and onEvent read it only after that.
     */
    private HomePresenter<ITransferView, Object> homePresenter;
    private HomeAnimView homeAnimView;
    private TextView tvState;
    private Button btnDisconnect;
    private LinearLayout records;
    /**
     * The last state given by changeConnected, kept so showState can draw it once the views exist;
     * the defaults, false and null, draw the waiting state.
     */
    private boolean connected;
    private String deviceName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundColor(Color.WHITE);
        homeAnimView = new HomeAnimView(getContext());
        // Full width and a fixed 220 dp tall, converted to pixels by DensityUtils.
        root.addView(homeAnimView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(220)));
        tvState = new TextView(getContext());
        tvState.setTextSize(18);
        tvState.setTextColor(Color.parseColor("#333333"));
        tvState.setGravity(Gravity.CENTER);
        tvState.setPadding(0, DensityUtils.dp2px(16), 0, DensityUtils.dp2px(16));
        root.addView(tvState);
        btnDisconnect = new Button(getContext());
        btnDisconnect.setText(R.string.disconnect);
        // The lambda reads homePresenter when tapped, not when built, so setting it later in
        // onViewCreated is enough.
        btnDisconnect.setOnClickListener(v -> homePresenter.disConnect());
        root.addView(btnDisconnect);
        Button btnPhoneToPhone = new Button(getContext());
        btnPhoneToPhone.setText(R.string.phone_to_phone);
        btnPhoneToPhone.setOnClickListener(v -> EventBusSendMsg.post(new PhoneToPhoneMode(true)));
        root.addView(btnPhoneToPhone);
        records = new LinearLayout(getContext());
        records.setOrientation(LinearLayout.VERTICAL);
        root.addView(records);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The presenter is created first and registration comes last, so no event reaches onEvent
        // while homePresenter is null.
        homePresenter = new HomePresenter<>(this);
        // Draws any state that changeConnected stored before the views existed.
        showState();
        homePresenter.listDevices();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * A received file that ended shows in the records.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ProgressData progressData) {
        // Only receives that are not running pass, so sends and running progress ticks never
        // reload the list. Example: receive with running is skipped; receive with any other
        // TaskEnum refreshes.
        if (progressData.getType() == ProgressDataType.receive && progressData.getTaskEnum() != TaskEnum.running) {
            homePresenter.listDevices();
        }
    }

    /**
     * Connected: the computer's name; else the animation runs while waiting for one.
     */
    public void changeConnected(boolean connected, String deviceName) {
        this.connected = connected;
        this.deviceName = deviceName;
        // homeAnimView is null before onCreateView; in that case onViewCreated draws the stored
        // state later.
        if (homeAnimView != null) {
            showState();
        }
    }

    private void showState() {
        homeAnimView.setVisibility(connected ? View.GONE : View.VISIBLE);
        homeAnimView.startAnim(!connected);
        btnDisconnect.setVisibility(connected ? View.VISIBLE : View.GONE);
        tvState.setText(connected ? getString(R.string.connected_to, deviceName) : getString(R.string.wait_connect));
    }

    /**
     * One line per record group.
     */
    @Override
    public void showAllGroupByUser(Object groups) {
        // Old rows go first so a refresh replaces the list rather than adding to it. Anything that
        // is not a Collection, null included, leaves the list empty. Each group becomes one row
        // with its String.valueOf text, so three groups give three rows.
        records.removeAllViews();
        if (groups instanceof Collection) {
            for (Object group : (Collection<?>) groups) {
                TextView item = new TextView(getContext());
                item.setText(String.valueOf(group));
                item.setPadding(DensityUtils.dp2px(12), DensityUtils.dp2px(6), DensityUtils.dp2px(12), DensityUtils.dp2px(6));
                records.addView(item);
            }
        }
    }
}
