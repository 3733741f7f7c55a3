/*
 * Sends a rating of an attendance to the server in the background, after checking connectivity and
 * the user's input. An optional progress dialog covers the work. Callers fill the appointment, the
 * three ratings, email and comment through the setters before execute. doInBackground then
 * validates them and calls Agendamento.avaliarAtendimento. Any failure, including a validation
 * error, is stored in exception and yields a null result.
 */
package br.gov.miterio.receita.agendamento.ui.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import br.gov.miterio.receita.agendamento.R;
import br.gov.miterio.receita.agendamento.model.Agendamento;
import br.gov.miterio.receita.rfb.exception.CategoriasNaoAvaliadasException;
import br.gov.miterio.receita.rfb.exception.EmailInvalidoException;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.util.HttpUtil;
import br.gov.miterio.receita.rfb.util.Validador;

public class AvaliarAtendimentoTask extends AsyncTask<Void, Void, Boolean> {

    public Exception exception;

    public Activity activity;
    private ProgressDialog dialog;

    private Agendamento agendamento;
    private Float ratingAvaliacaoAtendimento;
    private Float ratingOrientacoesRecebidas;
    private Float ratingNotaAtendimento;
    private String email;
    private String comentario;

    /**
     * Fixed at construction. When true, no dialog is created and getDialog stays null; the
     * one-argument constructor sets it to true.
     */
    private final boolean silent;

    public AvaliarAtendimentoTask(Activity activity) {

        this.activity = activity;
        this.silent = true;
    }

    public AvaliarAtendimentoTask(Activity activity, boolean silent) {

        this.activity = activity;
        this.silent = silent;
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();

        if (!silent)
            this.dialog = ProgressDialog.show(
                    this.activity,
                    activity.getString(R.string.alertDialogTitle),
                    activity.getString(R.string.alertDialogProcessando),
                    true);
    }

    @Override
    protected void onPostExecute(Boolean result) {

        super.onPostExecute(result);

        // Dismisses only under the same condition that made onPreExecute create the dialog.
        if (!silent) dialog.dismiss();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result = null;

        try {

            if (!HttpUtil.isOnline(activity))
                throw new NoNetworkException();

            // A rating of 0 counts as not given, so all three categories must be rated. If a
            // rating setter was never called, the field is null, and the resulting
            // NullPointerException is caught and stored in exception like the other errors.
            if (ratingAvaliacaoAtendimento.equals(0f) ||
                    ratingOrientacoesRecebidas.equals(0f) ||
                    ratingNotaAtendimento.equals(0f))
                throw new CategoriasNaoAvaliadasException();

            // The email is optional: null or whitespace-only input such as "  " skips validation,
            // and only non-blank text has to pass Validador.isEmailValido.
            if (this.email != null && !this.email.trim().equals("") && !Validador.isEmailValido(this.email))
                throw new EmailInvalidoException();

            // Returns the server's answer straight from the try, so the null result below is
            // reached only on the failure path.
            return Agendamento.avaliarAtendimento(this.agendamento, this.ratingAvaliacaoAtendimento, this.ratingOrientacoesRecebidas,
                                                  this.ratingNotaAtendimento, this.email, this.comentario);

        } catch (Exception exception) {
            this.exception = exception;
            result = null;
        }

        return result;

    }

    public void setAgendamento(Agendamento agendamento) {
        this.agendamento = agendamento;
    }

    public void setRatingAvaliacaoAtendimento(Float ratingAvaliacaoAtendimento) {
        this.ratingAvaliacaoAtendimento = ratingAvaliacaoAtendimento;
    }

    public void setRatingOrientacoesRecebidas(Float ratingOrientacoesRecebidas) {
        this.ratingOrientacoesRecebidas = ratingOrientacoesRecebidas;
    }

    public void setRatingNotaAtendimento(Float ratingNotaAtendimento) {
        this.ratingNotaAtendimento = ratingNotaAtendimento;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setComentario(String comentario) {
        this.comentario = comentario;
    }

    /**
     * Null when the task is silent, or before onPreExecute has run.
     */
    public ProgressDialog getDialog() {
        return this.dialog;
    }
}
