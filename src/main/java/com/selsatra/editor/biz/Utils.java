package com.selsatra.editor.biz;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.selsatra.editor.callbacks.CallbackDialog;
import com.selsatra.editor.parcels.DialogParcel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.ArrayUtils;

public class Utils {
    /**
     * Only null and "" fall back to the default. Whitespace counts as a value.
     */
    public static String isEmpty(String test, String defaultValue)
    {
        if (test == null || test.equals(""))
            return defaultValue;
        return test;
    }


    /**
     * Returns the bytes before the first zero byte, or the input itself if it has no zero byte.
     * @param extraction
     * @return bytes up to the first zero byte
     */

    public static byte[] extract(byte[] extraction)
    {
        // With no zero byte the same array object comes back, not a copy. A leading zero gives an
        // empty array.
        List<Byte> bytes = new ArrayList<>();
        for (int i = 0; i < extraction.length; i++) {
            if (extraction[i] == 0x00) {
                extraction = ArrayUtils.toPrimitive(bytes.toArray(new Byte[0]));
                break;
            } else
                bytes.add(extraction[i]);
        }
        return extraction;
    }

    public static <T> T isNull(T object, T defaultValue) {
        if (object == null)
            return defaultValue;
        return object;
    }

    /**
     * Only zero is replaced, and negative values pass through.
     */
    public static int isZero(int item, int defaultValue) {
        if (item == 0)
            return defaultValue;
        return item;
    }



    /**
     * Maps ASCII 0 to 9 onto U+0660 to U+0669. Every other character, including other digit
     * scripts, is copied unchanged. Null gives null.
     */
    public static String toArabic(String text)
    {
        if (text == null)
            return null;
        StringBuilder stringBuilder = new StringBuilder();
        for (char c:
                text.toCharArray()) {
            switch (c)
            {
                case '0': stringBuilder.append("\u0660"); break;
                case '1': stringBuilder.append("\u0661"); break;
                case '2': stringBuilder.append("\u0662"); break;
                case '3': stringBuilder.append("\u0663"); break;
                case '4': stringBuilder.append("\u0664"); break;
                case '5': stringBuilder.append("\u0665"); break;
                case '6': stringBuilder.append("\u0666"); break;
                case '7': stringBuilder.append("\u0667"); break;
                case '8': stringBuilder.append("\u0668"); break;
                case '9': stringBuilder.append("\u0669"); break;
                default: stringBuilder.append(c); break;

            }
        }
        return stringBuilder.toString();
    }

    // Zero-pads the number to the given length.
    public static String zeroPad(int input, int expectedLen)
    {
        // Locale.US keeps ASCII digits whatever the device locale, e.g. zeroPad(7, 3) gives "007".
        return String.format(Locale.US, "%0" + expectedLen + "d", input);
    }

    // Left-pads the string with the given character up to the given length.
    public static String padLeft(final String inputString, final int length, final char paddingChar) {
        // Strings at or over the length are returned as they are, never cut. padLeft("42", 5, '0') gives
        // "00042".
        if (inputString.length() >= length) {
            return inputString;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length - inputString.length(); i++) {
            sb.append(paddingChar);
        }
        sb.append(inputString);
        return sb.toString();
    }
    /**
     * buttonId 1 runs positiveAct and -1 runs negativeAct. Any other id or a null runnable runs
     * nothing.
     */
    public static void ifPositive(FragmentActivity activity, String title, String message, String positiveText, String negativeText, final Runnable positiveAct, final Runnable negativeAct)
    {
        BoardDialog boardDialog = new BoardDialog();
        // showing the current data.
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", new DialogParcel(title, message, positiveText, negativeText, new CallbackDialog() {
            @Override
            public void click(View v, int buttonId) {
                if (buttonId == 1 && positiveAct != null)
                    positiveAct.run();
                if (buttonId == -1 && negativeAct != null)
                    negativeAct.run();
            }
        }));
        boardDialog.setArguments(bundle);
        // Showing commits a fragment transaction, which throws IllegalStateException once the
        // activity has saved its state.
        boardDialog.show(activity.getSupportFragmentManager(), "");



    }

}
