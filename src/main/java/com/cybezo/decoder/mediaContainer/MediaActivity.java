package com.cybezo.decoder.mediaContainer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.cybezo.decoder.R;

/**
 * Full-screen player for one audio or video preview. It takes the extras "preview_params" and
 * "media_type" and hands them to MediaFragment as its arguments.
 */
public class MediaActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // a recreated activity gets its fragment back from the fragment manager
        if (savedInstanceState == null) {
            MediaFragment fragment = new MediaFragment();
            Bundle args = new Bundle();
            args.putParcelable("preview_params", getIntent().getParcelableExtra("preview_params"));
            args.putString("media_type", getIntent().getStringExtra("media_type"));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.decoder_slide_left_in, R.anim.decoder_slide_right_out);
    }
}
