/*
 * Lets the user pick which of eight stored connection entries is active, and opens the settings
 * screen from a button or from a hidden run of taps on a text view. setupSpinner reads the
 * connection box to fill the spinner and preselect the active entry. mSelectListener writes back
 * to the same box whenever the spinner selection changes, so the stored active flags follow the
 * spinner position.
 */
package cn.renridex.voice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import cn.renridex.voice.talkback.Connection;
import cn.renridex.voice.talkback.ObjectBox;
import cn.renridex.voice.talkback.preference.SettingsActivity;

import io.objectbox.Box;

import java.util.ArrayList;
import java.util.List;

public class ChooseActivity extends AppCompatActivity {
    /**
     * Time of the previous tap on the txzb view, used with clickCount to detect a run of quick
     * taps.
     */
    private long lastClickTime;
    /**
     * Number of taps in the current run that each came less than one second after the one before.
     */
    private int clickCount;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //启用action
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        setContentView(R.layout.activity_choose);

        final Spinner connectionsSpinner = findViewById(R.id.connections_spinner);
        // The listener is passed in so it is attached before the initial selection is applied.
        setupSpinner(connectionsSpinner,mSelectListener);
        final Button settingBtn = findViewById(R.id.settings_btn);
        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Intent settingsActivity = new Intent(ChooseActivity.this, SettingsActivity.class);
                startActivity(settingsActivity);
            }
        });

        final TextView txzb = findViewById(R.id.txzb);
        clickCount = 0;
        // Starting the clock at creation means a tap within one second of the screen opening
        // already counts toward the run.
        lastClickTime = System.currentTimeMillis();
        System.out.println(lastClickTime);
        txzb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 检查是否在1秒内连续点击
                if (System.currentTimeMillis() - lastClickTime < 1000) {
                    clickCount++;
                } else {
                    clickCount = 0;
                }
                // 检查是否达到10次点击
                if (clickCount >= 10) {
                    final Intent settingsActivity = new Intent(ChooseActivity.this, SettingsActivity.class);
                    startActivity(settingsActivity);
                }
                // 更新上次点击时间
                lastClickTime = System.currentTimeMillis();
            }
        });
    }


    @Override
    public boolean onSupportNavigateUp() {
        // Goes back first, then lets the base class report whether up navigation was handled.
        onBackPressed();
        return super.onSupportNavigateUp();
    }


    /**
     * Spinner position p maps to connection id p + 1. The matching entity is flagged active, every
     * other entity among ids 1 to 8 is cleared, and each one is saved.
     */
    protected final AdapterView.OnItemSelectedListener mSelectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            System.out.println("onItemSelected");
            System.out.println(position);
            System.out.println(id);

            final Box<Connection> connectionBox = ObjectBox.get().boxFor(Connection.class);
            // Walks ids 1 through 8, matching the fixed eight-entry list built by setupSpinner.
            for(int i=1;i<9;i++){
                Connection con = connectionBox.get(i);
                if(position+1==i){
                    con.active=true;
                }else{
                    con.active=false;
                }
                connectionBox.put(con);
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            System.out.println("onNothingSelected");
        }
    };

    /**
     * Builds the spinner entries from the names of connection ids 1 through 8 in id order, so list
     * index i holds id i + 1. If more than one entity is flagged active, the highest id wins
     * because later matches overwrite selectId.
     */
    protected void setupSpinner(final Spinner connectionsSpinner,AdapterView.OnItemSelectedListener selectListener) {
          final Box<Connection> connectionBox = ObjectBox.get().boxFor(Connection.class);
          System.out.println("connectionBox:"+connectionBox.count());
        List<String> connection_array = new ArrayList<>();
        int selectId = 0;
        for(int i=1;i<9;i++){

            System.out.println(connectionBox.get(i).name);
            if (connectionBox.get(i).active) {
                selectId=i;
            }
            connection_array.add(connectionBox.get(i).name);
        }



        ArrayAdapter<String> spinner_adapter = new ArrayAdapter<>(this, android.R.layout.simple_expandable_list_item_1, connection_array);
        spinner_adapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        connectionsSpinner.setAdapter(spinner_adapter);
        connectionsSpinner
                .setOnItemSelectedListener(selectListener);
        // Converts the stored id back to a zero-based spinner position; for example, active id 3
        // selects position 2.
        connectionsSpinner.setSelection(selectId-1);
    }


}
