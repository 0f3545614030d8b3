/*
 * Shows a guide screen whose single button opens RichActivity and then finishes this screen, so
 * pressing back from RichActivity does not return to the guide.
 */
package com.valvilio.kxmfxp.yrzs.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.valvilio.kxmfxp.R;

public class GuideActivity extends Activity {
	Button btnGuide;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);

		btnGuide = (Button)findViewById(R.id.btnGuide);

		btnGuide.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {

				Intent intent = new Intent(getApplicationContext(), RichActivity.class);
				startActivity(intent);
				GuideActivity.this.finish();

			}

		});

	}

}
