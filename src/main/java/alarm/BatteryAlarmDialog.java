package alarm;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.oblalix.lte4gmode.R;

/**
 * Tells that the battery is at the alarm level. It has no button: the battery screen closes it.
 */
public class BatteryAlarmDialog extends Dialog {

    public BatteryAlarmDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.battery_alarm_dialog);
    }
}
