/*
 * Base for the app's fragments: it keeps one loading dialog that showLoading creates on first use
 * and shows, and that dismissLoading closes and then drops. It also holds the content view and has
 * empty onTextResult and onJsonResult callbacks that subclasses override to handle results tagged
 * by request.
 */
package com.pelraria.app.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

import com.pelraria.app.view.LoadingDialog;

import org.json.JSONObject;

/**
 * 所有Fragment的基类
 */
public class BaseFragment extends Fragment{

    protected View contentView;
    LoadingDialog loadingDialog;
    /**
     * Blocks the calling thread for 1000 ms before closing a dialog that is showing. It then
     * clears the field in every case, so the next showLoading builds a new dialog with its own
     * message.
     */
    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
        loadingDialog = null;
    }

    public void showLoading(String mainMessage) {
        try {
            // The message is applied only when the dialog is created, so a second call while a
            // dialog exists keeps the first message.
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog.create(getActivity());
                loadingDialog.setMessage(mainMessage);
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onTextResult(String msg, String tag) {
    }

    public void onJsonResult(JSONObject object, String tag) {
    }
}
