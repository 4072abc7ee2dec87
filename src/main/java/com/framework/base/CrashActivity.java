/*
 * Shows the stack trace passed in the "stacktrace" extra and lets the user send it by email
 * through an app the user picks. It overrides the base activity's back alert, action bar setup and
 * image loading with methods that do nothing.
 */
package com.framework.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.vallenor.ctpcontrolmobile.R;

public class CrashActivity extends BaseActivity  {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crash);
        setText(R.id.txtCrash, getIntent().getStringExtra("stacktrace"));

    }

    public void btnSend_Click(View view){

        TextView input = (TextView) findViewById(R.id.txtCrash);
        // SENDTO with a mailto URI limits the chooser to email apps; the body is whatever the text
        // view currently shows.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "support@mail.example", null));
        intent.putExtra(Intent.EXTRA_SUBJECT,  getString(R.string.app_name) + " Crash Report");
        intent.putExtra(Intent.EXTRA_TEXT, input.getText().toString());
        startActivity(Intent.createChooser(intent, "Send error to author..."));

    }

    @Override
    public void alertBackPressed(Runnable runnable){
    }

    @Override
    public View setupActionBar(String title, boolean enableDrawer, boolean showLogo){
        // Returns null because no action bar view is set up on this screen.
        return null;
    }

    @Override
    public void loadImage(ImageButton imageView){
    }
}
