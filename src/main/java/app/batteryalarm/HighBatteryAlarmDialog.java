/*
 * Lets the user pick the battery percentage for the high-battery alarm and stores it through
 * AppPreferences. onCreate wires the buttons and loads the saved level into a SeekBar. A label
 * mirrors every progress change. Apply writes an enabled flag and the level, then closes the
 * dialog. Cancel closes it without writing anything.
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

public class HighBatteryAlarmDialog extends Dialog {

    public Context context;
    Button applyButton, cancelButton;
    RelativeLayout decreaseLayout, increaseLayout;
    TextView levelText;
    SeekBar seekBar;
    /**
     * Only seeds the bar and the label; after that the SeekBar holds the live value.
     */
    int level=0;

    public HighBatteryAlarmDialog(Context context) {
        super(context);
        this.context = context;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.set_high_battery_alarm_dailog);
        // Makes the dialog span the full screen width while its height follows the layout.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

        applyButton = (Button) findViewById(R.id.buttonApply);
        cancelButton = (Button) findViewById(R.id.buttonCancel);
        decreaseLayout = (RelativeLayout) findViewById(R.id.relativeLayoutDecrease);
        increaseLayout = (RelativeLayout) findViewById(R.id.relativeLayoutIncrease);

        // Reads the bar when clicked, so the saved level is wherever the user left it.
        applyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                AppPreferences.getInstance(context).putBoolean("isHighAlaramSet", true);
                AppPreferences.getInstance(context).putInt("highAlarmLevel", seekBar.getProgress());

                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        // Refers to seekBar, which is assigned below; clicks only arrive after onCreate returns.
        // ProgressBar clamps, so minus at 0 stays at 0.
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

        seekBar = (SeekBar) findViewById(R.id.seekBarhigh);

        TextView batteryLevelidText = (TextView) findViewById(R.id.textViewBatteryLevel);
        levelText = (TextView) findViewById(R.id.textViewCurrentLevel);

        // With nothing saved yet, the first open shows 99%.
        level=AppPreferences.getInstance(context).getInt("highAlarmLevel", 99);

        // The listener is attached only after this call, so the label is set by hand on the next
        // line.
        seekBar.setProgress(level);
        levelText.setText("Current Level "+level+"%");


        // Fires for drags and for plus/minus taps alike.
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

    }
}
