/*
 * Runs as an AsyncTask that can show a spinner dialog while it works and reports cancellation to a
 * LoginCallback. The constructor registers the task with the callback through attachTask.
 * onPreExecute shows the dialog for style 1 or 2 using the message, style and button listener set
 * beforehand, so those setters matter only if called before execute. Style 2 adds a negative
 * button whose default listener cancels the dialog. That cancels the task, and onCancelled then
 * calls callback.onSuccess(null).
 */
package app.ui.base;

import android.content.Context;

import app.net.LoginCallback;

public abstract class ProgressTask<T> extends android.os.AsyncTask<String,Void,T>
{
    private android.app.ProgressDialog progressDialog;
    private LoginCallback<T> callback;
    private int dialogStyle;
    private String message;

    private android.content.DialogInterface.OnCancelListener cancelListener = new android.content.DialogInterface.OnCancelListener()
    {
        @Override
        public void onCancel(android.content.DialogInterface dialog) {
            // cancel(true) also interrupts the worker thread if doInBackground is running.
            ProgressTask.this.cancel(true);
        }
    };

    private android.content.DialogInterface.OnClickListener cancelButtonListener = new android.content.DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
            dialog.cancel();

        }
    };
    private android.content.DialogInterface.OnClickListener buttonListener;

    public ProgressTask(LoginCallback<T> callback) {
        super();
        this.callback=callback;
        callback.attachTask(this);

        buttonListener=null;
        dialogStyle=0;
    }

    private void showDialog() {
        progressDialog = null;
        // The callback is cast to Context, so it must be one, such as an Activity, or this throws
        // ClassCastException.
        progressDialog = new android.app.ProgressDialog((Context) callback);
        progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
        if (app.support.StringUtils.isNotEmpty(message))
            progressDialog.setMessage(message);
        // With setCancelable false the back key does not cancel the dialog. cancelListener is
        // reached through dialog.cancel(), as the default button does.
        progressDialog.setCancelable(false);
        progressDialog.setOnCancelListener(cancelListener);


        // style 2 adds a negative button to the dialog
        if (dialogStyle==2) {

            if(buttonListener!=null) {
                progressDialog.setButton(android.content.DialogInterface.BUTTON_NEGATIVE, "\u5207\u65ad", buttonListener);
            }
            else {
                progressDialog.setButton(android.content.DialogInterface.BUTTON_NEGATIVE, "\u5207\u65ad", cancelButtonListener);

            }
        }

        progressDialog.show();
    }

    private void finishDialog() {
        this.dismiss();
    }

    public void dismiss() {
        if (progressDialog!=null)  {
            progressDialog.dismiss();
            // Clearing the field makes repeated dismiss calls do nothing.
            progressDialog = null;
        }
    }

    protected LoginCallback<T> getCallback() {
        return callback;
    }

    public void setButtonListener( android.content.DialogInterface.OnClickListener buttonListener)
    {
        this.buttonListener=buttonListener;
    }

    public void setMessage( String message)
    {
        this.message=message;
    }

    public void setStyle(int style)
    {
        this.dialogStyle=style;
    }

    @Override
    protected void onCancelled() {
        callback.onSuccess(null);
    }

    @Override
    protected void onPostExecute(final T result) {
        // Only the dialog is closed here, and the result is not passed on to the callback.
        finishDialog();
    }

    @Override
    protected void onPreExecute() {
        if ((dialogStyle==1) || (dialogStyle==2))
            showDialog();
    }


}
