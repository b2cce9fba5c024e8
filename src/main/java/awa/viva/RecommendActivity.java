/*
 * Shows the recommendation screen by inflating its layout; it has no other behavior.
 */
package awa.viva;

import android.app.Activity;
import android.os.Bundle;

/**
 * 推荐界面
 */
public class RecommendActivity extends Activity{
    @Override
    public void onCreate(Bundle bundle){
        super.onCreate(bundle);
        setContentView(R.layout.recommend);
    }
}
