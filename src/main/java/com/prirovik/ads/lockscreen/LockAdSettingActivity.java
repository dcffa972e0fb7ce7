package com.prirovik.ads.lockscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.prirovik.ads.R;

public class LockAdSettingActivity extends Activity {
    private SwitchButton speedChargingSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen_setting);
        ((TextView)findViewById(R.id.setting_title)).setText(LockAdManager.getInstance().getAppName() + " Setting");
        speedChargingSwitch = (SwitchButton) findViewById(R.id.speed_charging);
        boolean enabled = LockPrefs.getInstance(this).isSpeedCharging();
        speedChargingSwitch.setChecked(enabled);
        speedChargingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                LockPrefs.getInstance(LockAdSettingActivity.this).setSpeedCharging(isChecked);
                startService(new Intent(LockAdSettingActivity.this, LockService.class));
            }
        });
        findViewById(R.id.setting_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
