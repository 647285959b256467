/*
 * Drawer panel that inflates its own layout, makes itself the click listener of three menu items,
 * and on a click passes the item id to a MainMenuVM and then asks the stored CallBack to close.
 * setCallBack must be called before any item can be clicked, because onClick calls close on the
 * stored callback.
 */
package com.zenrivio.droidkit.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenrivio.droidkit.R;
import com.zenrivio.droidkit.viewmodel.connect.MainMenuVM;

public class DrawerLayoutContent extends ConstraintLayout implements View.OnClickListener {

    public DrawerLayoutContent(Context context) {
        super(context);
        initView(context, null);
    }

    public DrawerLayoutContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    private MainMenuVM mainMenuVM;
    private Context context;
    private CallBack callBack;

    public DrawerLayoutContent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.drawer_layout_content, this);
        this.context = context;
        // The context must be an Activity, since it is cast to one here, and every constructor
        // reaches this line through initView.
        this.mainMenuVM = new MainMenuVM((Activity) context, context);
        findViewById(R.id.about, true);
        findViewById(R.id.feedback, true);
        findViewById(R.id.recommend_anytrans, true);
    }

    /**
     * Looks up a child by id and, when isCallBack is true, makes this view its click listener. An
     * id of -1 returns null without a lookup.
     */
    public final <T extends View> T findViewById(int id, boolean isCallBack) {
        if (id == -1) return null;
        T view = findViewById(id);
        if (isCallBack) view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        mainMenuVM.handleNewDraw(v.getId());
        this.callBack.close();
    }

    public interface CallBack {
        default void close() {
            // 隐藏侧边栏
        }
    }
}
