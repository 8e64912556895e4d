// Stand-in for the Laya engine's bridge into the game's JavaScript: RunJS logs, under the tag
// ConchJNI, the line that the engine would run.
package layaair.game.browser;

import android.util.Log;

public class ConchJNI {

    public static void RunJS(String script) {
        Log.i("ConchJNI", script);
    }
}
