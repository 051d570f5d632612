/*
 * Launch gate that normally starts Quadetec and closes at once. When READ_PHONE_STATE is not
 * granted and SystemUtils.isSuspiciousDevice returns true, it first asks for the permission and
 * starts Quadetec only if the user grants it. loggedIn records that a request is pending, and
 * onResume uses it to decide whether to stay open.
 */
package com.quadetec.android.quadetec;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.q98.R;

public class QuadetecActivity extends AppCompatActivity {
    private boolean loggedIn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the permission, the request is made only when isSuspiciousDevice returns true.
        // Otherwise Quadetec starts without it.
        if (!hasPhonePermission()) {
            this.loggedIn = SystemUtils.isSuspiciousDevice(this);
            if (this.loggedIn) {
                requestPhonePermission();
                return;
            }
        }
        startActivity(new Intent(this, Quadetec.class));
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While a request is pending and not yet granted, the activity stays open to receive the
        // result. In every other case it finishes.
        if (this.loggedIn && !hasPhonePermission()) {
            return;
        }
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1701) {
            // 0 is PERMISSION_GRANTED. On denial, the toast appears only when the system would no
            // longer show a rationale, as after a permanent denial. Every outcome for this request
            // code finishes the activity.
            if (grantResults.length > 0 && grantResults[0] == 0) {
                startActivity(new Intent(this, Quadetec.class));
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_PHONE_STATE")) {
                ToastHelper.showToastRes(this, R.string.grant_phone_permission);
            }
            finish();
        }
    }

    private boolean hasPhonePermission() {
        return ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") == 0;
    }

    private void requestPhonePermission() {
        // 1701 is the request code that onRequestPermissionsResult matches.
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_PHONE_STATE"}, 1701);
    }
}
