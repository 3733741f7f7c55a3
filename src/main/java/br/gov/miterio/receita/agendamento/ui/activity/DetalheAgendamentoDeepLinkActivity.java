package br.gov.miterio.receita.agendamento.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import br.gov.miterio.receita.agendamento.R;
import br.gov.miterio.receita.agendamento.model.Agendamento;
import br.gov.miterio.receita.agendamento.model.parametros.VisualizarAgendamentoDeepLinkParam;
import br.gov.miterio.receita.agendamento.ui.AgendamentoApplication;
import br.gov.miterio.receita.agendamento.ui.task.ObterSituacaoAgendamentoTask;

public class DetalheAgendamentoDeepLinkActivity extends AppCompatActivity {

    private static final String TAG = "DetalheAgendamentoDeepLinkActivity";
    public ProgressDialog dialog;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context is wrapped by the application's locale manager before it is attached, so
        // every getString call on this screen uses that locale.
        super.attachBaseContext(AgendamentoApplication.localeManager.setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        // Reuses the splash layout but hides its own loading view, so the progress dialog is the
        // only busy indicator.
        findViewById(R.id.layout_carregando).setVisibility(View.GONE);

        // The dialog is created right away and hidden at once, so the field is set before any task
        // or onDestroy touches it.
        dialog = ProgressDialog.show(this,
                getString(R.string.alertDialogTitle),
                getString(R.string.textview_processando),
                true);
        dialog.hide();

        Uri data = getIntent().getData();
        // Only scheme agendamento with host detalhe starts any work; any other intent leaves the
        // bare splash layout on screen.
        if (data != null && data.getScheme().equals("agendamento")) {
            if (data.getHost().equals("detalhe")) {
                deepLinkDetalheAgendamento(data);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The progress dialog is only hidden along the way; it is released with the screen.
        dialog.dismiss();
        super.onDestroy();
    }

    /**
     * Retorna o detalhe de um agendamento
     */
    private void deepLinkDetalheAgendamento(Uri data) {

        VisualizarAgendamentoDeepLinkParam param = new VisualizarAgendamentoDeepLinkParam();

        if (data != null) {

            // A parameter absent from the link becomes a null field and is passed on unchanged.
            param.ni = data.getQueryParameter("ni");
            param.data = data.getQueryParameter("data");
            param.hora = data.getQueryParameter("hora");
            param.siglaSenha = data.getQueryParameter("siglaSenha");
            param.numeroSenha = data.getQueryParameter("numeroSenha");

            obterAgendamento(param);
        }
    }

    private void obterAgendamento(VisualizarAgendamentoDeepLinkParam param) {
        // onPreExecute and onPostExecute run on the UI thread, and doInBackground on a worker
        // thread.
        new AsyncTask<Void, Void, Agendamento>() {

            @Override
            protected void onPreExecute() {
                dialog.show();
            }

            @Override
            protected Agendamento doInBackground(Void... voids) {
                // The arguments are passed in a different order than the fields are filled: sigla,
                // numero, data, hora, then ni.
                return Agendamento.obterAgendamento(
                        param.siglaSenha, param.numeroSenha, param.data, param.hora, param.ni);
            }

            @Override
            protected void onPostExecute(Agendamento agendamento) {
                if (agendamento != null) {
                    // The field dialog is never null here, so the status task is told to show
                    // progress and hides it when done.
                    obterSituacaoTask(agendamento, dialog);
                } else {
                    dialog.hide();
                    showError();
                }
            }
        }.execute();
    }

    /**
     * The dialog parameter shadows the field; a null dialog means the task shows no progress and
     * nothing is hidden afterwards.
     */
    public void obterSituacaoTask(final Agendamento agendamento, ProgressDialog dialog) {
        // Só deve mostrar a caixa de progresso se a caixa de progresso já estiver visível
        ObterSituacaoAgendamentoTask task = new ObterSituacaoAgendamentoTask(
                this, dialog != null) {

                    @Override
                    protected void onPostExecute(Boolean status) {
                        super.onPostExecute(status);

                        if (dialog != null) {
                            dialog.hide();
                        }

                        // The detail screen opens whatever Boolean the status task returns.
                        detalharAgendamento(agendamento);
                    }
                };
        task.setAgendamento(agendamento);
        task.execute();
    }

    private void detalharAgendamento(Agendamento agendamento) {

        // The stored record is marked read before the detail screen receives it.
        agendamento.naoLido = 0;
        agendamento.save();

        Intent intent = new Intent(this, DetalheAgendamentoActivity.class);
        intent.putExtra("usou_deep_link", true);
        intent.putExtra("agendamento", agendamento);
        intent.putExtra("id_agendamento", agendamento._id);
        startActivity(intent);
        // Finishing removes this screen, so Back from the detail screen does not return to the
        // empty splash.
        finish();
    }

    private void showError() {
        // Builder para o Dialog a apresentar ao usuário quando houver uma exceção
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(
                getString(R.string.alertDialogTitle));
        builder.setPositiveButton(
                getString(R.string.alertDialogButtonPositive),
                (dialog, which) -> openDashboard());
        builder.setMessage(
                getString(R.string.mensagem_agendamento_outro_dispositivo));
        builder.setOnCancelListener(dialog -> openDashboard());
        // Because the dialog cannot be cancelled, the positive button is the normal exit; both
        // paths open the dashboard.
        builder.setCancelable(false);
        builder.create().show();
    }

    private void openDashboard() {
        Intent intent = new Intent(this, DashboardActivity.class);
        // SINGLE_TOP reuses a dashboard already at the top of the task instead of stacking a new
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
