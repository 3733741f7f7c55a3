/*
 * Checks connectivity, has the model refresh the server status of the list given to
 * setAgendamentos, and reloads the full list of Agendamento only when that refresh reports a
 * change. No UI callback is overridden, so a caller's own onPostExecute must read the result.
 */
package br.gov.miterio.receita.agendamento.ui.task;

import android.app.Activity;
import android.os.AsyncTask;

import br.gov.miterio.receita.agendamento.model.Agendamento;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.util.HttpUtil;

import java.util.List;

public class AtualizarSituacaoAgendamentosTask extends AsyncTask<Void, Void, List<Agendamento>> {

    public Exception exception;

    public Activity activity;
    private List<Agendamento> agendamentos;

    /**
     * The constructor is protected, so code outside this package can only create the task through
     * a subclass.
     */
    protected AtualizarSituacaoAgendamentosTask(Activity activity) {

        this.activity = activity;
    }

    @Override
    public List<Agendamento> doInBackground(Void... params) {
        List<Agendamento> result = null;

        try {

            if (!HttpUtil.isOnline(this.activity))
                throw new NoNetworkException();

            //Obter a situação no servidor de cada agendamento
            boolean modificado = Agendamento.obterSituacaoAgendamentos(agendamentos);
            // Call setAgendamentos before execute, since this reads that field from the background
            // thread.
            if (modificado) {
                result = Agendamento.obterAgendamentos();
            }
        } catch (Exception exception) {
            this.exception = exception;
            result = null;
        }

        // A null result means either nothing changed or the request failed; only a non-null
        // exception tells the two apart.
        return result;
    }

    public void setAgendamentos(List<Agendamento> agendamentos) {
        this.agendamentos = agendamentos;
    }
}
