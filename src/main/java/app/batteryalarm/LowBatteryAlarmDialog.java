/*
 * Lets the user choose the battery percentage for the low-battery alarm. onCreate loads the saved
 * level, default 10, into a SeekBar whose label tracks every change. Plus and minus areas step the
 * bar by one. Apply stores an enabled flag and the chosen level through AppPreferences and closes;
 * Cancel only closes.
 */
package app.batteryalarm;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.oblalix.lte4gmode.R;

import prefs.AppPreferences;

public class LowBatteryAlarmDialog extends Dialog {

    public Context context;
    Button applyButton, cancelButton;
    TextView levelText;
    SeekBar seekBar;
    RelativeLayout decreaseLayout, increaseLayout;
    /**
     * Used only to seed the bar and label in onCreate; the SeekBar holds the value afterwards.
     */
    int level=0;

    public LowBatteryAlarmDialog(Context context) {
        super(context);
        this.context = context;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, or Android throws when the feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.set_low_battery_alarm_dailog);
        // Full screen width, height wrapped to the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

        applyButton = (Button) findViewById(R.id.buttonApply);
        cancelButton = (Button) findViewById(R.id.buttonCancel);
        decreaseLayout = (RelativeLayout) findViewById(R.id.relativeLayoutDecrease);
        increaseLayout = (RelativeLayout) findViewById(R.id.relativeLayoutIncrease);

        seekBar = (SeekBar) findViewById(R.id.seekBarlow);
        levelText = (TextView) findViewById(R.id.textViewCurrentLevel);

        // First use, with nothing saved, starts at 10%.
        level= AppPreferences.getInstance(context).getInt("lowAlarmLevel", 10);

        // No change listener exists yet, so the label is written explicitly on the next line.
        seekBar.setProgress(level);
        levelText.setText("Current Level "+level+"%");

        // Also fires for the plus/minus taps below, so the label always matches the bar.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                levelText.setText("Current Level "+i+"%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The level is read at click time, already clamped to the bar's range by ProgressBar.
        applyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                AppPreferences.getInstance(context).putBoolean("isLowAlaramSet", true);
                AppPreferences.getInstance(context).putInt("lowAlarmLevel", seekBar.getProgress());

                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        // A one-step change; ProgressBar clamps, so tapping at 0 or at max has no effect.
        decreaseLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                seekBar.setProgress(seekBar.getProgress()-1);
            }
        });

        increaseLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                seekBar.setProgress(seekBar.getProgress()+1);
            }
        });
    }
}
