/*
 * Queries the SituacaoCadastralNI of a contribuinte in the background. Callers fill the type,
 * identifier, representative CPF, token and resposta through the setters, then execute.
 * doInBackground checks connectivity, requires a stored token id and passes everything to
 * SituacaoCadastralNI.obterSituacaoCadastral. An optional progress dialog covers the call, and any
 * failure is kept in exception with a null result.
 */
package br.gov.miterio.receita.agendamento.ui.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import br.gov.miterio.receita.agendamento.R;
import br.gov.miterio.receita.agendamento.model.SituacaoCadastralNI;
import br.gov.miterio.receita.agendamento.util.TokenStore;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.exception.UsuarioSemPermissaoDeAcessoException;
import br.gov.miterio.receita.rfb.util.HttpUtil;
import br.gov.miterio.receita.rfb.util.Mask;

/**
 * Classe executada em segundo plano
 *
 * @see AsyncTask
 */
public class ConsultaSituacaoNITask extends AsyncTask<Void, Void, SituacaoCadastralNI> {

    public Exception exception;

    public Activity activity;
    /**
     * Defaults to 0 when setTipoContribuinte is not called, and that 0 is what is sent.
     */
    private int tipoContribuinte;
    private String niContribuinte;
    private String cpfRepresentante;
    private String token;
    private String resposta;
    private ProgressDialog dialog;
    /**
     * The one-argument constructor makes the task silent; pass false to the other constructor to
     * show a dialog.
     */
    private final boolean silent;

    public ConsultaSituacaoNITask(Activity activity) {

        this.activity = activity;
        this.silent = true;
    }

    public ConsultaSituacaoNITask(Activity activity, boolean silent) {

        this.activity = activity;
        this.silent = silent;
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();

        if (!silent)
            this.dialog = ProgressDialog.show(
                    this.activity,
                    this.activity.getString(R.string.alertDialogTitle),
                    this.activity.getString(R.string.alertDialogProcessando),
                    true);
    }

    @Override
    protected void onPostExecute(SituacaoCadastralNI result) {

        super.onPostExecute(result);

        if (!silent) dialog.dismiss();
    }

    @Override
    public SituacaoCadastralNI doInBackground(Void... params) {
        SituacaoCadastralNI result = null;

        try {
            if (!HttpUtil.isOnline(this.activity))
                throw new NoNetworkException();

            // An empty token id is refused with UsuarioSemPermissaoDeAcessoException before any
            // server call, so TokenStore must already hold one.
            String tokenId = TokenStore.getTokenId();
            if (tokenId.equals(""))
                throw new UsuarioSemPermissaoDeAcessoException();

            // The stored tokenId and the caller-supplied token are separate arguments; both reach
            // the model together with resposta.
            result = SituacaoCadastralNI.obterSituacaoCadastral(this.tipoContribuinte, this.niContribuinte, this.cpfRepresentante, tokenId, this.token, this.resposta);

        } catch (Exception exception) {

            this.exception = exception;
            result = null;
        }

        return result;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getResposta() {
        return resposta;
    }

    public void setResposta(String resposta) {
        this.resposta = resposta;
    }

    public void setTipoContribuinte(int tipoContribuinte) {
        this.tipoContribuinte = tipoContribuinte;
    }

    /**
     * Stored only after Mask.unmask, so doInBackground sends that form whatever text the caller
     * passed in.
     */
    public void setNiContribuinte(String ni) {
        this.niContribuinte = Mask.unmask(ni);
    }

    /**
     * The representative CPF goes through the same Mask.unmask step as the identifier.
     */
    public void setCpfRepresentante(String cpf) {
        this.cpfRepresentante = Mask.unmask(cpf);
    }

    /**
     * Null when silent, or before onPreExecute has run.
     */
    public ProgressDialog getDialog() {
        return this.dialog;
    }
}
