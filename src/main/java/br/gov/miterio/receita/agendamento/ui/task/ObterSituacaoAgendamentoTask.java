/*
 * Refreshes the server status of a single appointment in the background and returns the Boolean
 * from Agendamento.obterSituacaoAgendamento. The appointment comes from the public field or
 * setAgendamento before execute. A progress dialog covers the call unless the task is silent.
 * Failures give null with exception set.
 */
package br.gov.miterio.receita.agendamento.ui.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import br.gov.miterio.receita.agendamento.R;
import br.gov.miterio.receita.agendamento.model.Agendamento;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.util.HttpUtil;

public class ObterSituacaoAgendamentoTask extends AsyncTask<Void, Void, Boolean> {

    public Exception exception;

    /**
     * The public field and setAgendamento write the same value; either must be set before execute.
     */
    public Agendamento agendamento;

    public Activity activity;
    private ProgressDialog dialog;
    private final boolean silent;

    /**
     * Protected and silent by default, so outside this package a task without a dialog needs a
     * subclass; the public constructor takes the flag explicitly.
     */
    protected ObterSituacaoAgendamentoTask(Activity activity) {

        this.activity = activity;
        this.silent = true;
    }

    public ObterSituacaoAgendamentoTask(Activity activity, boolean silent) {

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

            // Only a non-silent task has a dialog to dismiss.
            this.dialog.dismiss();
        }
    }

    @Override
    public Boolean doInBackground(Void... params) {
        Boolean result = null;

        try {

            if (!HttpUtil.isOnline(this.activity))
                throw new NoNetworkException();

            result = Agendamento.obterSituacaoAgendamento(this.agendamento);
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
     * Null when silent.
     */
    public ProgressDialog getDialog() {

        return this.dialog;
    }
}
