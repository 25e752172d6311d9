// Stand-in for the Android support library's AppCompatActivity, which no registry reached here
// serves: a plain Activity, as MainActivity calls only Activity's members.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
