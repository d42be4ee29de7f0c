/*
 * Supports the editor's fonts: it lists available .ttf fonts by display family name, builds a
 * Typeface or a configured Paint from a FontParcel, and maps between file base names and family
 * names through a static table built on first use. Fonts are looked up among the app assets first
 * and then in the app's private files directory, the same two places the listing methods scan. A
 * name with no table entry maps to itself, so an unknown font goes from file name to family name
 * without its extension and back with ".ttf" added.
 */
package com.selsatra.editor.biz;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;

import com.selsatra.editor.parcels.FontParcel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FontUtils
{
    /**
     * Private files come first, then assets under path. The suffix check is case-sensitive for
     * private files, while asset names are lowercased first. Duplicates are kept, so a font found
     * in both places is listed twice.
     */
    public static List<String> listAssetFiles(Context context, String path) throws IOException
    {
        List<String> fonts = new ArrayList<String>();
        List<String> assets = Arrays.asList(context.getAssets().list(path));

        // The instance is discarded at once, so only work done in its constructor has any effect.
        new TTFAnalyzer(context);
        List<String> fontFiles = Arrays.asList(context.fileList());
        for (String font : fontFiles)
        {
            if (font.endsWith(".ttf"))
                fonts.add(getFontFamily(font));
        }
        for (String asset : assets)
        {
            if (asset.toLowerCase().endsWith(".ttf"))
                fonts.add(getFontFamily(asset));
        }
        return fonts;
    }

    /**
     * File names are lowercased and trimmed before the prefix test, so a lowercase prefix such as
     * "b_" matches "B_Nazanin.ttf".
     */
    public static List<String> listAssetFiles(Context context, String path, String starts) throws IOException
    {
        List<String> fonts = new ArrayList<String>();
        List<String> assets = Arrays.asList(context.getAssets().list(path));

        new TTFAnalyzer(context);
        List<String> fontFiles = Arrays.asList(context.fileList());
        for (String font : fontFiles)
        {
            if (font.endsWith(".ttf") && font.toLowerCase().trim().startsWith(starts))
                fonts.add(getFontFamily(font));
        }
        for (String asset : assets)
        {
            if (asset.toLowerCase().endsWith(".ttf") && asset.toLowerCase().trim().startsWith(starts))
                fonts.add(getFontFamily(asset));
        }
        return fonts;
    }

    /**
     * BOLD (1) and ITALIC (2) are summed into the style, giving BOLD_ITALIC (3) when both are set.
     * The size is converted from dp to pixels and truncated, so 12 at density 2.0 gives 24.
     * Centered alignment places text around the x passed to drawText.
     */
    protected static Paint createPaint(Context context, FontParcel parcel)
    {
        Paint paint = new Paint();
        Typeface font = getFont(context, parcel);
        int style = 0;
        if (parcel.isBold())
            style += Typeface.BOLD;
        if (parcel.isItalic())
            style += Typeface.ITALIC;

        Typeface theFont = Typeface.create(font, style);

        paint.setTypeface(theFont);
        if (parcel.isUnderline())
            paint.setUnderlineText(true);
        if (parcel.isStrikethrough())
            paint.setStrikeThruText(true);
        // text size in pixels
        paint.setTextSize((int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, parcel.getFontSize(),
                        context.getResources().getDisplayMetrics()));

        // text color - BLACK
        paint.setColor(Color.BLACK);
        // smooth edges
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        return paint;
    }

    /**
     * The font name is first read as an asset path. Any exception there leads to a load from the
     * files directory, and whatever that fallback throws reaches the caller.
     */
    public static Typeface getFont(Context context, FontParcel parcel)
    {
        try
        {
            return Typeface.createFromAsset(context.getAssets(), parcel.getFontName());
        }
        catch (Exception ex)
        {
            File filesDir = context.getFilesDir();
            return getFont(new File(filesDir, parcel.getFontName()));
        }

    }

    public static Typeface getFont(String path)
    {
        return Typeface.createFromFile(path);
    }

    public static Typeface getFont(File path)
    {
        return Typeface.createFromFile(path);
    }

    /**
     * Strips ".ttf" or ".TTF" wherever it occurs in the name, not only at the end, then looks up
     * the rest. "sepand.ttf" gives "Sepand", while an unmapped "myfont.TTF" gives "myfont".
     */
    public static String getFontFamily(String fileName)
    {
        String familyName = getFontsMap().get(fileName.replace(".ttf", "").replace(".TTF", ""));
        if (familyName != null)
            return familyName;
        return fileName.replace(".ttf", "").replace(".TTF", "");
    }

    /**
     * Reverse lookup through a linear scan of the table. "Sepand" gives "sepand.ttf", and an
     * unmapped name just gets ".ttf" appended.
     */
    public static String getFontFileName(String familyName)
    {
        String fileName = getKeyByValue(getFontsMap(), familyName);
        if (fileName != null)
            return fileName + ".ttf";
        else
            return familyName + ".ttf";
    }

    /**
     * Stays null until the first getFontsMap call, then is shared by every lookup.
     */
    private static HashMap<String, String> fonts;

    /**
     * Returns the first matching entry in HashMap iteration order, which is not insertion order,
     * so with repeated values the chosen key is not fixed. A null value throws from value.equals.
     */
    public static <T, E> T getKeyByValue(Map<T, E> map, E value)
    {
        for (Map.Entry<T, E> entry : map.entrySet())
        {
            if (value.equals(entry.getValue()))
            {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Keys are matched exactly and case-sensitively against base names, so "SEPAND.ttf" finds no
     * entry and getFontFamily returns "SEPAND".
     */
    private static HashMap<String, String> getFontsMap()
    {
        if (fonts == null)
        {
            fonts = new HashMap<>();
            fonts.put("andlso", "Andalus");
            fonts.put("arial", "Arial");
            fonts.put("ariblk", "Arial Black");
            fonts.put("b_arabic_style", "B Arabic Style");
            fonts.put("b_arash", "B Arash");
            fonts.put("b_aria", "B Aria");
            fonts.put("b_arshia", "B Arshia");
            fonts.put("b_aseman", "B Aseman");
            fonts.put("b_badkonak", "B Badkonak");
            fonts.put("b_badr", "B Badr");
            fonts.put("b_bardiya", "B Bardiya");
            fonts.put("b_compset", "B Compset");
            fonts.put("b_davat", "B Davat");
            fonts.put("b_elham", "B Elham");
            fonts.put("b_elm", "B Elm");
            fonts.put("b_esfehan_bold", "B Esfehan Bold");
            fonts.put("b_fantezy", "B Fantezy");
            fonts.put("b_farnaz", "B Farnaz");
            fonts.put("b_helal", "B Helal");
            fonts.put("b_johar", "B Johar");
            fonts.put("b_kaj", "B Kaj");
            fonts.put("b_kamran", "B Kamran");
            fonts.put("b_kidnap", "B Kidnap");
            fonts.put("b_lotus", "B Lotus");
            fonts.put("b_majid_shadow", "B Majid Shadow");
            fonts.put("b_masjed", "B Masjed");
            fonts.put("b_mitra", "B Mitra");
            fonts.put("b_moj", "B Moj");
            fonts.put("b_morvarid", "B Morvarid");
            fonts.put("b_narenj", "B Narenj");
            fonts.put("b_nazanin", "B Nazanin");
            fonts.put("b_nikoo", "B Nikoo");
            fonts.put("b_roya", "B Roya");
            fonts.put("b_sepideh", "B Sepideh");
            fonts.put("b_titr_bold", "B Titr Bold");
            fonts.put("b_traffic", "B Traffic");
            fonts.put("b_yagut", "B Yagut");
            fonts.put("b_yekan", "B Yekan");
            fonts.put("b_zar", "B Zar");
            fonts.put("comic", "Comic Sans MS");
            fonts.put("consola", "Consolas");
            fonts.put("constanb", "Constantia Bold");
            fonts.put("corbel", "Corbel");
            fonts.put("cour", "Courier New");
            fonts.put("ebrima", "Ebrima");
            fonts.put("font1", "IRANYekanMobile");
            fonts.put("framd", "Franklin Gothic Medium");
            fonts.put("glyphicons-halflings-regular", "GLYPHICONS Halflings Regular");
            fonts.put("himalaya", "Microsoft Himalaya");
            fonts.put("holomdl2", "HoloLens MDL2 Assets");
            fonts.put("impact", "Impact");
            fonts.put("Inkfree", "Ink Free");
            fonts.put("majalla", "Sakkal Majalla");
            fonts.put("micross", "Microsoft Sans Serif");
            fonts.put("monbaiti", "Mongolian Baiti");
            fonts.put("mvboli", "MV Boli");
            fonts.put("segmdl2", "Segoe MDL2 Assets");
            fonts.put("segoepr", "Segoe Print");
            fonts.put("segoeui", "Segoe UI");
            fonts.put("simpbdo", "Simplified Arabic Bold");
            fonts.put("simpfxo", "Simplified Arabic Fixed");
            fonts.put("simpo", "Simplified Arabic");
            fonts.put("symbol", "Symbol");
            fonts.put("tahoma", "Tahoma");
            fonts.put("times", "Times New Roman");
            fonts.put("timesbi", "Times New Roman Bold Italic");
            fonts.put("timesi", "Times New Roman Italic");
            fonts.put("tradbdo", "Traditional Arabic Bold");
            fonts.put("trado", "Traditional Arabic");
            fonts.put("trebuc", "Trebuchet MS");
            fonts.put("webdings", "Webdings");
            fonts.put("wingding", "Wingdings");
            fonts.put("sepand", "Sepand");
        }
        return fonts;
    }
}
