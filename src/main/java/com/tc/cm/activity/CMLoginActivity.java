/*
 * Shows a name field and a button labelled with the activity's title. A non-empty name goes to
 * onName, which subclasses may override, and the activity then finishes with RESULT_OK; leaving
 * with Back returns the default cancelled result.
 */
package com.tc.cm.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tc.cm.CMActivity;
import com.tc.cm.CMUserInfo;

/** Stand-in for the sign-in service: a non-empty name is taken as the user's UID. */
public class CMLoginActivity extends CMActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewGroup form = setSimpleContentView();
		final EditText nameText = new EditText(this);
		nameText.setHint("用户名");
		form.addView(nameText);
		Button button = new Button(this);
		button.setText(getTitle());
		form.addView(button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty field only shows a toast and keeps the screen open.
				if (nameText.length() == 0) {
					Toast.makeText(cmApplication, "请输入用户名", Toast.LENGTH_SHORT).show();
				} else {
					onName(nameText.getText().toString());
					setResult(RESULT_OK);
					finish();
				}
			}
		});
	}

	/**
	 * By default saves the name as the UID; subclasses override this to record it another way.
	 */
	protected void onName(String name) {
		CMUserInfo.setUID(cmApplication, name);
	}
}
