package talritra.superimpose.doubleexposure.photo.editing.activity.blend;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import talritra.superimpose.doubleexposure.photo.editing.activity.MainActivity;
import talritra.superimpose.doubleexposure.photo.editing.util.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageSelectionActivity extends AppCompatActivity {

    private static final int REQUEST_PICK = 1, REQUEST_CROP = 2;
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CROP) {
            finishWith(resultCode);
        } else if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            finishWith(RESULT_CANCELED);
        } else {
            try {
                File file = new File(getFilesDir(), "picked/img_" + System.currentTimeMillis() + ".jpg");
                file.getParentFile().mkdirs();
                try (InputStream in = getContentResolver().openInputStream(data.getData());
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                imagePath = file.getAbsolutePath();
                MainActivity.mImage = BitmapFactory.decodeFile(imagePath);
            } catch (IOException e) {
                e.printStackTrace();
                finishWith(RESULT_CANCELED);
                return;
            }
            if (getIntent().getBooleanExtra(Constants.doCrop, false)) {
                startActivityForResult(new Intent(this, BackImgCropActivity.class), REQUEST_CROP);
            } else {
                finishWith(RESULT_OK);
            }
        }
    }

    private void finishWith(int resultCode) {
        setResult(resultCode, new Intent().putExtra(Constants.imgList, imagePath));
        finish();
    }
}
