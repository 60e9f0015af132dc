/*
 * Shows the launcher layout, then at once opens QuavevikActivity by class name and finishes
 * itself.
 */
package com.quavevik.highlights;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LauncherActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);

        openMainActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void openMainActivity() {
        Intent intent = new Intent();
        intent.setClassName(getPackageName(),
                "com.quavevik.highlights.QuavevikActivity");
        startActivity(intent);
        // Finishing after startActivity removes this screen from the back stack, so Back from the
        // list does not return here.
        finish();
    }

}
