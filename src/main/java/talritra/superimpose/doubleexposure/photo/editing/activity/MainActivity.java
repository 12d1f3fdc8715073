package talritra.superimpose.doubleexposure.photo.editing.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import talritra.superimpose.doubleexposure.photo.editing.R;
import talritra.superimpose.doubleexposure.photo.editing.activity.blend.BlendActivity;
import talritra.superimpose.doubleexposure.photo.editing.activity.blend.ImageSelectionActivity;
import talritra.superimpose.doubleexposure.photo.editing.activity.mirror.MirrorActivity;
import talritra.superimpose.doubleexposure.photo.editing.activity.sticker.StickerActivity;
import talritra.superimpose.doubleexposure.photo.editing.api.ApiClient;
import talritra.superimpose.doubleexposure.photo.editing.model.StickerData;
import talritra.superimpose.doubleexposure.photo.editing.util.Constants;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    public static Bitmap mImage;
    public static ArrayList<StickerData> stickerList = new ArrayList<>();
    public static int stickerValue;
    public static ArrayList<String> stickerArray = new ArrayList<>();

    private static final int REQUEST_BLEND = 1, REQUEST_MIRROR = 2, REQUEST_STICKER = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ApiClient.init(getApplicationContext());
        findViewById(R.id.btnBlend).setOnClickListener(this);
        findViewById(R.id.btnMirror).setOnClickListener(this);
        findViewById(R.id.btnSticker).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int request = view.getId() == R.id.btnBlend ? REQUEST_BLEND
                : view.getId() == R.id.btnMirror ? REQUEST_MIRROR : REQUEST_STICKER;
        Intent intent = new Intent(this, ImageSelectionActivity.class);
        intent.putExtra(Constants.imgId, "" + request);
        intent.putExtra(Constants.doCrop, request == REQUEST_BLEND);
        startActivityForResult(intent, request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_BLEND) {
            startActivity(new Intent(this, BlendActivity.class));
        } else {
            Intent intent = new Intent(this, requestCode == REQUEST_MIRROR ? MirrorActivity.class : StickerActivity.class);
            intent.putExtra(Constants.imgList, data.getStringExtra(Constants.imgList));
            startActivity(intent);
        }
    }
}
