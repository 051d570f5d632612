package com.quadetec.android.q98.ui.register;

import com.quadetec.android.quadetec.ui.base.util.ParentActivity;

/** Base of the register, login and web pages: a ParentActivity whose marquee each page turns on. */
public class RegisterBaseActivity extends ParentActivity {
	protected boolean isMarqueeEnabled() {
		return false;
	}

	@Override
	protected boolean marqueePrimaryFlag() {
		return isMarqueeEnabled();
	}
}
