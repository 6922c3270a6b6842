package alarm;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.oblalix.lte4gmode.R;

/**
 * The alarm screen that the battery service opens when the level reaches an alarm level. It tells
 * so in the alarm dialog's words; Back closes it.
 */
public class AlarmScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.battery_alarm_dialog);
    }
}
