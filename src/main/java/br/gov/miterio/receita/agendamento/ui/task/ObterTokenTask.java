/*
 * Requests a token through TokenStore.obterTokenNuvem, passing the FCM registration id, on a
 * background thread with an optional progress dialog. The task produces no value, and
 * doInBackground always returns null. Callers learn of a failure only by checking exception after
 * completion.
 */
package br.gov.miterio.receita.agendamento.ui.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import br.gov.miterio.receita.agendamento.R;
import br.gov.miterio.receita.agendamento.util.FCM;
import br.gov.miterio.receita.agendamento.util.TokenStore;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.util.HttpUtil;

/**
 * Classe executada em segundo plano
 * @see AsyncTask
 */
public class ObterTokenTask extends AsyncTask<Void, Void, Void> {

    public Exception exception;

    public Activity activity;
    private ProgressDialog dialog;
    private final boolean silent;

    public ObterTokenTask(Activity activity) {

        this.activity = activity;
        this.silent = true;
    }

    /**
     * Protected, so only this package or a subclass can pick the silent flag; the public
     * constructor is always silent.
     */
    protected ObterTokenTask(Activity activity, boolean silent) {

        this.activity = activity;
        this.silent = silent;
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();

        if(!silent) this.dialog = ProgressDialog.show(
                this.activity,
                this.activity.getString(R.string.alertDialogTitle),
                this.activity.getString(R.string.alertDialogProcessando),
                true);
    }

    @Override
    protected void onPostExecute(Void result) {

        super.onPostExecute(result);

        // Dismissed only when onPreExecute showed it.
        if(!silent) this.dialog.dismiss();
    }

    @Override
    protected Void doInBackground(Void... params) {

        try {
            if (!HttpUtil.isOnline(this.activity))
                throw new NoNetworkException();

            // Nothing is returned or captured here; a failure shows up solely as a non-null
            // exception.
            TokenStore.obterTokenNuvem(FCM.getRegistrationId());

        } catch (Exception exception) {

            // The exception is only recorded, not rethrown, so onPostExecute still runs normally.
            this.exception = exception;
        }

        return null;
    }

    public ProgressDialog getDialog() {

        return this.dialog;
    }
}
