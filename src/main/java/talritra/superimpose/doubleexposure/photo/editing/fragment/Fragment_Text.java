/*
 * Builds the tabs of the add-text panel and applies each choice straight to the activity's text
 * field. The tab position selects which layout is inflated: the keyboard, a font list, colour and
 * pattern swatches, or opacity and shadow sliders. All choices live in public static fields, so
 * they outlive any single fragment and seed the controls whenever a tab is rebuilt;
 * setDefaultValues resets them together with the field. Each handler first updates its fields,
 * then calls one apply method, which rebuilds the colour, background or shadow from the whole
 * static state.
 */
package talritra.superimpose.doubleexposure.photo.editing.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;

import talritra.superimpose.doubleexposure.photo.editing.R;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;

public class Fragment_Text extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Null after a reset, and the field is then given Typeface.DEFAULT.
     */
    public static Typeface fontTypeface;
    /**
     * Opacity values are slider percentages from 0 to 100. bgColor holds a colour when currentBg
     * is 0, or a drawable resource id when it is 1.
     */
    public static int txtColor, currentColor, opacityTxtProgress = 100, opacityBGProgress = 100, currentBg, bgColor,
            shadowColor;
    public static boolean bgStatus;
    public static float shadowRadius, shadowX, shadowY;

    /**
     * TEXT, BG_COLOR, BG_PATTERN and SHADOW are the swatch kinds stored in each swatch's tag.
     * SHADOW_OFFSET maps the slider's non-negative progress to a signed offset; e.g. progress 5
     * gives -15 and progress 20 gives 0.
     */
    private static final int TEXT = 0, BG_COLOR = 1, BG_PATTERN = 2, SHADOW = 3, SHADOW_OFFSET = 20;
    /**
     * Every entry becomes one swatch in each colour row it is used for.
     */
    private static final int[] COLORS = {Color.BLACK, Color.WHITE, Color.GRAY, Color.RED, 0xFFFF9800, Color.YELLOW,
            Color.GREEN, Color.CYAN, Color.BLUE, 0xFF9C27B0, Color.MAGENTA};
    private static final int[] PATTERNS = {R.drawable.text_pattern_1, R.drawable.text_pattern_2, R.drawable.text_pattern_3};
    private static final String[] FONT_NAMES = {"Default", "Default bold", "Sans serif", "Serif", "Monospace",
            "Serif italic", "Sans serif bold italic", "Monospace bold"};
    /**
     * Indexed in parallel with FONT_NAMES, so a row's position picks both its label and its
     * typeface. The two arrays must keep the same length and order.
     */
    private static final Typeface[] FONTS = {Typeface.DEFAULT, Typeface.DEFAULT_BOLD, Typeface.SANS_SERIF,
            Typeface.SERIF, Typeface.MONOSPACE, Typeface.create(Typeface.SERIF, Typeface.ITALIC),
            Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC), Typeface.create(Typeface.MONOSPACE, Typeface.BOLD)};

    private EditText editText;
    private CheckBox bgCheck;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The field belongs to the activity, not this fragment, so every tab edits the same view.
        editText = getActivity().findViewById(R.id.addTxtEditText);
        View view;
        switch (FragmentPagerItem.getPosition(getArguments())) {
            case 0:
                // The keyboard tab attaches no listeners; typing goes straight into the activity's
                // field.
                return inflater.inflate(R.layout.fragment_text_keyboard, container, false);
            case 1:
                view = inflater.inflate(R.layout.fragment_text_font, container, false);
                ListView fontList = view.findViewById(R.id.fontList);
                fontList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, FONT_NAMES) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // The base adapter builds the plain text row, which is then drawn in the
                        // typeface it names.
                        TextView textView = (TextView) super.getView(position, convertView, parent);
                        textView.setTypeface(FONTS[position]);
                        return textView;
                    }
                });
                fontList.setOnItemClickListener(this);
                return view;
            case 2:
                view = inflater.inflate(R.layout.fragment_text_color, container, false);
                // Only this tab sets bgCheck, and it is also the only tab with background
                // swatches, whose clicks in onClick tick the box.
                bgCheck = view.findViewById(R.id.bgCheck);
                // The saved state is applied before the listener is attached, so restoring it does
                // not call onCheckedChanged.
                bgCheck.setChecked(bgStatus);
                bgCheck.setOnCheckedChangeListener(this);
                // Each colour appears twice: once in the text-colour row and once in the
                // background row, followed there by the patterns.
                for (int color : COLORS) {
                    addSwatch((LinearLayout) view.findViewById(R.id.txtColorRow), TEXT, color);
                    addSwatch((LinearLayout) view.findViewById(R.id.bgRow), BG_COLOR, color);
                }
                for (int pattern : PATTERNS) {
                    addSwatch((LinearLayout) view.findViewById(R.id.bgRow), BG_PATTERN, pattern);
                }
                return view;
            default:
                view = inflater.inflate(R.layout.fragment_text_adjust, container, false);
                initSeekBar(view, R.id.seekTxtOpacity, opacityTxtProgress);
                initSeekBar(view, R.id.seekBgOpacity, opacityBGProgress);
                initSeekBar(view, R.id.seekShadowRadius, (int) shadowRadius);
                // Stored offsets are signed, so they are shifted back into slider range; e.g.
                // shadowX of -5 sets progress 15.
                initSeekBar(view, R.id.seekShadowX, (int) shadowX + SHADOW_OFFSET);
                initSeekBar(view, R.id.seekShadowY, (int) shadowY + SHADOW_OFFSET);
                for (int color : COLORS) {
                    addSwatch((LinearLayout) view.findViewById(R.id.shadowColorRow), SHADOW, color);
                }
                return view;
        }
    }

    private void initSeekBar(View view, int id, int progress) {
        SeekBar seekBar = view.findViewById(id);
        // Progress is set before the listener is attached, so restoring a value does not apply it
        // a second time.
        seekBar.setProgress(progress);
        seekBar.setOnSeekBarChangeListener(this);
    }

    private void addSwatch(LinearLayout row, int kind, int value) {
        View swatch = new View(getActivity());
        // Swatches are squares of the dimen size, each with a gap of a quarter of that size on its
        // right.
        int size = getResources().getDimensionPixelSize(R.dimen.text_swatch_size);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.rightMargin = size / 4;
        if (kind == BG_PATTERN) {
            swatch.setBackgroundResource(value);
        } else {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(value);
            // Colour swatches get a 2 px dark grey outline; pattern swatches show the pattern
            // itself.
            drawable.setStroke(2, Color.DKGRAY);
            swatch.setBackground(drawable);
        }
        // The tag pairs the swatch kind with its colour or resource id, which is all onClick
        // needs.
        swatch.setTag(new int[]{kind, value});
        swatch.setOnClickListener(this);
        row.addView(swatch, params);
    }

    @Override
    public void onClick(View view) {
        // Only swatches use this click listener, so every view arriving here carries an int[] tag.
        int[] tag = (int[]) view.getTag();
        if (tag[0] == TEXT) {
            txtColor = tag[1];
            currentColor = 0;
            applyTextColor(editText);
        } else if (tag[0] == SHADOW) {
            shadowColor = tag[1];
            applyShadow(editText);
        } else {
            // Any background swatch also turns the background on and ticks the box to match. e.g.
            // a pattern swatch sets currentBg to 1 and bgColor to that pattern's resource id.
            currentBg = tag[0] == BG_PATTERN ? 1 : 0;
            bgColor = tag[1];
            bgStatus = true;
            bgCheck.setChecked(true);
            applyBackground(editText);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes FONTS directly, matching how the rows were drawn.
        fontTypeface = FONTS[position];
        editText.setTypeface(fontTypeface);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        bgStatus = isChecked;
        applyBackground(editText);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Each opacity slider re-applies only its own part and returns. The three shadow sliders
        // fall through to a single applyShadow call.
        switch (seekBar.getId()) {
            case R.id.seekTxtOpacity:
                opacityTxtProgress = progress;
                applyTextColor(editText);
                return;
            case R.id.seekBgOpacity:
                opacityBGProgress = progress;
                applyBackground(editText);
                return;
            case R.id.seekShadowRadius:
                shadowRadius = progress;
                break;
            case R.id.seekShadowX:
                shadowX = progress - SHADOW_OFFSET;
                break;
            // The default branch is seekShadowY, the remaining adjust-tab slider that uses this
            // listener.
            default:
                shadowY = progress - SHADOW_OFFSET;
        }
        applyShadow(editText);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    // The opacity goes into the colour's alpha: TextView sets its paint colour on every draw.
    private static void applyTextColor(EditText editText) {
        // e.g. 50 percent gives Math.round(127.5) = 128 as the alpha.
        editText.setTextColor(ColorUtils.setAlphaComponent(txtColor, Math.round(opacityTxtProgress / 100f * 255)));
    }

    private static void applyShadow(EditText editText) {
        editText.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
    }

    private static void applyBackground(EditText editText) {
        // With bgStatus false the drawable stays null, which clears any earlier colour or pattern.
        Drawable drawable = null;
        if (bgStatus) {
            if (currentBg == 0) {
                drawable = new ColorDrawable(bgColor);
            } else {
                Resources res = editText.getResources();
                // bgColor holds a drawable resource id here. It is decoded to a bitmap and tiled
                // in both directions, so it fills the field at any size.
                BitmapDrawable pattern = new BitmapDrawable(res, BitmapFactory.decodeResource(res, bgColor));
                pattern.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                drawable = pattern;
            }
            // The opacity goes on the drawable rather than the view, so the text keeps its own
            // alpha; e.g. 40 percent gives 102.
            drawable.setAlpha(Math.round(opacityBGProgress / 100f * 255));
        }
        editText.setBackground(drawable);
    }

    /**
     * Resets every static choice and clears the field. It then re-applies colour, background and
     * shadow so the field matches the reset state the tabs will show.
     */
    public static void setDefaultValues(EditText editText, Activity activity) {
        fontTypeface = null;
        txtColor = Color.BLACK;
        currentColor = 0;
        opacityTxtProgress = 100;
        opacityBGProgress = 100;
        bgStatus = false;
        currentBg = 0;
        bgColor = Color.WHITE;
        shadowRadius = 0;
        shadowX = 0;
        shadowY = 0;
        shadowColor = Color.BLACK;
        editText.setText("");
        editText.setTypeface(Typeface.DEFAULT);
        applyTextColor(editText);
        applyBackground(editText);
        applyShadow(editText);
    }

    public static void showSoftKeyboard(InputMethodManager inputMethodManager, EditText editText) {
        // The field takes focus before the request, since the input method serves the focused
        // view.
        editText.requestFocus();
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void dismissSoftKeyboard(InputMethodManager inputMethodManager, EditText editText) {
        // Hides by the field's window token, so the field itself need not have focus.
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
