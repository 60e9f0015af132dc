/*
 * Base fragment activity that inflates a layout, scales it by Library.widthScale before attaching
 * it, and on KitKat or later makes the status bar translucent. It then asks StatusBarHelper to
 * tint both the status and navigation bars with top_bg_color. It also declares the
 * BookOpenCallback interface that LibraryBaseNewReadActivity implements.
 */
package com.nordaza.code.activity.newread.base;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.nordaza.code.base.Library;
import com.nordaza.code.model.model.NewReadBook;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.ktslib.R;
import com.nordaza.code.location.StatusBarHelper;

public abstract class LibraryNewReadFragmentActivity extends FragmentActivity {
    public static String payAction = "new_read_pay_action";

    public void setContentViewWithScale(int layoutId) {
        View view = View.inflate(this, layoutId, null);
        RelayoutViewTool.relayoutViewWithScale(view, Library.widthScale);
        setContentView(view);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        StatusBarHelper tintManager = new StatusBarHelper(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.top_bg_color);
        tintManager.setNavigationBarTintResource(R.color.top_bg_color);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Sets or clears only the translucent-status bit and leaves other window flags as they
        // are. The change takes effect only once the attributes are passed back through
        // setAttributes.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    public interface BookOpenCallback {
        void onNoBook();
        void openBook(NewReadBook book);
    }
}
