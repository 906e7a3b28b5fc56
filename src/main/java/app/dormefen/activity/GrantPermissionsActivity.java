package app.dormefen.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import app.dormefen.service.OpenVpnService;
import app.openconnect.core.ProfileManager;

/**
 * Asks the host for VPN permission for the profile whose UUID string the intent carries under
 * "<package>.UUID", starts OpenVpnService for it when granted, and closes. A refusal, or a
 * profile this process does not know, starts nothing.
 */
public class GrantPermissionsActivity extends Activity {
    private static final int REQUEST_VPN_PERMISSION = 1;

    private String uuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uuid = getIntent().getStringExtra(getPackageName() + ".UUID");
        // A null intent means the permission was already given.
        Intent prepare = VpnService.prepare(this);
        if (prepare != null) {
            startActivityForResult(prepare, REQUEST_VPN_PERMISSION);
        } else {
            onActivityResult(REQUEST_VPN_PERMISSION, RESULT_OK, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_VPN_PERMISSION) {
            return;
        }
        if (resultCode == RESULT_OK && ProfileManager.get(uuid) != null) {
            Intent start = new Intent(this, OpenVpnService.class);
            start.putExtra(getPackageName() + ".UUID", uuid);
            startService(start);
        }
        finish();
    }
}
