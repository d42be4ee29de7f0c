/*
 * Builds the parameters of command number 30: a fixed "W", the name "P001", an "N" field carrying
 * the setting's length as four digits, and the setting text itself. setSetting must run before
 * getParameters, because the length is read from the stored setting.
 */
package com.selsatra.editor.network;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CommandWriteSetting extends Command {

    private String setting;

    private List<String> parameters = new ArrayList<>();

    public CommandWriteSetting(){
        // W
        parameters.add("W");
        // 設定名
        parameters.add("P001");
        // 設定コンテンツの長さ
        parameters.add("N");
    }


    @Override
    public List<String> getParameters() {
        // 設定コンテンツの長さ
        parameters.set(2, "N" + String.format(Locale.US, "%04d", getSetting().length()));
        return parameters;
    }

    public String getSetting() {
        return setting;
    }

    public void setSetting(String setting) {
        this.setting = setting;
        // The fourth slot is created on the first call only; later calls overwrite it.
        if (this.parameters.size()<=3) {
            this.parameters.add("");
        }
        this.parameters.set(3, this.getSetting());
    }

    @Override
    public byte[] getDummyResult() {
        return "@#testList:1".getBytes(StandardCharsets.US_ASCII);
    }

    @Override
    public int getCommandNo() {
        return 30;
    }
}
