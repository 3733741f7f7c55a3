/*
 * Fetches ObterHoraVaga for one date at a numeroCAC, for a given perfil and tipoContribuinte, in
 * the background. Callers set all four values before execute. The optional dialog is created in
 * onPreExecute and dismissed in onPostExecute. Offline or failing calls produce a null result with
 * the cause kept in exception.
 */
package br.gov.miterio.receita.agendamento.ui.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import br.gov.miterio.receita.agendamento.R;
import br.gov.miterio.receita.agendamento.model.HoraVaga;
import br.gov.miterio.receita.agendamento.model.resultado.ObterHoraVaga;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.util.HttpUtil;

/**
 * Classe executada em segundo plano
 *
 * @see AsyncTask
 */
public class ObterHoraVagaTask extends AsyncTask<Void, Void, ObterHoraVaga> {

    public Exception exception;
    public Activity activity;
    /**
     * Passed to the model unchanged; it stays null if setData is never called.
     */
    private String data;
    private String numeroCAC;
    /**
     * perfil and tipoContribuinte default to 0 when their setters are skipped.
     */
    private int perfil;
    private int tipoContribuinte;
    private final boolean silent;
    private ProgressDialog dialog;

    public ObterHoraVagaTask(Activity activity) {
        this.activity = activity;
        this.silent = true;
    }

    public ObterHoraVagaTask(Activity activity, boolean silent) {
        this.silent = silent;
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();

        if (!silent) this.dialog = ProgressDialog.show(
                this.activity,
                this.activity.getString(R.string.alertDialogTitle),
                this.activity.getString(R.string.alertDialogProcessando),
                true);
    }

    @Override
    protected void onPostExecute(ObterHoraVaga obterHoraVaga) {
        super.onPostExecute(obterHoraVaga);

        // Dismisses only when onPreExecute created a dialog, which happens only if not silent.
        if (!silent) this.dialog.dismiss();
    }

    @Override
    protected ObterHoraVaga doInBackground(Void... params) {
        ObterHoraVaga obterHoraVaga = null;

        try {
            if (!HttpUtil.isOnline(this.activity))
                throw new NoNetworkException();

            // The argument order numeroCAC, perfil, data, tipoContribuinte differs from the field
            // order, so keep it aligned with HoraVaga.obterHoraVaga when editing.
            obterHoraVaga = HoraVaga.obterHoraVaga(this.numeroCAC, this.perfil, this.data, this.tipoContribuinte);
        } catch (Exception exception) {
            this.exception = exception;
            obterHoraVaga = null;
        }
        return obterHoraVaga;
    }

    /**
     * Null when the task is silent.
     */
    public ProgressDialog getDialog() {
        return this.dialog;
    }

    public void setNumeroCAC(String numeroCAC) {
        this.numeroCAC = numeroCAC;
    }

    public void setPerfil(int perfil) {
        this.perfil = perfil;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setTipoContribuinte(int tipoContribuinte) {
        this.tipoContribuinte = tipoContribuinte;
    }
}
