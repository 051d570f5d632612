/*
 * Extends ParentActivity to track its resumed state, setting a flag after the superclass onResume
 * runs and clearing it after onPause.
 */
package com.quadetec.android.quadetec;

import com.quadetec.android.quadetec.ui.base.util.ParentActivity;

public class ResumeAwareActivity extends ParentActivity {
    // true between onResume and onPause
    private boolean resumed;

    @Override
    protected void onResume() {
        super.onResume();
        this.resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.resumed = false;
    }
}
