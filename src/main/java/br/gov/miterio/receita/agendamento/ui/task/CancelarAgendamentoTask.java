/*
 * Cancels one appointment on the server from a background thread once the device is confirmed
 * online. The appointment is supplied with setAgendamento before execute. Unless the task is
 * silent, an indeterminate progress dialog spans the work from onPreExecute to onPostExecute. The
 * result is the Boolean returned by the model, or null with exception set on any failure.
 */
package br.gov.miterio.receita.agendamento.ui.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import br.gov.miterio.receita.agendamento.R;
import br.gov.miterio.receita.agendamento.model.Agendamento;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.util.HttpUtil;

public class CancelarAgendamentoTask extends AsyncTask<Void, Void, Boolean> {

    public Exception exception;
    public Activity activity;
    private ProgressDialog dialog;
    private Agendamento agendamento;
    /**
     * The one-argument constructor makes the task silent, so callers that want a dialog must use
     * the two-argument form with false.
     */
    private final boolean silent;

    public CancelarAgendamentoTask(Activity activity) {

        this.activity = activity;
        this.silent = true;
    }

    public CancelarAgendamentoTask(Activity activity, boolean silent) {

        this.activity = activity;
        this.silent = silent;
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();

        if (!silent) {

            this.dialog = ProgressDialog.show(
                    this.activity,
                    activity.getString(R.string.alertDialogTitle),
                    activity.getString(R.string.alertDialogProcessando),
                    true);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {

        super.onPostExecute(result);

        if (!silent) {

            // Only a non-silent task created a dialog in onPreExecute, so only then is there one
            // to dismiss.
            dialog.dismiss();
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result = null;

        try {

            if (!HttpUtil.isOnline(this.activity))
                throw new NoNetworkException();

            // Reached only when online; the NoNetworkException above is caught below like any
            // other failure and leaves result null.
            result = Agendamento.cancelarAgendamento(this.agendamento);
        } catch (Exception exception) {
            this.exception = exception;
            result = null;
        }

        return result;
    }

    public void setAgendamento(Agendamento agendamento) {
        this.agendamento = agendamento;
    }

    /**
     * Null for silent tasks, since no dialog is ever shown.
     */
    public ProgressDialog getDialog() {
        return this.dialog;
    }
}
