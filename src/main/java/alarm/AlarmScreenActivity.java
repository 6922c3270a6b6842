package alarm;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The alarm screen that the battery alarms name in their intents.
 */
public class AlarmScreenActivity extends AppCompatActivity {
}
