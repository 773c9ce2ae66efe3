/*
 * Stand-in for com.facebook.widget.LoginButton of the Facebook SDK 3.x (sign-in service). A tap
 * opens the active session (a new one if there is none or it is closed), which signs in the
 * identity of the settings file and tells the session's callbacks.
 */
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

import java.util.List;

public class LoginButton extends Button {

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (getText().length() == 0) {
			setText("Log in with Facebook");
		}
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Session session = Session.getActiveSession();
				if (session == null || session.isClosed()) {
					session = new Session(getContext());
					Session.setActiveSession(session);
				}
				session.openForRead();
			}
		});
	}

	/** The stand-in grants whatever is asked: the settings file holds every field. */
	public void setReadPermissions(List<String> permissions) {
	}
}
