// Stand-in for the image editor screen (not served): shows the image at the path it is given in
// "image_edit_path", without editing tools.
package com.burhanrashid52.imageeditor;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

public class EditImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("image_edit_path")));
        setContentView(imageView);
    }
}
