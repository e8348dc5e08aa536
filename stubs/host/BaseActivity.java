// Stand-in for the Flutter host activity: a plain Activity; the channel's calls reach MainActivity.handleMethodCall.
package host;

import android.app.Activity;

public class BaseActivity extends Activity {
}
