/*
 * Lets the user wipe stored app data while keeping the items they tick. A list of checkbox rows is
 * built from a string array, and tapping a row toggles its checkbox and marks the screen as
 * changed. The reset title button, and leaving through the title back button after a change, both
 * read the ticked rows into checkedItems, build a "Keep ..." message and ask for confirmation.
 * Confirming calls startResetProcedure, which resets the database and preferences, deletes
 * internal files, broadcasts a data-change event and opens the home screen.
 */
package com.renbetia.cherripik.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.adapter.StringListCheckboxAdapter;
import com.renbetia.cherripik.common.listener.MyDialogClickListener;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.common.util.MyLog;

public class ResetActivity extends BaseActivity {

    private static String TAG = ResetActivity.class.getSimpleName();
    private ListView itemsListView;
    private StringListCheckboxAdapter itemsListViewAdapter;
    /**
     * Labels from the reset items array. Its length sizes checkedItems, and startResetProcedure
     * reads indexes 0 and 1, so the array needs at least two entries.
     */
    private String[] items = null;
    private TextView resetBtn;
    /**
     * One flag per item, rebuilt from the checkboxes of the rows on screen each time a dialog is
     * prepared. startResetProcedure reads it, so it must be filled first.
     */
    boolean[] checkedItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset);
        items = getResources().getStringArray(R.array.reset_items_array);
        initiliazeView();
        setScreen();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyLog.i(TAG, "onResume");
    }

    private void initiliazeView() {
        ((TextView) findViewById(R.id.title)).setText(getTitle().toString());
        itemsListView = (ListView) findViewById(R.id.list_view);
    }

    private void setScreen() {

        itemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the screen as changed so that onTitleBackClick asks for confirmation
                // instead of just closing.
                isChangedSomething = true;

                // Flips the row's checkbox in place. The tick is kept in the row view, which is
                // where the dialog code reads it back.
                if (((CheckBox) view.findViewById(R.id.cb_new_brand)).isChecked()) {
                    ((CheckBox) view.findViewById(R.id.cb_new_brand)).setChecked(false);

                } else {
                    ((CheckBox) view.findViewById(R.id.cb_new_brand)).setChecked(true);
                }
            }
        });
        itemsListViewAdapter = new StringListCheckboxAdapter(this, R.layout.cat_list_item, R.id.cat_name,
                items);
        itemsListView.setAdapter(itemsListViewAdapter);
        resetBtn = (TextView) findViewById(R.id.right_title);
        // The title bar's right-hand text is made visible and serves as the reset button.
        resetBtn.setVisibility(View.VISIBLE);
        resetBtn.setText(getString(R.string.right_title_reset_text));

        resetBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startPreDialogProcedure();
            }
        });
    }

    /**
     * Reads the visible rows' ticks into checkedItems, joins the ticked labels into a readable
     * list and opens the confirmation dialog with it.
     */
    private void startPreDialogProcedure() {
        boolean someoneChecked = false;
        String message = "";
        // The flags are read from the visible child views; child i shows the item at the first
        // visible position plus i.
        checkedItems = new boolean[items.length];
        // Only rows with a child view are read, so any row scrolled off screen keeps a false flag.
        for (int i = 0; i < itemsListView.getChildCount(); i++) {
            int position = itemsListView.getFirstVisiblePosition() + i;
            checkedItems[position] = ((CheckBox) itemsListView.getChildAt(i).findViewById(R.id.cb_new_brand)).isChecked();
            // The first ticked label is added bare and each later one after ", ". Ticking A, B and
            // C gives "A, B, C".
            if (checkedItems[position]) {
                if (!someoneChecked) {
                    message += itemsListViewAdapter.getItem(position);
                    someoneChecked = true;
                } else {
                    message += ", " + itemsListViewAdapter.getItem(position);
                }
            }
        }
        if (someoneChecked) {
            // The last comma becomes " and": "A, B, C" turns into "A, B and C", and "A, B" into "A
            // and B". A single label has no comma and is left as it is.
            int ind = message.lastIndexOf(",");
            if (ind != -1) {
                message = new StringBuilder(message).replace(ind, ind + 1, " and").toString();
            }

            // The prompt becomes the reset text followed by " But 'Keep A, B and C'".
            showResetDialog(getString(R.string.alert_reset_text_pre) + " But 'Keep " + message + "'");
        } else {
            showResetDialog(getString(R.string.alert_reset_text_pre));
        }
    }

    /**
     * Builds a modal dialog from dialog_reset, with the message as its header. Only the positive
     * button triggers the reset.
     */
    private void showResetDialog(String message) {
        final Dialog pDialog = new Dialog(this, R.style.Dialog);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.dialog_reset, null);

        ((TextView) layout.findViewById(R.id.header)).setText(message);

        Button posBtn = (Button) layout.findViewById(R.id.positiveButton);
        posBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The reset runs before the dialog closes, and it uses the checkedItems filled
                // just before this dialog was shown.
                startResetProcedure();
                pDialog.dismiss();
            }
        });

        Button negaBtn = (Button) layout.findViewById(R.id.negativeButton);
        negaBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pDialog.dismiss();
            }
        });

        // The width is 300 dp converted to pixels, so at a density of 2.0 the dialog is 600 px
        // wide. The height wraps its content.
        pDialog.addContentView(layout,
                new ViewGroup.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300,
                        getResources().getDisplayMetrics()), ViewGroup.LayoutParams.WRAP_CONTENT));

        pDialog.getWindow().setGravity(Gravity.CENTER);

        // Back presses and outside taps do not close the dialog, so it closes only through one of
        // its two buttons.
        pDialog.setCancelable(false);

        pDialog.show();
    }

    /**
     * With no changes the screen just closes. After a change it shows the save-changes dialog with
     * the same "Keep ..." header, and both of its choices close the screen.
     */
    @Override
    public void onTitleBackClick(View v) {
        MyLog.i(TAG, "onTitleBackClick");
        if (isChangedSomething) {
            CheckBox box = (CheckBox) itemsListView.getChildAt(0).findViewById(R.id.cb_new_brand);
            CheckBox box1 = (CheckBox) itemsListView.getChildAt(1).findViewById(R.id.cb_new_brand);
            String headerMessage = "";
            boolean someoneChecked = false;
            // Repeats the scan and message building of startPreDialogProcedure. Any change to one
            // should be made to both so the two prompts stay the same.
            checkedItems = new boolean[items.length];
            for (int i = 0; i < itemsListView.getChildCount(); i++) {
                int position = itemsListView.getFirstVisiblePosition() + i;
                checkedItems[position] = ((CheckBox) itemsListView.getChildAt(i).findViewById(R.id.cb_new_brand))
                        .isChecked();
                if (checkedItems[position]) {
                    if (!someoneChecked) {
                        headerMessage += itemsListViewAdapter.getItem(position);
                        someoneChecked = true;
                    } else {
                        headerMessage += ", " + itemsListViewAdapter.getItem(position);
                    }
                }
            }
            if (someoneChecked) {
                int ind = headerMessage.lastIndexOf(",");
                if (ind != -1) {
                    headerMessage = new StringBuilder(headerMessage).replace(ind, ind + 1, " and").toString();
                }

                headerMessage = getString(R.string.alert_reset_text_pre) + " But 'Keep " + headerMessage + "'";
            } else {
                headerMessage = getString(R.string.alert_reset_text_pre);
            }
            // The positive listener resets and then closes the screen. The negative listener
            // closes it without resetting.
            DataUtils.showSaveChangesDialog(this, headerMessage, getString(
                    R.string.alert_save_reset_changes_text_message).toString(), new MyDialogClickListener() {

                @Override
                public void onClick(View v) {
                    startResetProcedure();

                    dialog.dismiss();
                    finish();
                    overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                }
            }, new MyDialogClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                    overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                }
            }, 0);
        } else {
            finish();
            overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        }
    }

    /**
     * Needs checkedItems filled by one of the dialog paths. The steps run in order: database,
     * preferences, files, broadcast, then navigation home.
     */
    private void startResetProcedure() {
        try {
            // Only the first two flags go to the database reset. The whole array goes to the
            // preference clearing on the next line.
            getUserManager().resetDatabase(getDatabaseHelper(), checkedItems[0], checkedItems[1]);
            DataUtils.clearPrefernces(checkedItems);
            DataUtils.deleteFilesFromInternalStorage(getApplicationContext());
            // Other components listening for this action get "RESET_ACTION" as the broadcastType
            // extra.
            Intent intent = new Intent("com.renbetia.cherripik.DATA_CHANGE_ACTION");
            intent.putExtra("broadcastType", "RESET_ACTION");
            sendBroadcast(intent);
            showHomeActivityAndRemoveAllTop();

        } catch (Exception e) {
            // An exception skips every remaining step, including the move to the home screen, and
            // is only logged.
            MyLog.e(TAG, e.getMessage(), e);
        }
    }
}
