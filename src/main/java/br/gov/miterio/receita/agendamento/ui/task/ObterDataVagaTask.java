/*
 * Fetches ObterDataVaga for a numeroCAC, perfil and tipoContribuinte in the background. Callers
 * set those three values and then execute. An optional progress dialog spans the request. The
 * result is whatever DataVaga.obterDataVaga returns, or null with the cause in exception when the
 * device is offline or the call throws.
 */
package br.gov.miterio.receita.agendamento.ui.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import br.gov.miterio.receita.agendamento.R;
import br.gov.miterio.receita.agendamento.model.DataVaga;
import br.gov.miterio.receita.agendamento.model.resultado.ObterDataVaga;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.util.HttpUtil;

/**
 * Classe executada em segundo plano
 *
 * @see AsyncTask
 */
public class ObterDataVagaTask extends AsyncTask<Void, Void, ObterDataVaga> {

    public Exception exception;
    public Activity activity;
    private String numeroCAC;
    /**
     * The int fields default to 0 if their setters are not called, and that 0 is what gets sent to
     * the model.
     */
    private int perfil;
    private int tipoContribuinte;
    private final boolean silent;
    private ProgressDialog dialog;

    public ObterDataVagaTask(Activity activity) {
        this.activity = activity;
        this.silent = true;
    }

    public ObterDataVagaTask(Activity activity, boolean silent) {
        // Lets the caller choose the dialog: false shows one, true behaves like the one-argument
        // constructor.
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
    protected void onPostExecute(ObterDataVaga obterDataVaga) {
        super.onPostExecute(obterDataVaga);

        // Mirrors the condition in onPreExecute, so a dialog is dismissed only if one was created.
        if (!silent) this.dialog.dismiss();
    }

    @Override
    protected ObterDataVaga doInBackground(Void... params) {
        ObterDataVaga obterDataVaga = null;

        try {
            if (!HttpUtil.isOnline(this.activity))
                throw new NoNetworkException();

            // Arguments are forwarded in the order numeroCAC, perfil, tipoContribuinte.
            obterDataVaga = DataVaga.obterDataVaga(this.numeroCAC, this.perfil, this.tipoContribuinte);
        } catch (Exception exception) {
            this.exception = exception;
            obterDataVaga = null;
        }
        return obterDataVaga;
    }

    /**
     * Null for silent tasks.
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

    public void setTipoContribuinte(int tipoContribuinte) {
        this.tipoContribuinte = tipoContribuinte;
    }
}
