/*
 * Runs one Bluetooth connection attempt off the UI thread through the application's
 * BluetoothConnectionManager and reports the outcome to a BuiltConnectionListener. setContent must
 * be called before execute, since both the background step and onPostExecute use the manager it
 * looks up. onPreExecute shows a connecting text when a TextView was given; doInBackground marks
 * the manager as connecting for the device address and connects; onPostExecute, back on the UI
 * thread, clears that mark and calls success or failure.
 */
package com.velrotro.bluetooth.control;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import com.velrotro.bluetooth.listeners.BuiltConnectionListener;
import com.velrotro.bluetooth.manager.BluetoothConnectionManager;
import com.velrotro.imit.R;
import com.velrotro.imit.app.IMitApplication;

public class ConnectionTask extends AsyncTask<BluetoothDevice, String, Boolean> {
    private BluetoothConnectionManager btcManager;

    private BuiltConnectionListener connectionListener;

    private IMitApplication application;

    private BluetoothDevice device;

    private Context context;

    private TextView targetTV;

    public void setContent(Context context, BuiltConnectionListener connectionListener, TextView targetTV) {
        this.connectionListener = connectionListener;
        this.targetTV = targetTV;
        this.context = context;

        application = (IMitApplication) this.context.getApplicationContext();
        btcManager = application.getBluetoothConnectionManager();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (targetTV != null) {
            getTargetTV().setText(R.string.connecting);
        }
    }

    @Override
    protected Boolean doInBackground(BluetoothDevice... params) {
        // Starts true: null params give false, but an empty array skips the connect and is
        // reported as success with a null device.
        boolean result = true;
        if (params == null) {
            result = false;
        }
        if (params != null && params.length > 0) {
            device = params[0];
            try {
                // Half-second pauses surround the connect call; an interrupt is only printed and
                // the attempt carries on.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Marks the address as connecting before the blocking connect; onPostExecute clears it
            // whatever the result.
            btcManager.setConnecting(true, device.getAddress());
            Log.i("device_bone\u05f4\u032c", "\ufffd\ufffd\ufffd\u04fd\ufffd\ufffd\ufffd\ufffd\ufffd");
            result = btcManager.connection(device);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        Log.e("ConnectionTask\u05f4\u032c", "result  " + result);
        // Cleared before either callback runs, so a listener that starts a new attempt finds no
        // address marked as connecting.
        btcManager.setConnecting(false, "");

        if (result) {
            Log.e("ConnectionTask\u05f4\u032c", "\ufffd\ufffd\ufffd\u04f3\u0279\ufffd");
            if (connectionListener != null) {
                Log.e("ConnectionTask\u05f4\u032c", "\ufffd\ufffd\ufffd\u043b\u0635\ufffd");
                connectionListener.connectionSuccess(device);
            }
        } else {
            Log.e("ConnectionTask\u05f4\u032c", "\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd");
            if (connectionListener != null) {
                connectionListener.connectionFailed(device);
            }
        }
        cancel(true);
    }

    public TextView getTargetTV() {
        return targetTV;
    }

}
