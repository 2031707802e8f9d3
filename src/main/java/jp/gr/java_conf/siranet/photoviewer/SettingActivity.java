/*
 * Settings screen. One row opens the consent settings and another opens the privacy policy in
 * WebViewActivity. A switch turns rotation gestures on or off: it updates the shared settings
 * object immediately and stores the choice under "mRotate" in "DataSave", which
 * MainActivity.loadState reads at the next start.
 */
package jp.gr.java_conf.siranet.photoviewer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;

import screen.ScreenInfo;

public class SettingActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

        setupToolbar(this, getResources().getString(R.string.settings), ScreenInfo.DEFAULT);
        LinearLayout AdChoices = findViewById(R.id.acLayout);
        AdChoices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openConsentSettings();
            }
        });
        LinearLayout PrivacyPolicy = findViewById(R.id.ppLayout);
        PrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, WebViewActivity.class);
                // WebViewActivity loads whatever URL arrives under the "url" extra.
                intent.putExtra("url", SettingActivity.this.getString(R.string.label_privacy_policy_url));
                startActivity(intent);
            }
        });

        // 回転スイッチ
        final SwitchCompat rotateSwitch = findViewById(R.id.rotate_setting);
        // Initialising the switch before the listener is attached keeps this first setChecked from
        // writing preferences.
        rotateSwitch.setChecked(settings.isRotate());
        rotateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                settings.setRotate(isChecked);
                SharedPreferences pref = getSharedPreferences("DataSave", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("mRotate", settings.isRotate());
                // SharedPreferencesに保存する
                editor.apply();
            }
        });
    }
}
