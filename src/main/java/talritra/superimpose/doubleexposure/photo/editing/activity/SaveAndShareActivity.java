package talritra.superimpose.doubleexposure.photo.editing.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import talritra.superimpose.doubleexposure.photo.editing.R;

import com.app.mylib.util.Const;
import com.app.mylib.util.CustomToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SaveAndShareActivity extends AppCompatActivity implements View.OnClickListener {

    private File imageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_and_share);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_btn_selector);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(R.string.save_share_title);

        imageFile = new File(getIntent().getStringExtra(Const.INT_IMAGEPATH));
        ((ImageView) findViewById(R.id.imgResult)).setImageBitmap(BitmapFactory.decodeFile(imageFile.getAbsolutePath()));
        findViewById(R.id.btnSave).setOnClickListener(this);
        findViewById(R.id.btnShare).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnSave) {
            File out = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                    getIntent().getStringExtra(Const.INT_STOREPATH) + System.currentTimeMillis() + ".png");
            try (InputStream in = new FileInputStream(imageFile); OutputStream os = new FileOutputStream(out)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    os.write(buffer, 0, n);
                }
                CustomToast.Toast(this, "Saved to " + out.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
                CustomToast.Toast(this, "Could not save the image");
            }
        } else {
            Uri uri = FileProvider.getUriForFile(this, "talritra.superimpose.doubleexposure.photo.editing.provider", imageFile);
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/png");
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(share, getString(R.string.share_via)));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
