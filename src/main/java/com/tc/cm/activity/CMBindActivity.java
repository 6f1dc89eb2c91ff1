package com.tc.cm.activity;

/** Stand-in for Sina Weibo's sign-in: a non-empty account name records the binding; Back leaves it unbound. */
public class CMBindActivity extends CMLoginActivity {
	@Override
	protected void onName(String name) {
		cmApplication.getTCSinaWeibo().setAuthorised();
	}
}
