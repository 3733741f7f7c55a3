/*
 * Downloads the services for a tipoContribuinte in the background after a connectivity check. It
 * shows no dialog and overrides no UI callback, so the caller's subclass reads the ObterServico
 * result, which is null with exception set on failure.
 */
package br.gov.miterio.receita.agendamento.ui.task;

import android.app.Activity;
import android.os.AsyncTask;

import br.gov.miterio.receita.agendamento.model.Servico;
import br.gov.miterio.receita.agendamento.model.resultado.ObterServico;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.util.HttpUtil;

public class ObterListaServicosTask extends AsyncTask<Void, Void, ObterServico> {

    public Exception exception;

    public Activity activity;

    /**
     * Defaults to 0 when setTipoContribuinte is not called before execute.
     */
    private int tipoContribuinte;

    public ObterListaServicosTask(Activity activity) {

        this.activity = activity;
    }

    @Override
    protected ObterServico doInBackground(Void... params) {
        ObterServico result = null;

        try {

            if (!HttpUtil.isOnline(this.activity))
                throw new NoNetworkException();

            result = Servico.obterListaServico(this.tipoContribuinte);
        } catch (Exception exception) {
            // Any failure, including having no network, ends here and leaves the result null.
            this.exception = exception;
            result = null;
        }

        return result;
    }

    public int getTipoContribuinte() {
        return tipoContribuinte;
    }

    public void setTipoContribuinte(int tipoContribuinte) {
        this.tipoContribuinte = tipoContribuinte;
    }
}
