/*
 * Lets the user choose a name for an appliance and returns it to the caller. loadData reads the
 * appliance and the list of suggested names from resources. initView fills the list and writes the
 * current name into the field. A tap on a suggestion copies it into the field, which stays
 * editable. Save validates the trimmed text and finishes with RESULT_OK; back finishes with
 * RESULT_CANCELED.
 */
package com.branoro.aircondition.obm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.branoro.aircondition.obm.R;
import com.branoro.aircondition.obm.newversion.activity.JBaseActivity;
import com.branoro.api.model.ApplianceInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks a new name for an appliance: a list of common room names to tap, or a name typed in the
 * field. Save returns the name under "device_name_key" with RESULT_OK; the caller sends it to the
 * server. The appliance comes in under "ApplianceInfo_key" and its current name fills the field.
 */
public class DeviceNameListActivity extends JBaseActivity {

    public static final String APPLIANCE_INFO_KEY = "ApplianceInfo_key";
    public static final String DEVICE_NAME_KEY = "device_name_key";
    /**
     * Same limit as the name field of the device About screen: 1 to 19 characters.
     */
    private static final int MAX_NAME_LENGTH = 19;

    private ApplianceInfo mApplianceInfo;
    private EditText mNameEdit;
    private ListView mNameList;
    private List<String> mNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_name_list);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void loadData() {
        super.loadData();
        Intent intent = getIntent();
        // The instanceof test also covers a missing extra, leaving mApplianceInfo null and the
        // field empty.
        if (intent != null && intent.getSerializableExtra(APPLIANCE_INFO_KEY) instanceof ApplianceInfo) {
            mApplianceInfo = (ApplianceInfo) intent.getSerializableExtra(APPLIANCE_INFO_KEY);
        }
        // Copied into an ArrayList, so the list can be changed without touching the resource
        // array.
        mNames = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.device_name_list)));
    }

    @Override
    public void initBar() {
        super.initBar();
        initTitle(R.string.device_name);
        initTopLeft(true, R.drawable.icon_back);
        initTopRight(true, 1, R.string.save);
    }

    @Override
    public void initView() {
        super.initView();
        mNameEdit = (EditText) findViewById(R.id.et_device_name);
        mNameList = (ListView) findViewById(R.id.device_name_list);
        mNameList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mNameList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, mNames));
        // Puts the cursor after the copied name, so typing continues at its end.
        mNameList.setOnItemClickListener((parent, view, position, id) -> {
            mNameEdit.setText(mNames.get(position));
            mNameEdit.setSelection(mNameEdit.getText().length());
        });

        String current = mApplianceInfo != null ? mApplianceInfo.getName() : null;
        if (current != null) {
            mNameEdit.setText(current);
            mNameEdit.setSelection(mNameEdit.getText().length());
            // Only a current name that equals one of the suggestions is pre-checked; a custom name
            // checks nothing.
            int index = mNames.indexOf(current);
            if (index >= 0) {
                mNameList.setItemChecked(index, true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_top_left:
                // Cancel returns no data, so the caller keeps the old name.
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.layout_top_right_text:
                // The text is trimmed first, so a field of only spaces counts as empty.
                String name = mNameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    showToast(R.string.Pleaseinputfullname);
                    return;
                }
                // Counted after trimming: 19 characters pass and 20 are refused.
                if (name.length() > MAX_NAME_LENGTH) {
                    showToast(R.string.device_name_should_be_less_than_20_characters);
                    return;
                }
                Intent data = new Intent();
                data.putExtra(DEVICE_NAME_KEY, name);
                setResult(RESULT_OK, data);
                finish();
                break;
            default:
                break;
        }
    }
}
