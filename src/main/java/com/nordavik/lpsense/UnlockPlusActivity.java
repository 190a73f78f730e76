/*
 * Saves the three purchase fields from the unlock form and checks the key against them. onCreate
 * binds the text fields and makes the activity the save button's listener. Each click then reads,
 * trims, stores and verifies the values, and sets the static Launcher.licensed flag from the
 * result.
 */
package com.nordavik.lpsense;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Takes the e-mail, transaction id and key of a Plus purchase, stores them and checks the key.
 */
public final class UnlockPlusActivity extends Activity implements View.OnClickListener {
    private EditText emailField;
    private EditText txnField;
    private EditText keyField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unlock_plus);
        emailField = (EditText) findViewById(R.id.email);
        txnField = (EditText) findViewById(R.id.txn_id);
        keyField = (EditText) findViewById(R.id.key);
        findViewById(R.id.save).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Trimming before both the store and the check means spaces typed around a value change
        // neither.
        String email = emailField.getText().toString().trim();
        String txn = txnField.getText().toString().trim();
        String key = keyField.getText().toString().trim();
        // The values are written synchronously with commit, before the check, so a key that fails
        // is still kept under the three preference keys.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString(getString(R.string.key_lpp_email), email)
                .putString(getString(R.string.key_lpp_txn_id), txn)
                .putString(getString(R.string.key_lpp_verify), key)
                .commit();
        // The first argument joins the e-mail, the literal MEETS and the transaction id with no
        // spaces, so e-mail E and id 42 give EMEETS42. The result replaces the static flag either
        // way, so a bad key clears an earlier unlock.
        Launcher.licensed = Launcher.verifyLicense(email + "MEETS" + txn, key);
        Toast.makeText(this, Launcher.licensed ? "LauncherPro Plus was unlocked. Thank you!"
                : "The unlock key is not valid for this e-mail address and transaction ID.", Toast.LENGTH_LONG).show();
        // Only a valid key closes the screen; otherwise the form stays open with its text for
        // another try.
        if (Launcher.licensed)
            finish();
    }
}
