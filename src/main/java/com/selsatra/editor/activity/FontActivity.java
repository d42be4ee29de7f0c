/*
 * Lets the user pick a font from a searchable list, set bold, italic, underline, strikethrough and
 * a size, preview the choice on a sample text, and return it to the caller as a FontParcel under
 * FONTDATA. onCreate wires the size controls, fills the list and loads any font passed in. After
 * that, every control change calls adjustSample, which rebuilds the sample's spans from the
 * current widget state. Fonts are looked up first as assets and then as copies in the app's files
 * directory. chooseFromMobile and onActivityResult add such copies by picking a file, first asking
 * for all-files access on Android 11 and later.
 */
package com.selsatra.editor.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selsatra.editor.R;
import com.selsatra.editor.biz.FileUtility;
import com.selsatra.editor.biz.FontUtils;
import com.selsatra.editor.callbacks.Callback;
import com.selsatra.editor.controls.ControlBase;
import com.selsatra.editor.parcels.FontParcel;

import io.github.inflationx.calligraphy3.CalligraphyTypefaceSpan;
import io.github.inflationx.calligraphy3.TypefaceUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class FontActivity extends BaseDialogActivity {
    /**
     * Result code that select passes to setResult along with the chosen font.
     */
    public static final int FONT_RESULT = 1;

    public static final int FONT_RESULT_BACODE = 1099;
    public static final int AUTOITEM_FONT_RESULT = 100;
    public static final int DYNAMICITEM_FONT_RESULT = 101;

    private static final int ACTION_MANAGE = 12;
    /**
     * Request code for the chooser started in openFile; onActivityResult acts only on this code.
     */
    private static final int CHOOSE_FILE_REQUESTCODE = 2;

    /**
     * Set when the all-files access settings screen is opened, so onResume knows the user is
     * coming back from it and can open the picker if access was granted; onResume clears it on the
     * first such return.
     */
    private boolean checkApplyFilePermission;

    /**
     * The same key is read as input in loadCurrentFont
     * and written as the result in select.
     */
    public static final String FONTDATA = "font";
    public static final String fontSize = "getSize";

    public static final String fontStyle = "style";

    /**
     * The widget fields are bound by FontActivity_.onViewChanged when the layout is set, and are
     * null before that.
     */
    EditText search;

    ListView font_list;

    /**
     * Holds the chosen font's family name; adjustSample skips the preview while this text is "-".
     */
    TextView selected_font;

    /**
     * Only this view's plain text is reused on each adjustSample, so earlier spans are dropped
     * rather than stacked.
     */
    TextView sample;

    CheckBox strikethrough;

    CheckBox italic;

    CheckBox bold;

    CheckBox underline;

    /**
     * Progress is the font size in dip, because adjustSample builds AbsoluteSizeSpan with dip set
     * to true, and select stores the same value in the FontParcel.
     */
    SeekBar sizeSeek;

    EditText sizeText;

    /**
     * Keeps sizeText in step with the slider and refreshes the preview; handleSizeChange handles
     * the other direction, from typed text to the slider.
     */
    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
            // Setting the text does not fire the editor-action listener, so this does not loop
            // back into setProgress.
            sizeText.setText(String.valueOf(progress));
            adjustSample();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        size = new PointF(0.9F, 0.9F);
        // The layout must be set first, because FontActivity_.setContentView binds the view fields
        // and the calls below use sizeSeek, search and the other widgets.
        setContentView(R.layout.activity_font);
        super.onCreate(savedInstanceState);
        // A stray touch outside the dialog does not close it; the activity ends through its
        // buttons instead.
        setFinishOnTouchOutside(false);
        sizeSeek.setOnSeekBarChangeListener(onSeekBarChangeListener);
        handleFontList();
        handleSizeChange();
        // Runs last so a passed-in font overrides the layout defaults once the list and size
        // controls are wired.
        loadCurrentFont();
    }

    /**
     * Applies a typed size when the keyboard reports search, done or next, or on an Enter key-down
     * without Shift. Non-numeric text is ignored and the slider keeps its value. Returning false
     * leaves the system's default handling of the action in place.
     */
    private void handleSizeChange() {
        sizeText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_NEXT) ||
                        (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent
                                .KEYCODE_ENTER)) {
                    if (event == null || !event.isShiftPressed()) {
                        try {
                            // setProgress fires onProgressChanged, which rewrites sizeText and
                            // refreshes the preview; the slider clamps the value to its range, so
                            // a number above the maximum becomes the maximum.
                            sizeSeek.setProgress(Integer.valueOf(sizeText.getText().toString()));
                        } catch (Exception ex) {
                            // ignore
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Fills the controls from a FontParcel passed under FONTDATA; without extras or that key, the
     * layout defaults stay. Each checked box fires its listener and adjustSample as it changes.
     * The size is set before the final adjustSample so the preview uses it.
     */
    private void loadCurrentFont() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            Object obj = intent.getExtras().get(FONTDATA);
            if (obj != null) {
                FontParcel font = (FontParcel) obj;
                bold.setChecked(font.isBold());
                italic.setChecked(font.isItalic());
                underline.setChecked(font.isUnderline());
                strikethrough.setChecked(font.isStrikethrough());
                // The parcel holds a font file name, while the list and selected_font show family
                // names, so the name is converted here; select converts back with getFontFileName.
                selected_font.setText(FontUtils.getFontFamily(font.getFontName()));
                sizeSeek.setProgress(font.getFontSize());
                adjustSample();
            }
        }
    }

    /**
     * Rebuilds the list from FontUtils.listAssetFiles, filtered by the search text. It is called
     * again on each search change and after a font file is added or deleted. A click copies the
     * item's text into selected_font and refreshes the preview. On an IOException the list keeps
     * its previous adapter.
     */
    private void handleFontList() {
        try {
            List<String> list = FontUtils.listAssetFiles(this, "", search.getText().toString());
            String[] names = list.toArray(new String[list.size()]);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    this,
                    android.R.layout.simple_list_item_1,
                    android.R.id.text1, names);
            font_list.setAdapter(adapter);
            font_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    String itemValue = (String) font_list.getItemAtPosition(position);
                    selected_font.setText(itemValue);
                    adjustSample();
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the sample text with a span for each checked style, the chosen typeface and the
     * slider size. The font is first loaded from the app's assets. If any step fails, the same
     * spans are built again with the font loaded by path from the files directory. If that also
     * fails, an error dialog is shown.
     */
    protected void adjustSample() {
        try {
            // Returns early before the views are bound, and while no font is chosen.
            if (selected_font == null)
                return;
            if (selected_font.getText().equals("-"))
                return;
            CalligraphyTypefaceSpan typefaceSpan = new CalligraphyTypefaceSpan(
                    TypefaceUtils.load(getAssets(),
                            FontUtils.getFontFileName(selected_font.getText().toString())));
            // Only the plain text is taken, so styles from an earlier call never pile up.
            SpannableString s = new SpannableString(sample.getText().toString());
            if (underline.isChecked())
                s.setSpan(new UnderlineSpan(), 0, s.length(), 0);
            if (strikethrough.isChecked())
                s.setSpan(new StrikethroughSpan(), 0, s.length(), 0);
            if (bold.isChecked())
                s.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, s.length(), 0);
            if (italic.isChecked())
                s.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, s.length(), 0);
            s.setSpan(typefaceSpan, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The slider value is read as dip; for example, progress 24 gives 24dip text.
            s.setSpan(new AbsoluteSizeSpan(sizeSeek.getProgress(), true), 0,
                    s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            sample.setText(s);
        } catch (Exception exp) {
            // not an asset font: try the copy in the app's files directory
            String fontAssetName = FontUtils.getFontFileName(selected_font.getText().toString());
            // Looks up the same file name in getFilesDir, where onActivityResult stores copies of
            // picked fonts.
            File f = new File(context.getFilesDir(), fontAssetName);
            try {
                // The file is turned into a file URI and resolved back to a path through
                // FileUtility.getPath; TypefaceUtils.load is then called with no AssetManager and
                // that path.
                String path = FileUtility.getPath(this, Uri.parse(f.toURI().toString()));
                CalligraphyTypefaceSpan typefaceSpan = new CalligraphyTypefaceSpan(
                        TypefaceUtils.load(null,
                                path));
                SpannableString s = new SpannableString(sample.getText().toString());
                if (underline.isChecked())
                    s.setSpan(new UnderlineSpan(), 0, s.length(), 0);
                if (strikethrough.isChecked())
                    s.setSpan(new StrikethroughSpan(), 0, s.length(), 0);
                if (bold.isChecked())
                    s.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, s.length(), 0);
                if (italic.isChecked())
                    s.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, s.length(), 0);
                s.setSpan(typefaceSpan, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                s.setSpan(new AbsoluteSizeSpan(sizeSeek.getProgress(), true), 0,
                        s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                sample.setText(s);
            } catch (Exception exp2) {
                // Confirming the error deletes the unusable copy, ignoring any failure to delete,
                // and rebuilds the list.
                alertError(getString(R.string.openerror), getString(R.string.font_error), new Callback() {

                    @Override
                    public void act(ControlBase control) {
                        alertHide(null);
                        try {
                            f.delete();

                        } catch (Exception exp) {

                        }
                        handleFontList();
                    }
                });
            }


        }
    }

    /**
     * Closes without calling setResult, so the caller gets the default canceled result.
     */
    public void cancel() {

        this.finish();
    }

    /**
     * Returns the choice under FONTDATA with result code FONT_RESULT. Styles are packed as four
     * Y/N letters in the order bold, italic, underline, strikethrough; for example, bold and
     * underline checked gives "YNYN".
     */
    public void select() {

        Intent result = new Intent();

        Bundle b = new Bundle();
        // The family name shown is turned back into its file name, the reverse of what
        // loadCurrentFont does.
        b.putParcelable(FONTDATA, new FontParcel(FontUtils.getFontFileName(selected_font.getText().toString()),
                sizeSeek.getProgress(),

                (bold.isChecked() ? "Y" : "N")
                        + (italic.isChecked() ? "Y" : "N")
                        + (underline.isChecked() ? "Y" : "N")
                        + (strikethrough.isChecked() ? "Y" : "N")));
        result.putExtras(b);
        FontActivity.this.setResult(FontActivity.FONT_RESULT, result);
        finish();
    }

    /**
     * On Android 11 and later without all-files access, shows a dialog whose agree button opens
     * the access settings and sets checkApplyFilePermission; onResume then opens the picker if
     * access was granted. In every other case the picker opens at once for any MIME type.
     */
    public void chooseFromMobile() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("\u0645\u062c\u0648\u0632 \u062f\u0633\u062a\u0631\u0633\u06cc").setMessage(getString(R.string.allow_all_files))
                        .setNegativeButton(R.string.cancel, null)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(context.getString(R.string.agree), new
                                DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // Tries the per-app access page first; if that cannot
                                            // be started, falls back to the general all-files
                                            // access list.
                                            Uri uri = Uri.parse("package:com.selsatra.editor");
                                            Intent in = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri);
                                            startActivity(in);
                                            checkApplyFilePermission = true;
                                        } catch (Exception e) {
                                            Intent in = new Intent();
                                            in.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                                            startActivity(in);
                                            checkApplyFilePermission = true;
                                        }
                                    }
                                }).show();
                // Stops here, because the picker opens from onResume after the user comes back
                // from settings, not from this call.
                return;
            }
            openFile("*/*");
        } else
            openFile("*/*");
    }

    /**
     * mimeType is used as the MIME type for both intents. When the Samsung picker resolves, it
     * becomes the chooser's main target and the standard GET_CONTENT intent is offered alongside
     * it.
     */
    public void openFile(String mimeType) {

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(mimeType);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        // special intent for Samsung file manager
        Intent sIntent = new Intent("com.sec.android.app.myfiles.PICK_DATA");
        sIntent.putExtra("CONTENT_TYPE", mimeType);
        sIntent.addCategory(Intent.CATEGORY_DEFAULT);

        Intent chooserIntent;
        // resolveActivity reports whether any app handles the vendor pick action; if none does,
        // only the standard GET_CONTENT chooser is built.
        if (getPackageManager().resolveActivity(sIntent, 0) != null) {
            // it is device with samsung file manager
            chooserIntent = Intent.createChooser(sIntent, "Open file");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{intent});
        } else {
            chooserIntent = Intent.createChooser(intent, "Open file");
        }

        try {
            // The pick comes back to onActivityResult under CHOOSE_FILE_REQUESTCODE; if no app can
            // take the chooser, a short toast is shown instead.
            startActivityForResult(chooserIntent, CHOOSE_FILE_REQUESTCODE);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getApplicationContext(), "No suitable File Manager was found.", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Handles the picked file by resolving its content URI to a path. When FontUtils.getFont
     * accepts the file, it is copied into getFilesDir, then the list is refreshed and the font
     * selected. A null intent, URI or path ends silently. Any exception, including a failed copy,
     * shows an error dialog. Other request codes go only to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CHOOSE_FILE_REQUESTCODE) {
            String path;
            if (data != null)
                path = data.getDataString();
            else
                path = null;
            if (null != path) {
                try {
                    String filePath = FileUtility.getPath(this, Uri.parse(path));
                    if (filePath == null)
                        return;
                    File picked = new File(filePath);
                    if (FontUtils.getFont(picked) != null) {
                        // copy the font into the files directory with a lower-case extension
                        String fileName = picked.getName();
                        int dot = fileName.lastIndexOf('.');
                        String ext = fileName.substring(dot + 1);
                        String baseName = fileName.substring(0, dot);
                        // Only the extension's case changes; for example, "MyFont.TTF" is stored
                        // as "MyFont.ttf".
                        fileName = baseName + "." + ext.toLowerCase(Locale.ROOT);
                        File copy = new File(context.getFilesDir(), fileName);
                        // createNewFile returns false without error when the file already exists,
                        // and its result is not checked.
                        copy.createNewFile();
                        FileUtility.copy(picked, copy);

                        handleFontList();
                        // The family comes from the picked file's original name; adjustSample then
                        // loads the font, falling back to the copy in getFilesDir.
                        String font = FontUtils.getFontFamily(picked.getName());
                        selected_font.setText(font);
                        adjustSample();
                    }
                } catch (Exception exp) {
                    exp.printStackTrace();
                    alertError(getString(R.string.openerror), getString(R.string.memory), new Callback() {

                        @Override
                        public void act(ControlBase control) {
                            alertHide(null);
                        }
                    });
                }
            }
        }
    }

    /**
     * Consumes the flag once so later resumes do not reopen the picker; if access is still not
     * granted, nothing happens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (checkApplyFilePermission) {
            checkApplyFilePermission = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                //Android is 11 (R) or above
                if (Environment.isExternalStorageManager()) {
                    //Manage External Storage Permissions Granted
                    openFile("*/*");
                }
            }
        }
    }

    /**
     * Called on each change of the search text; rebuilding the list applies the new filter.
     */
    public void search() {
        handleFontList();
    }
}
