/*
 * Lists one block of device files and lets the user open, rename or clear them, with every
 * exchange going through Engine.sendCommand and its callbacks. Each resume first runs check(),
 * which asks the device for its print state. If the print-ready panel is not needed, init_state
 * either builds the list or patches the list already shown. A fresh build has loadList fetch ten
 * batches one after another, and only after the last batch are the groups handed to the adapter.
 * The step field records which request failed last, so retryClicked repeats that request, and
 * FileDataHolder carries the chosen file to SetActivity and back.
 */
package com.selsatra.editor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.selsatra.editor.CurrentApplication;
import com.selsatra.editor.R;
import com.selsatra.editor.adapters.CategorialFileBrowserAdapter;
import com.selsatra.editor.adapters.CategorialFileBrowserViewHolder;
import com.selsatra.editor.biz.ControlHolder;
import com.selsatra.editor.biz.Utils;
import com.selsatra.editor.callbacks.DataCallback;
import com.selsatra.editor.callbacks.DataCallbackFileData;
import com.selsatra.editor.callbacks.DataCallbackFileWrite;
import com.selsatra.editor.model.FileDataHolder;
import com.selsatra.editor.model.FileModel;
import com.selsatra.editor.network.CommandBackLightOff;
import com.selsatra.editor.network.CommandBackLightOn;
import com.selsatra.editor.network.CommandClear;
import com.selsatra.editor.network.CommandCounter;
import com.selsatra.editor.network.CommandGetDate;
import com.selsatra.editor.network.CommandGetFileNames;
import com.selsatra.editor.network.CommandPrintOff;
import com.selsatra.editor.network.CommandPrintOnCheck;
import com.selsatra.editor.network.CommandReadFile;
import com.selsatra.editor.network.CommandSerial;
import com.selsatra.editor.network.CommandSetDate;
import com.selsatra.editor.network.CommandSetFileName;
import com.selsatra.editor.network.CommandWriteFile;
import com.selsatra.editor.network.Engine;
import com.selsatra.editor.network.Result;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@EActivity
public class FileBrowserActivity extends BaseActivity implements PopupMenu.OnMenuItemClickListener {

    /**
     * This adapter is replaced with a new one when a list load fails, so code that keeps a
     * reference to an older instance may not be updating the list on screen.
     */
    CategorialFileBrowserAdapter<FileModel> categorialFileBrowserAdapter;

    @ViewById(R.id.files_list)
    public ListView files_list;

    @ViewById(R.id.MainContent)
    public ConstraintLayout main_content;

    @ViewById(R.id.PrintReadyLayout)
    public FrameLayout print_ready_on;

    @ViewById(R.id.tanzimat)
    public ImageButton tanzimat;

    @ViewById(R.id.back)
    public ImageButton back;

    @ViewById(R.id.excel)
    public ImageButton excel;

    /**
     * Holds the "key" extra of the starting intent. It stays -1 until a fresh load reads it.
     */
    int value = -1;
    /**
     * Index of the batch being fetched, from 0 to 9 while loading. After the tenth batch the
     * post-increment in loadList leaves it at 10.
     */
    int counter = 0;

    /**
     * One less than the first file id of the block. For key 3 it is 200, so the ids run from 201
     * upward.
     */
    int base = 0;

    /**
     * Forces the first init_state call to build the list even though check() passes clear as
     * false.
     */
    private boolean firstOpen;

    /**
     * Running count of entries across all ten batches. Each file id is base plus this count.
     */
    int findex = 0;

    /**
     * Holds one single-entry map per batch, mapping the group label to its files, in batch order.
     * The index arithmetic in init_state and deleteMenu relies on that order.
     */
    List<Map<String, List<FileModel>>> mapList;

    /**
     * Chooses what retryClicked repeats: 0 repeats the state check, 1 reloads the list and -1
     * resends the print-off command.
     */
    int step = 0;
    /**
     * First visible row, updated on every scroll. It is restored after a resume so the list keeps
     * its place.
     */
    int position = 0;

    /**
     * Sets up the layout and the scroll tracking only. The list itself is loaded from onResume
     * through check().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filebrowser);
        firstOpen = true;

        files_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				position = firstVisibleItem;
			}
		});

        // The excel button stays visible only when Engine reports the "P" special.
        if(!Engine.get().hasSpecials("P")){
            excel.setVisibility(View.GONE);
        }
    }

    /**
     * When clear is false and the list has already been built, this keeps the adapter's groups and
     * writes back the file returned in FileDataHolder. Otherwise it starts a full reload from the
     * intent's key. clear is true when called from retry or after print-off, which forces the
     * reload.
     */
    private void init_state(boolean clear){

        mapList = new ArrayList<>();

        Bundle extras = getIntent().getExtras();

        if(!firstOpen && !clear){

            // mapList stays the list shown, which the delete callback looks up.
            mapList = categorialFileBrowserAdapter.getItems();
            if(FileDataHolder.get().getFileModel() != null){
                FileModel fileModel = FileDataHolder.get().getFileModel();
                if(mapList != null){

                    // each group holds ten files; ids ending in 0 are the last entry of the previous group
                    int place = fileModel.getId() - ((fileModel.getId() - 1) / 100) * 100;
                    // Worked example: id 137 gives place 137 - 100 = 37, then index 3 (the group
                    // for 131 to 140) and slot 7, which is list element 6.
                    int index = (place / 10);

                    int slot = fileModel.getId() % 10;

                    // For id 140, place 40 gives index 4 and slot 0, which this changes to index
                    // 3, slot 10. For id 200, place is 100 and the result is index 9, slot 10.
                    if(slot == 0){
                        index--;
                        slot = 10;
                    }

                    // Each map has exactly one entry, so its first entry is the group's list. The
                    // name written back comes from FileDataHolder rather than from the returned
                    // model.
                    List<FileModel> group = mapList.get(index).entrySet().iterator().next().getValue();
                    group.get(slot - 1).setValid(fileModel.isValid());
                    group.get(slot - 1).setName(FileDataHolder.get().getFilename());
                    categorialFileBrowserAdapter.notifyDataSetChanged();
                }
            }




            // Returns the list to the row that was first visible before the activity was left.
            files_list.setSelection(position);

            loading(false);
        }else{

            firstOpen = false;

            // Without extras nothing is loaded, and the list stays empty.
            if(extras != null){
                value =  extras.getInt("key");


                base = (value - 1) * 100;


                // A fresh adapter is created for each full load. It is attached to the list only
                // after the tenth batch arrives.
                categorialFileBrowserAdapter = new CategorialFileBrowserAdapter<>(this);
                categorialFileBrowserAdapter.setItemClickListener(onClickListener);
                categorialFileBrowserAdapter.setItemLongClickListener(onLongClickListener);
                findex = 0;
                counter = 0;
                loadList(base+1);



            }



        }
        // The entry is used once, so a later resume, or another category, does not patch with it.
        FileDataHolder.get().setFileModel(null);
    }


    /**
     * Requests the names of the files starting at firstId. Each successful reply adds one labelled
     * group and then calls this method for the next ten ids, so only one request is in flight at a
     * time. A failure stops the chain and sets step to 1, so a retry rebuilds from the first
     * batch.
     */
    private void loadList(int firstId){

        loading(true);

        CommandGetFileNames commandGetFileNames = new CommandGetFileNames(firstId);


        Engine.get().sendCommand(commandGetFileNames, new DataCallback() {
            @Override
            public void act(Result result) {
                if(result.getResult() == Result.EnumResult.Success){
                    // Entries in the reply are separated by "@#". Each entry is expected to be a
                    // name and its data joined by ":".
                    String[] list = result.getStringData().split("@#");
                    List<FileModel> fileModels = new ArrayList<>();

                    Map<String, List<FileModel>> map = new HashMap<>();




                    for(String entry : list){
                        // The count rises for every entry, including those skipped below, so each
                        // id matches the entry's position in the reply.
                        findex++;

                        String[] parts = entry.split(":");
                        // Entries that do not split into exactly two parts are dropped but still
                        // use up an id.
                        if(parts.length == 2){
                            if(parts[1].length() > 0){


                                int fId = base + findex;
                                // Any "$" characters are removed from the name before it is
                                // stored.
                                String name = parts[0].replace("$", "");
                                // The last character of the data is a flag and is cut off. For
                                // data "xyzI" the stored data is "xyz" and, because it ends in
                                // "I", the file is marked invalid.
                                String data = parts[1].substring(0, parts[1].length() - 1);

                                boolean valid = true;

                                if(parts[1].endsWith("I")){
                                    valid = false;
                                }

                                fileModels.add(new FileModel(fId, name, data, valid));
                            }else
                            {

                                int fId = base + findex;
                                String name = parts[0].replace("$", "");

                                // An entry with empty data is kept with the data "INVALID" and
                                // marked invalid.
                                fileModels.add(new FileModel(fId, name, "INVALID", false));
                            }

                        }

                    }


                    // The label shows the id range of the batch. For base 100 and counter 2 it
                    // reads from 121 to 130, and the whole label text goes through Utils.toArabic.
                    map.put(Utils.toArabic(context.getString(R.string.files_of) + " " + (base + ((counter * 10) + 1)) + " " + context.getString(R.string.to) + " " + (base + ((counter + 1) * 10))), fileModels);
                    mapList.add(map);

                    // fetch the names in ten batches of ten files each
                    if(counter++ < 9 ){
                        // The post-increment checks the old value. Counter values 0 to 8 each
                        // start another batch at base + counter*10 + 1, for example 111 after the
                        // first batch, and the check on 9 ends the chain.
                        loadList(base + ((counter * 10) + 1));
                    }else {
                        // The adapter receives the groups with two columns. The listeners are set
                        // again and the adapter is attached to files_list.
                        loading(false);
                        categorialFileBrowserAdapter.setItems(mapList);
                        categorialFileBrowserAdapter.setNumberOfCols(2);
                        categorialFileBrowserAdapter.setItemClickListener(onClickListener);
                        categorialFileBrowserAdapter.setItemLongClickListener(onLongClickListener);
                        files_list.setAdapter(categorialFileBrowserAdapter);
                        categorialFileBrowserAdapter.notifyDataSetChanged();
                    }


                }else {

                    // A NoConnection failure raises an alert. Every failure then clears loading
                    // and offers a retry.
                    if(result.getResult() == Result.EnumResult.NoConnection){
                        alertError(getString(R.string.error), getString(R.string.connection_error));
                    }

                    step = 1;
                    loading(false);
                    retry(true);

                    // The replacement adapter uses the two-argument constructor with -1 and is not
                    // attached to files_list here.
                    categorialFileBrowserAdapter = new CategorialFileBrowserAdapter<>(FileBrowserActivity.this, -1);

                    categorialFileBrowserAdapter.setItemClickListener(onClickListener);
                    categorialFileBrowserAdapter.setItemLongClickListener(onLongClickListener);

                }
            }
        });

    }



    @Override
    public void retryClicked() {
        super.retryClicked();

        if(step == 0){
            check();
        }
        if(step == 1){
            init_state(true);
        }
        if(step == -1){
            off_btn();
        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {


             // Taps are ignored while a request is running, because the adapter may be replaced or
             // reloaded meanwhile.
             if(isLoading) return;

            CategorialFileBrowserViewHolder holder = (CategorialFileBrowserViewHolder) v.getTag();
            if(holder != null){


                loading(true);



                try {


                    // For an invalid file, or when CurrentApplication.IsNoHd() is true, nothing is
                    // read from the device. SetActivity opens with a CommandReadFile built with
                    // true as its second argument, together with the file's name.
                    if(!holder.getFileModel().isValid() || CurrentApplication.IsNoHd()){

                        loading(false);

                        FileDataHolder.get().setCommandReadFile(new CommandReadFile(holder.getFileModel().getId(), true));
                        FileDataHolder.get().setFilename(holder.getFileModel().getName());
                        Intent newIntent;
                        newIntent = new Intent(FileBrowserActivity.this, SetActivity_.class);
                        // A new ControlHolder is put into SetActivity's static field before each
                        // launch, so the editor does not start from controls left over from an
                        // earlier file.
                        SetActivity.staticHolder = new ControlHolder();


                        startActivity(newIntent);
                        return;
                    }

                    // The first request reads the header. The stored header supplies getMaxPart,
                    // which is the upper bound for the part requests in loadFileContent.
                    CommandReadFile commandReadFile = new CommandReadFile(holder.getFileModel().getId());
                    commandReadFile.setFileName(holder.getFileModel().getName());
                    Engine.get().sendCommand(commandReadFile, new DataCallbackFileData() {
                        @Override
                        public void act(Result<CommandReadFile> result) {

                            try{


                                if(result.getResult() == Result.EnumResult.Success){
                                    result.getCommand().setHeader(result.getByteData());
                                    loadFileContent(result.getCommand(), 1, result.getCommand().getMaxPart());
                                }else
                                {
                                    loading(false);

                                    if(result.getResult() == Result.EnumResult.NoConnection){
                                        alertError(getString(R.string.error), getString(R.string.connection_error));
                                    }
                                }

                            }catch (Exception e){
                                // Any exception while storing the header or starting the part
                                // reads shows the cannot-open alert and clears loading.
                                alertError(getString(R.string.error), getString(R.string.cannot_open_file));
                                loading(false);
                            }




                        }
                    });

                }catch(Exception e){
                    // An exception while building or sending the first request is only logged, and
                    // loading is cleared so the list can be used again.
                    e.printStackTrace();
                    loading(false);
                }



            }
        }
    };

    /**
     * Opens SettingLaserActivity_ when the model name contains "LD", and SettingActivity_
     * otherwise, including when no model is known.
     */
    public void tanzimat_click(){
        if(Engine.get().getModel() != null && Engine.get().getModel().contains("LD")){
            startActivity(SettingLaserActivity_.intent(this).get());
        }else{
            startActivity(SettingActivity_.intent(this).get());
        }
    }

    /**
     * Fetches the parts one at a time by calling itself from each success callback. When part
     * reaches maxpart, the command with all its stored parts goes to FileDataHolder and
     * SetActivity starts.
     */
    private void loadFileContent(final CommandReadFile commandReadFile, final int part, final int maxpart){


        // Trace: with maxpart 4, parts 1, 2 and 3 are requested, and the call with part 4 opens
        // the editor.
        if(part < maxpart){



            commandReadFile.setPartNo(part);
            Engine.get().sendCommand(commandReadFile, new DataCallbackFileData() {
                @Override
                public void act(Result<CommandReadFile> result) {
                    if(result.getResult() == Result.EnumResult.Success){
                        // The part bytes are stored on the command created here. The next call
                        // uses the command returned with the result.
                        commandReadFile.setPartData(part, result.getByteData());
                        loadFileContent(result.getCommand(), part + 1, maxpart);
                    }else
                    {
                        loading(false);
                        if(result.getResult() == Result.EnumResult.NoConnection){
                            alertError(getString(R.string.error), getString(R.string.connection_error));
                        }
                        // After any failed part the chain stops, and a "Failed" toast appears in
                        // addition to a possible connection alert.
                        Toast.makeText(FileBrowserActivity.this, "Failed", Toast.LENGTH_SHORT).show();
                    }
                }
            });




        }else{


            // The filename set here is what init_state later writes back into the list when the
            // editor returns a file model.
            loading(false);

            FileDataHolder.get().setCommandReadFile(commandReadFile);
            FileDataHolder.get().setFilename(commandReadFile.getFileName());
            Intent newIntent;
            newIntent = new Intent(FileBrowserActivity.this, SetActivity_.class);
            SetActivity.staticHolder = new ControlHolder();


            startActivity(newIntent);
        }
    }

    View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {

            // Returning false while loading leaves the long press unconsumed, and no menu appears.
            if(isLoading) return false;


            PopupMenu popup = new PopupMenu(FileBrowserActivity.this, v);
            popup.getMenuInflater().inflate(R.menu.file_menu, popup.getMenu());
            popup.setOnMenuItemClickListener(FileBrowserActivity.this);
            // The rename and delete handlers read the file from the tag of this view.
            lastView = v;
            // force the popup menu to show its icons
            try {
                Field field = PopupMenu.class.getDeclaredField("mPopup");
                field.setAccessible(true);
                Object menuPopupHelper = field.get(popup);
                Class<?>[] classes = {boolean.class};
                Method setForceMethod = menuPopupHelper.getClass().getDeclaredMethod("setForceShowIcon", classes);
                setForceMethod.invoke(menuPopupHelper, true);
            }catch(Exception e){

            }
            // Any reflection failure is ignored, and the menu is shown either way.
            popup.show();

            return true;
        }
    };


    @Override
    protected void onResume() {
        // Each resume resets the batch counter and the retry step and runs the print-state check
        // again. Returning from the editor therefore goes through check() before the list is
        // patched.
        super.onResume();
        Runtime.getRuntime().gc();
        counter = 0;
        step = 0;
        check();
    }

    /**
     * Hides the list until the device answers. On success step becomes 1, so a later retry reloads
     * the list instead of repeating this check.
     */
    private void check(){

        CommandPrintOnCheck commandPrintOnCheck = new CommandPrintOnCheck();
        main_content.setVisibility(View.GONE);
        loading(true);

        Engine.get().sendCommand(commandPrintOnCheck, new DataCallback() {
            @Override
            public void act(Result result) {
                if(result.getResult() == Result.EnumResult.Success){
                    step = 1;
                    // A reply that contains "ON" in any case shows the print-ready panel and
                    // leaves the list hidden. Only the off button (off_btn) goes on from there.
                    if(result.getStringData().toUpperCase(Locale.ROOT).contains("ON")){
                        main_content.setVisibility(View.GONE);
                        print_ready_on.setVisibility(View.VISIBLE);
                        loading(false);
                    }else{
                        main_content.setVisibility(View.VISIBLE);
                        print_ready_on.setVisibility(View.GONE);
                        // With clear false, the first call builds the list, and later calls patch
                        // the existing one.
                        init_state(false);
                    }
                }else{

                    if(result.getResult() == Result.EnumResult.NoConnection){
                        alertError(getString(R.string.error), getString(R.string.connection_error));
                    }

                    // step is still 0 on this path, so a retry repeats the check.
                    loading(false);
                    retry(true);
                }
            }
        });

    }

    /**
     * Sends the print-off command. On success it shows the list and forces a full reload. On
     * failure it keeps the print-ready panel and sets step to -1, so a retry sends print-off
     * again.
     */
    public void off_btn(){

        CommandPrintOff commandPrintOff = new CommandPrintOff();

        Engine.get().sendCommand(commandPrintOff, new DataCallbackFileWrite() {
            @Override
            public void act(Result<CommandWriteFile> result) {
                if(result.getResult() == Result.EnumResult.Success){
                    main_content.setVisibility(View.VISIBLE);
                    print_ready_on.setVisibility(View.GONE);
                    step = 1;
                    init_state(true);

                }else{

                    if(result.getResult() == Result.EnumResult.NoConnection){
                        alertError(getString(R.string.error), getString(R.string.connection_error));
                    }


                    Toast.makeText(CurrentApplication.getAppContext(), getText(R.string.error), Toast.LENGTH_SHORT).show();
                    main_content.setVisibility(View.GONE);
                    print_ready_on.setVisibility(View.VISIBLE);
                    step = -1;
                    retry(true);
                }
            }
        });

    }

    @Override
    public void loading(boolean loading) {
        super.loading(loading);

        tanzimat.setClickable(!loading);
        back.setClickable(!loading);
        files_list.setClickable(!loading);
        files_list.setEnabled(!loading);

    }

    /**
     * Builds the information dialog, then fills it from three chained requests. The dialog appears
     * only when all three return data, and loading is cleared on every path that ends the chain.
     */
    public void info_click(){

        loading(true);

        View alertLayout;
        alertLayout = View.inflate(this, R.layout.partial_information, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        final TextView serial = alertLayout.findViewById(R.id.serial);
        ((TextView)alertLayout.findViewById(R.id.model)).setText(Engine.get().getModel());
        final TextView counter = alertLayout.findViewById(R.id.counter);
        final TextView d_t = alertLayout.findViewById(R.id.d_t);
        ((TextView)alertLayout.findViewById(R.id.version)).setText("5.1.5 L");


        alert.setView(alertLayout);
        alert.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alert.setNegativeButton(R.string.set_date, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CommandSetDate commandSetDate = new CommandSetDate();
                Engine.get().sendCommand(commandSetDate, new DataCallback() {
                    @Override
                    public void act(Result result) {
                        // A null result is ignored without any message.
                        if(result != null){
                            if(result.getResult() == Result.EnumResult.Success){
                                alertSuccess(getString(R.string.set_date), getString(R.string.success));
                            }else {
                                if(result.getResult() == Result.EnumResult.NoConnection){
                                    alertError(getString(R.string.error), getString(R.string.connection_error));
                                }
                                // On NoConnection both the connection alert and the save-error
                                // alert are raised.
                                alertError(getString(R.string.saveerror), getString(R.string.error));
                            }

                        }
                    }
                });

            }

        });

        // serial, counter and date are read one after another before the dialog is shown
        CommandSerial commandSerial = new CommandSerial();
        Engine.get().sendCommand(commandSerial, new DataCallback() {
            @Override
            public void act(Result result) {
                if(result != null){
                    if(result.getResult() == Result.EnumResult.Success){
                        if(result.getStringData() != null){
                            serial.setText(result.getStringData());
                            CommandCounter commandCounter = new CommandCounter();

                            Engine.get().sendCommand(commandCounter, new DataCallback() {
                                @Override
                                public void act(Result result) {
                                    if(result != null){
                                        if(result.getResult() == Result.EnumResult.Success){
                                            if(result.getStringData() != null){
                                                counter.setText(result.getStringData());
                                                CommandGetDate commandGetDate = new CommandGetDate();

                                                Engine.get().sendCommand(commandGetDate, new DataCallback() {
                                                    @Override
                                                    public void act(Result result) {
                                                        // The date reply is shown without checking its
                                                        // result code. Only a null date text keeps the
                                                        // dialog hidden, and loading is cleared in both
                                                        // cases.
                                                        if(result != null){
                                                            if(result.getStringData() != null){
                                                                d_t.setText(result.getStringData());
                                                                alert.show();
                                                            }
                                                        }
                                                        loading(false);
                                                    }
                                                });


                                            }else{
                                                loading(false);
                                            }

                                        }else {
                                            loading(false);
                                            if(result.getResult() == Result.EnumResult.NoConnection){
                                                alertError(getString(R.string.error), getString(R.string.connection_error));
                                            }
                                        }

                                    }else{
                                        loading(false);
                                    }
                                }
                            });


                        }else{
                            loading(false);
                        }
                    }else {
                        loading(false);
                        if(result.getResult() == Result.EnumResult.NoConnection){
                            alertError(getString(R.string.error), getString(R.string.connection_error));
                        }
                    }

                }

            }
        });


    }

    /**
     * Sends the backlight-on command with a null callback, so its result is not handled here.
     * off_click below does the same for backlight off.
     */
    public void on_click(View view){
        CommandBackLightOn backLightOn = new CommandBackLightOn();

        Engine.get().sendCommand(backLightOn, null);
    }

    public void off_click(View view){
        CommandBackLightOff backlightOff = new CommandBackLightOff();

        Engine.get().sendCommand(backlightOff, null);
    }

    private View lastView;
    /**
     * Every branch returns false, so the popup handles the click itself after the chosen action
     * has started.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.rename_btn:
                renameMenu();
                return false;

            case R.id.del_btn:
                deleteMenu();
                return false;

            default:
                return false;
        }
    }

    /**
     * Opens a dialog pre-filled with the current name of the long-pressed file. On confirm the new
     * name is checked, sent with CommandSetFileName, and on success written into the file's model
     * in place.
     */
    private void renameMenu(){
        View alertLayout;
        alertLayout = View.inflate(this, R.layout.partial_save_printer, null);
        // The holder is taken when the dialog opens, so a long press on another file while the
        // dialog is open does not change the target.
        final CategorialFileBrowserViewHolder categorialFileBrowserViewHolder = (CategorialFileBrowserViewHolder) lastView.getTag();
        AlertDialog.Builder alert = new AlertDialog.Builder(this);


        ((EditText)alertLayout.findViewById(R.id.fileName)).setText(((CategorialFileBrowserViewHolder) lastView.getTag()).getFileModel().getName());


        alert.setView(alertLayout);





        alert.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String txt = ((EditText)alertLayout.findViewById(R.id.fileName)).getText().toString();

                // A blank or whitespace-only name is rejected before anything is sent.
                if(txt.trim().equals("")){
                    alertError(getString(R.string.error), getString(R.string.name_empty));
                    return;
                }

                String upper;
                // Each character must appear in the acceptable_wors string, checked in both its
                // lower-case and upper-case form. If that string held "ab", then "Ab" would pass
                // and "c" would fail.
                String lower = getString(R.string.acceptable_wors).toLowerCase();
                upper = lower.toUpperCase();



                for(char ch : txt.toCharArray()){
                    if(lower.indexOf(ch) == -1 && upper.indexOf(ch) == -1){
                        alertError(getString(R.string.error),getString(R.string.corret_name));
                        return;
                    }
                }

                try{

                    CommandSetFileName commandSetFileName = new CommandSetFileName(categorialFileBrowserViewHolder.getFileModel().getId(), txt);


                    Engine.get().sendCommand(commandSetFileName, new DataCallback() {
                        @Override
                        public void act(Result result) {
                            if(result.getResult() == Result.EnumResult.Success){
                                // The model object shared with the adapter is renamed in place, so
                                // a notify is enough to refresh the row.
                                categorialFileBrowserViewHolder.getFileModel().setName(txt);
                                categorialFileBrowserAdapter.notifyDataSetChanged();

                            }else{
                                alertError(getString(R.string.saveerror), getString(R.string.cannot_save_file));
                                dialog.cancel();
                            }
                        }
                    });



                }catch(Exception e){
                    alertError(getString(R.string.saveerror), getString(R.string.cannot_save_file));
                    dialog.cancel();
                }

            }
        });
        alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alert.show();
    }

    /**
     * Asks for confirmation and sends CommandClear for the long-pressed file. On success the
     * matching entry in mapList is marked invalid and renamed, without reloading from the device.
     */
    private void deleteMenu(){
        View alertLayout;
        alertLayout = View.inflate(this, R.layout.partial_confirm_delete_file, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        final CategorialFileBrowserViewHolder categorialFileBrowserViewHolder = (CategorialFileBrowserViewHolder) lastView.getTag();
        alert.setView(alertLayout);


        alert.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


                CommandClear commandClear = new CommandClear(categorialFileBrowserViewHolder.getFileModel().getId());
                Engine.get().sendCommand(commandClear, new DataCallback() {
                    @Override
                    public void act(Result result) {


                        if(result.getResult() == Result.EnumResult.Success){
                            FileModel fm = categorialFileBrowserViewHolder.getFileModel();
                            // This uses the same id-to-position mapping as init_state, for example
                            // id 140 becomes group 3, slot 10.
                            int place = fm.getId() - ((fm.getId() - 1) / 100) * 100;
                            int index = (place / 10);

                            int slot = fm.getId() % 10;

                            if(slot == 0){
                                index--;
                                slot = 10;
                            }

                            List<FileModel> group = mapList.get(index).entrySet().iterator().next().getValue();
                            group.get(slot - 1).setValid(false);
                            // The new name is "EMPTY " followed by the entry's fid with any "&"
                            // removed.
                            group.get(slot - 1).setName("EMPTY " + group.get(slot - 1).getFid().replace("&", ""));
                            categorialFileBrowserAdapter.notifyDataSetChanged();
                        }else{
                            if(result.getResult() == Result.EnumResult.NoConnection){
                                alertError(getString(R.string.error), getString(R.string.connection_error));
                            }
                            Toast.makeText(FileBrowserActivity.this, R.string.error_in_deleting_file, Toast.LENGTH_SHORT).show();
                        }



                    }
                });



            }
        });
        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alert.show();
    }

    /**
     * The button that calls this is shown only when the "P" special is present, as set in
     * onCreate.
     */
    public void excel_click(View view){
        startActivity(ExcelActivity_.intent(this).get());
    }
}
