/*
 * Marks an appointment as concluded on the server in the background and sends the device's FCM
 * registration id along with it. Callers set the appointment, through the public field or
 * setAgendamento, before execute. A progress dialog is shown between onPreExecute and
 * onPostExecute unless the task is silent. A failure leaves exception set and the result null.
 */
package br.gov.miterio.receita.agendamento.ui.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import br.gov.miterio.receita.agendamento.R;
import br.gov.miterio.receita.agendamento.model.Agendamento;
import br.gov.miterio.receita.agendamento.util.FCM;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.util.HttpUtil;

public class ConcluirAgendamentoTask extends AsyncTask<Void, Void, Boolean> {

    public Exception exception;

    public Agendamento agendamento;

    public Activity activity;
    private ProgressDialog dialog;
    /**
     * True by default through the one-argument constructor; only the two-argument form can turn
     * the dialog on.
     */
    private final boolean silent;

    public ConcluirAgendamentoTask(Activity activity) {

        this.activity = activity;
        this.silent = true;
    }

    public ConcluirAgendamentoTask(Activity activity, boolean silent) {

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

            // Dismissed only when not silent, since only then did onPreExecute create the dialog.
            this.dialog.dismiss();
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result = null;

        try {

            if (!HttpUtil.isOnline(this.activity))
                throw new NoNetworkException();

            // The registration id is read here on the background thread when the call is made, not
            // when the task is built.
            result = Agendamento.concluirAgendamento(this.agendamento, FCM.getRegistrationId());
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
     * Null when silent or before onPreExecute.
     */
    public ProgressDialog getDialog() {

        return this.dialog;
    }
}
