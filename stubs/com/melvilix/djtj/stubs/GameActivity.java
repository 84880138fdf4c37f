// A small stand-in for the host game's own main activity, written for this project: the SDK's
// launcher starts it by the name in the manifest meta-data GAME_MAIN_ACTIVITY.
package com.melvilix.djtj.stubs;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText("游戏");
        textView.setTextSize(24);
        textView.setGravity(Gravity.CENTER);
        setContentView(textView);
    }
}
