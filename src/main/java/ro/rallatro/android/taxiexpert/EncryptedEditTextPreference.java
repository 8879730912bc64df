/*
 * A text preference that keeps its value encrypted per device. setText encrypts before the base
 * class stores the text, and getText decrypts on read. Each constructor prepares the device key
 * first so that both directions work.
 */
package ro.rallatro.android.taxiexpert;

import android.content.Context;
import android.preference.EditTextPreference;
import android.text.TextUtils;
import android.util.AttributeSet;

public class EncryptedEditTextPreference extends EditTextPreference {

    public EncryptedEditTextPreference(Context context) {
        super(context);
        
        CryptoHelper.initDeviceKey(context);
    }

    public EncryptedEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        CryptoHelper.initDeviceKey(context);
    }

    public EncryptedEditTextPreference(Context context, AttributeSet attrs,
                                       int defStyle) {
        super(context, attrs, defStyle);
        
        CryptoHelper.initDeviceKey(context);
    }

    @Override
    public String getText() {
        // The base text holds ciphertext, so callers see plain text only through this override.
        return CryptoHelper.decryptForDevice(super.getText());
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        if (restoreValue) {
            // The persisted string is already encrypted, so it goes straight to the base setter.
            // Routing it through setText would encrypt it a second time.
            super.setText(getPersistedString(null));
        } else {
            setText((String) defaultValue);
        }
    }

    @Override
    public void setText(String text) {
        // Empty input is passed on as null rather than encrypted, so clearing the field stores no
        // ciphertext.
        if (TextUtils.isEmpty(text)) {
            super.setText(null);
        } else {
            super.setText(CryptoHelper.encryptForDevice(text));
        }
    }
}
