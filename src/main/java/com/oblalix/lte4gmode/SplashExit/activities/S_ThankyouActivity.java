/*
 * Shows a centred thank-you line built in code, with no layout file. After 2000 ms it closes this
 * screen and the screens below it in the task through finishAffinity.
 */
package com.oblalix.lte4gmode.SplashExit.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Thanks the user on leaving, then closes every screen of the app after 2000 ms.
 */
public class S_ThankyouActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView thanks = new TextView(this);
        thanks.setGravity(Gravity.CENTER);
        thanks.setText("Thank you for using this app");
        setContentView(thanks);

        // The Handler is bound to the main looper that runs onCreate, so the delayed close also
        // runs on the main thread.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                finishAffinity();
            }
        }, 2000);
    }
}
