package com.prinoria.sdk.base.ui;

import java.util.LinkedList;

/**
 * The SDK's dialog pages in the order they came on screen. Only the top one counts as the page
 * in view: it gets onDialogPageResume, and onDialogPagePause when another page covers it, when it
 * pauses or when it goes.
 */
public class DialogFragmentStack {
    private final LinkedList<BaseFragment> mStack = new LinkedList<>();
    private BaseFragment mPageInView;

    public void onFragmentResume(BaseFragment fragment) {
        if (!mStack.contains(fragment)) {
            mStack.addLast(fragment);
        }
        update();
    }

    public void onFragmentPause(BaseFragment fragment) {
        if (fragment == mPageInView) {
            mPageInView = null;
            fragment.onDialogPagePause();
        }
    }

    public void onFragmentDestroy(BaseFragment fragment) {
        mStack.remove(fragment);
        onFragmentPause(fragment);
        update();
    }

    private void update() {
        BaseFragment top = mStack.peekLast();
        if (top == null || top == mPageInView || !top.isResumed()) {
            return;
        }
        if (mPageInView != null) {
            mPageInView.onDialogPagePause();
        }
        mPageInView = top;
        top.onDialogPageResume();
    }
}
