/*
 * Screen for picking a spreadsheet from device storage, showing it in a table, and sending it to
 * or querying it from a remote command engine. The picked file is opened by an IExcelReader that
 * loads on a background thread; its column names, rows and cells then fill a CvsDataAdapter on the
 * main thread. Uploading sends a write command, then content parts one at a time, then a finish
 * command, chaining each step through callbacks. Downloading asks for file info, and clearing
 * first asks the user to confirm. The fields filename and reader and the table's adapter carry
 * state from picking to uploading.
 */
package com.selsatra.editor.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.documentfile.provider.DocumentFile;

import com.evrencoskun.tableview.TableView;
import com.selsatra.editor.R;
import com.selsatra.editor.adapters.CvsDataAdapter;
import com.selsatra.editor.biz.Utils;
import com.selsatra.editor.biz.excel.ExcelFactory;
import com.selsatra.editor.biz.excel.IExcelReader;
import com.selsatra.editor.biz.excel.MissingUriException;
import com.selsatra.editor.biz.excel.TableViewUtils;
import com.selsatra.editor.callbacks.DataCallback;
import com.selsatra.editor.callbacks.DataCallbackExcelData;
import com.selsatra.editor.callbacks.DataCallbackExcelWrite;
import com.selsatra.editor.callbacks.DataCallbackExcelWriteContent;
import com.selsatra.editor.callbacks.DataCallbackFileData;
import com.selsatra.editor.callbacks.ErrorCallback;
import com.selsatra.editor.model.cvsadaptor.Cell;
import com.selsatra.editor.model.cvsadaptor.ColumnHeader;
import com.selsatra.editor.model.cvsadaptor.RowHeader;
import com.selsatra.editor.network.CommandReadExcel;
import com.selsatra.editor.network.CommandReadExcelContent;
import com.selsatra.editor.network.CommandReadFile;
import com.selsatra.editor.network.CommandWriteExcel;
import com.selsatra.editor.network.CommandWriteExcelClear;
import com.selsatra.editor.network.CommandWriteExcelContent;
import com.selsatra.editor.network.CommandWriteExcelFinish;
import com.selsatra.editor.network.Engine;
import com.selsatra.editor.network.Result;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.openxml4j.exceptions.NotOfficeXmlFileException;

public class ExcelActivity extends BaseActivity {

    /**
     * These view fields are read right after setContentView in onCreate, so they must already be
     * bound by then.
     */
    LinearLayout help_container;

    TableView content_container;

    ConstraintLayout excel_information_cnst;

    TextView excel_file_name_content;

    TextView excel_columns_name_content;

    TextView excel_rows_name_content;

    TextView excel_last_rows;

    TextView excel_last_rows_count;

    /**
     * Assigned from openExcel when a file is picked and handed to CommandWriteExcel on upload. It
     * can still be loading on its background thread when it is assigned.
     */
    IExcelReader reader;
    /**
     * Display name of the last picked document. It is passed to reader.load and used as the upload
     * name, which becomes ExcelFile.xlsx when null or empty.
     */
    private String filename;
    ActivityResultLauncher<Intent> pickFileLauncher;


    private List<RowHeader> mRowHeaderList = new ArrayList<>();
    private List<ColumnHeader> mColumnHeaderList = new ArrayList<>();
    private List<List<Cell>> mCellList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_excel);

        help_container.setVisibility(View.VISIBLE);

        // The launcher is registered in onCreate, before the activity starts, as the result API
        // requires; openFile launches it and this callback receives the chosen document.
        pickFileLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {if (result.getResultCode() == Activity.RESULT_OK){
                        Intent data = result.getData();
                        help_container.setVisibility(View.GONE);
                        excel_information_cnst.setVisibility(View.GONE);
                        Uri uri = data.getData();
                        DocumentFile documentFile = DocumentFile.fromSingleUri(ExcelActivity.this, uri);
                        // Directories, and URIs that do not resolve to a file, are ignored with no
                        // message, leaving the help and info panels hidden.
                        if (documentFile.isDirectory()) {
                            return;
                        }
                        if (!documentFile.isFile()) {
                            return;
                        }

                        try {
                            filename = documentFile.getName();

                            // A new adapter replaces any previous table before loading starts.
                            CvsDataAdapter cvsDataAdapter = new CvsDataAdapter();
                            content_container.setAdapter(cvsDataAdapter);
                            // This callback runs on the loader's background thread, so every UI
                            // change below is posted to the main looper or run through
                            // runOnUiThread.
                            reader = openExcel(documentFile, (exception, loaded) -> {
                                if (exception == null) {
                                    try {
                                        IExcelReader loadedReader = (IExcelReader) loaded;
                                        // The table is filled on the main thread after a 100 ms
                                        // delay.
                                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                            @Override
                                            public void run() {

                                                try {
                                                    // The row count is reduced by one for both the row
                                                    // headers and the shown count. For example, a
                                                    // getRowsCount() of 11 produces 10 row headers and
                                                    // displays 10.
                                                    cvsDataAdapter.setAllItems(TableViewUtils.toColumnHeader(loadedReader.getColumnsNames()), TableViewUtils.toRowHeader(loadedReader.getRowsCount() - 1), TableViewUtils.toCell(loadedReader.getCells()));
                                                    excel_information_cnst.setVisibility(View.VISIBLE);
                                                    excel_file_name_content.setText(filename);
                                                    excel_columns_name_content.setText(String.valueOf(loadedReader.getColumnsCount()));
                                                    excel_rows_name_content.setText(String.valueOf(loadedReader.getRowsCount() - 1));
                                                    excel_last_rows.setVisibility(View.GONE);
                                                    excel_last_rows_count.setVisibility(View.GONE);
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                    Toast.makeText(ExcelActivity.this, getString(R.string.can_not_open_file), Toast.LENGTH_SHORT).show();
                                                } finally {
                                                    loading(false);
                                                }
                                                // This runs even if filling failed, so the table
                                                // refreshes with whatever the adapter already holds.
                                                cvsDataAdapter.notifyDataSetChanged();
                                            }
                                        }, 100);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        Toast.makeText(ExcelActivity.this, getString(R.string.can_not_open_file), Toast.LENGTH_SHORT).show();
                                    } finally {
                                        loading(false);
                                    }
                                } else {
                                    // Hides the progress indicator and shows the exception's
                                    // message on the main thread.
                                    runOnUiThread(() -> {
                                        loading(false);
                                        alertError(getString(R.string.error), exception.getMessage());
                                    });
                                }
                            });
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Toast.makeText(ExcelActivity.this, getString(R.string.can_not_open_file), Toast.LENGTH_SHORT).show();
                        }
                    }
                    }
                });
    }

    public void click_open() {
        // Runtime permission checks apply only from Android M onward; older versions grant
        // permissions at install time, so the picker opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                openFile();
            } else {
                // The answer arrives in onRequestPermissionsResult and is matched by the same
                // request code.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1002);
            }
        } else {
            openFile();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1002) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Only a granted first result opens the picker; a denial does nothing more.
                openFile();
            }
        }
    }

    private void openFile() {
        // GET_CONTENT with a wildcard type accepts any file, so format problems are found only
        // later, when the reader loads it.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        pickFileLauncher.launch(intent);

    }

    public void click_download() {
        CommandReadExcel command = new CommandReadExcel();
        Engine.get().sendCommand(command, (DataCallbackFileData) result -> {
            try {
                if (result.getResult() == Result.EnumResult.Success) {
                    // A null string, or one containing the no-file marker in any letter case,
                    // shows the no-file text and zero counts.
                    if (result.getStringData() != null && !result.getStringData().toUpperCase().contains("**NO FILE**")) {
                        // The reply is split on '&'. Part 0 holds the name after a FILE NAME:
                        // prefix. Part 1 is read at fixed character positions: columns from 2–3,
                        // rows from 6–10, last rows from 13–17, since substring ends are
                        // exclusive. A part that is too short or not numeric throws, and the catch
                        // shows the cannot-open error.
                        String[] columns = result.getStringData().split("&");
                        excel_information_cnst.setVisibility(View.VISIBLE);
                        excel_file_name_content.setText(columns[0].replace("FILE NAME:", ""));
                        excel_columns_name_content.setText(String.valueOf(Integer.parseInt(columns[1].substring(2, 4))));
                        excel_rows_name_content.setText(String.valueOf(Integer.parseInt(columns[1].substring(6, 11))));
                        excel_last_rows.setVisibility(View.VISIBLE);
                        excel_last_rows_count.setVisibility(View.VISIBLE);
                        excel_last_rows_count.setText(String.valueOf(Integer.parseInt(columns[1].substring(13, 18))));

                    } else {
                        excel_information_cnst.setVisibility(View.VISIBLE);
                        excel_file_name_content.setText(R.string.no_file);
                        excel_columns_name_content.setText(R.string.zero);
                        excel_rows_name_content.setText(R.string.zero);
                        excel_last_rows.setVisibility(View.VISIBLE);
                        excel_last_rows_count.setVisibility(View.VISIBLE);
                        excel_last_rows_count.setText(R.string.zero);
                    }

                } else {
                    // Failures other than NoConnection only hide the progress indicator and show
                    // no message.
                    loading(false);
                    if (result.getResult() == Result.EnumResult.NoConnection) {
                        alertError(getString(R.string.error), getString(R.string.connection_error));
                    }
                }
            } catch (Exception e) {
                alertError(getString(R.string.error), getString(R.string.cannot_open_file));
                loading(false);
            }
        });
    }

    private void loadFileContent(CommandReadExcelContent command, int part, DataCallbackExcelData callback) {
        command.setPartNo(part);
        Engine.get().sendCommand(command, (DataCallbackExcelData) result -> {
            if (result.getResult() == Result.EnumResult.Success) {
                if (result.getStringData() != null && !result.getStringData().equals("")) {
                    result.getCommand().setData(result.getCommand().getData() + result.getStringData());
                    loadFileContent(result.getCommand(), part + 1, callback);
                } else {
                    callback.act(result);
                }
            } else {
                if (result.getResult() == Result.EnumResult.NoConnection) {
                    alertError(getString(R.string.error), getString(R.string.connection_error));
                }
                Toast.makeText(ExcelActivity.this, "Failed", Toast.LENGTH_SHORT).show();
                callback.act(result);
            }
        });
    }

    public void click_upload() {

        // The adapter is set only when a file is picked, so a null adapter means nothing has been
        // chosen. The cast assumes it is the CvsDataAdapter set in the picker callback.
        if (content_container.getAdapter() == null || !((CvsDataAdapter) content_container.getAdapter()).hasData()) {
            alertError(getString(R.string.error), getString(R.string.please_select_file_first));
        } else {
            loading(true);
            if (filename == null || filename.equals("")) {
                filename = "ExcelFile.xlsx";
            }
            // The callback receives one status for the whole chain of header, content parts and
            // finish.
            sendExcelCommand(new CommandWriteExcel(filename, reader), result -> {
                loading(false);
                if (result.getResult() == Result.EnumResult.Success) {
                    alertSuccess(getString(R.string.save), getString(R.string.success));
                } else {
                    if (result.getResult() == Result.EnumResult.NoConnection) {
                        alertError(getString(R.string.error), getString(R.string.connection_error));
                    }

                    Toast.makeText(ExcelActivity.this, getString(R.string.file_not_save), Toast.LENGTH_SHORT).show();
                    alertError(getString(R.string.save), getString(R.string.failure));

                }
            });
        }
    }

    void sendExcelCommand(CommandWriteExcel command, DataCallbackExcelWrite callback) {
        // When the header command succeeds, the content upload starts from the same reader. The
        // content chain's status is copied into the header result, so the caller sees a single
        // outcome. If the header fails, no content is sent.
        Engine.get().sendCommand(command, (DataCallbackExcelWrite) result -> {
            if (result.getResult() == Result.EnumResult.Success) {
                CommandWriteExcelContent content = new CommandWriteExcelContent(command.getReader());
                sendExcelCommandContent(content, contentResult -> {
                    if (callback != null) {
                        result.setResult(contentResult.getResult());
                        callback.act(result);
                    }
                });
            } else {
                callback.act(result);
            }
        });
    }

    void sendExcelCommandContent(CommandWriteExcelContent command, DataCallbackExcelWriteContent callback) {
        // Progress is shown before each part is sent, using that command's own percent.
        setPercentage(command.getPercent());
        Engine.get().sendCommand(command, (DataCallbackExcelWriteContent) result -> {
            if (result.getResult() == Result.EnumResult.Success) {
                // While more parts remain, this recurses with the incremented command. After the
                // last part a finish command is sent, and its status is wrapped in a new Result
                // with an empty string for the callback.
                if (result.getCommand().hasMore()) {
                    sendExcelCommandContent(command.increasePart(), callback);
                } else {
                    Engine.get().sendCommand(new CommandWriteExcelFinish(3000), (DataCallback) finishResult -> callback.act(new Result<CommandWriteExcelContent>(finishResult.getResult(), "")));
                }
            } else {
                callback.act(result);
            }
        });
    }

    /**
     * The reader is created synchronously, so a factory failure goes to the callback and null is
     * returned. Otherwise loading runs on a new thread and the reader is returned before it has
     * loaded. Callers must wait for the callback before reading its data.
     */
    private IExcelReader openExcel(DocumentFile documentFile, ErrorCallback callback) {
        try {
            ExcelFactory factory = new ExcelFactory();

            final IExcelReader reader = factory.getExcelReader(this, documentFile.getUri());
            loading(true);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // filename must already be set; the picker callback sets it before calling
                        // openExcel.
                        reader.load(ExcelActivity.this, filename);
                        callback.act(null, reader);
                    } catch (MissingUriException | InvalidFormatException | NotOfficeXmlFileException ex) {
                        ex.printStackTrace();
                        runOnUiThread(() -> alertError(getString(R.string.error), getString(R.string.excel_format_not_acceptable)));
                        callback.act(new RuntimeException(ex), null);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        runOnUiThread(() -> alertError(getString(R.string.error), getString(R.string.file_not_found_or_no_access)));
                        callback.act(new RuntimeException(ex), null);
                    }
                }
            }).start();
            return reader;
        } catch (Exception ex) {
            callback.act(ex, null);
            return null;
        }
    }

    public void clear_click() {
        // Clearing is sent only on the positive answer; the negative action does nothing.
        Utils.ifPositive(this,
                getString(R.string.warning),
                getString(R.string.do_u_want_clear_excel),
                getString(R.string.yes),
                getString(R.string.no),
                () -> Engine.get().sendCommand(new CommandWriteExcelClear(50000), (DataCallbackExcelWrite) result -> {
                    if (result.getResult() == Result.EnumResult.Success) {
                        alertSuccess(getString(R.string.excel_clear),getString(R.string.success));
                    }else {
                        alertError(getString(R.string.error),getString(R.string.error_excel_clear));
                    }
                }), () -> {
                });

    }


}
