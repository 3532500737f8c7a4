// Stand-in for the uni-MP SDK's mini app host screen: shows the app id, start page and arguments under
// a capsule button "homePage" (tag "homePage") that fires the default menu button callback.
package io.dcloud.feature.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DCUniMPActivity extends Activity {
    static DCUniMPActivity current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the latest screen is kept for closeCurrentApp to finish, and no mini app page runs;
        // the intent's extras are just listed as text.
        current = this;
        final String appid = getIntent().getStringExtra("appid");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button homePage = new Button(this);
        homePage.setText("homePage");
        homePage.setTag("homePage");
        homePage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DCUniMPSDK.IMenuButtonClickCallBack callBack = DCUniMPSDK.getInstance().menuButtonClickCallBack;
                if (callBack != null) {
                    callBack.onClick(appid, "homePage");
                }
            }
        });
        root.addView(homePage);
        for (String text : new String[]{appid, getIntent().getStringExtra("path"), getIntent().getStringExtra("arguments")}) {
            TextView view = new TextView(this);
            view.setText(text);
            root.addView(view);
        }
        setContentView(root);
    }

    @Override
    protected void onDestroy() {
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }
}
